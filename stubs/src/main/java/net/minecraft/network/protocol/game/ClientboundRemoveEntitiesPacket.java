// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: holds the ids of entities to hide.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<ClientGamePacketListener> {
}
