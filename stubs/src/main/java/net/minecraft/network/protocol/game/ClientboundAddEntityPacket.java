// Stand-in for Minecraft's ClientboundAddEntityPacket: holds the entity to show.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) implements Packet<ClientGamePacketListener> {
}
