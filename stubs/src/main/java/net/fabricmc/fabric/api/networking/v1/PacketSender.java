// Stand-in for Fabric API's PacketSender: the connection events' sender argument; the mod sends through ServerPlayNetworking instead.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
