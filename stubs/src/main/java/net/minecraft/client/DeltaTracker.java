// Stand-in for Minecraft's frame timer handed to HUD elements: carries nothing yet.
package net.minecraft.client;

public class DeltaTracker {
}
