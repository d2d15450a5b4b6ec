// Stand-in for Minecraft's ClientboundSetEquipmentPacket: holds what an entity is shown wearing and holding.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public record ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots)
        implements Packet<ClientGamePacketListener> {
}
