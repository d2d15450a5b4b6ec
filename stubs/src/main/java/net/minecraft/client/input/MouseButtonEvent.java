// Stand-in for Minecraft's MouseButtonEvent: where and which button was clicked, with modifier bits.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
}
