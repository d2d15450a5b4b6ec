// Stand-in for Minecraft's client connection handler: no connection, a token handed to join listeners.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
