// Stand-in for Minecraft's KeyEvent: which key was pressed (GLFW key code), its scancode and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
