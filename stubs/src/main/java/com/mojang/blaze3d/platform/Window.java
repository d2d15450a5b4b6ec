// Stand-in for Minecraft's game window: a real GLFW window on GLFW's null platform (headless, invisible, no graphics API); sizes and GUI scale as plain values.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {
    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;

    /** GLFW window handle. */
    private final long handle;
    private final int width = WIDTH;
    private final int height = HEIGHT;
    private int guiScale = 2;

    public Window() {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start on its null platform");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not create a window on its null platform");
        }
    }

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
