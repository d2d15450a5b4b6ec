// Stand-in for Minecraft's ClientboundSetPassengersPacket: holds the vehicle whose riders to show.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetPassengersPacket(Entity vehicle) implements Packet<ClientGamePacketListener> {
}
