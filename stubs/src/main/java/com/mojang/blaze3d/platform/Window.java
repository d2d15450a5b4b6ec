// Stand-in for Minecraft's game window: sizes, GUI scale and a GLFW handle as plain values; no real window.
package com.mojang.blaze3d.platform;

public class Window {
    /** GLFW window handle; 0 while no real window exists. */
    private long handle;
    private int width = 1920;
    private int height = 1080;
    private int guiScale = 2;

    public long handle() {
        return handle;
    }

    /** Framebuffer width in pixels. */
    public int getWidth() {
        return width;
    }

    /** Framebuffer height in pixels. */
    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
