// Stand-in for Blaze3D's color target state: holds the blend function.
package com.mojang.blaze3d.pipeline;

public class ColorTargetState {
    private final BlendFunction blendFunction;

    public ColorTargetState(BlendFunction blendFunction) {
        this.blendFunction = blendFunction;
    }
}
