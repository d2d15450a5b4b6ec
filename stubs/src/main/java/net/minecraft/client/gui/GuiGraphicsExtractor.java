// Stand-in for Minecraft's GUI drawing surface: a 2D pose stack (real JOML); nothing is drawn.
package net.minecraft.client.gui;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }
}
