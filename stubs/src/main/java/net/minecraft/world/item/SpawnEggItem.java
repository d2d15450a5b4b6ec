// Stand-in for Minecraft's SpawnEggItem: an item whose ENTITY_DATA component names the entity it spawns on the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    /** Spawns the egg's entity beside the clicked face, prepared as a fresh spawn and added to the level; uses up one egg. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        if (context.getLevel() instanceof ServerLevel level && stack.get(DataComponents.ENTITY_DATA).type()
                .spawn(level, context.getClickedPos().relative(context.getClickedFace()), EntitySpawnReason.SPAWN_ITEM_USE) != null) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
