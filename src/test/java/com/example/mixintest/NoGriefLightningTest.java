/*
 * Strikes dropped diamonds with a lightning bolt in a bare ServerLevel, once marked no-grief and
 * once as an ordinary bolt, and checks the result. A no-grief bolt must leave no fire in a 5 by 5
 * by 5 box around the strike and the three diamonds whole, while an ordinary bolt must remove the
 * item entity.
 */
package com.example.mixintest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.spells.NoGriefLightning;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** LightningBoltMixin and ItemLightningProtectionMixin, applied by the agent, on a bolt struck onto dropped items. */
class NoGriefLightningTest {
    private final ServerLevel level = new ServerLevel(null, Level.OVERWORLD);

    /** Three diamonds lie at 0 64 0; a bolt strikes there, made as the lightning spells make theirs, and dies out. */
    private ItemEntity strike(boolean noGrief) {
        ItemEntity diamonds = new ItemEntity(level, 0.5, 64, 0.5, new ItemStack(Items.DIAMOND, 3));
        level.addFreshEntity(diamonds);
        // The NoGriefLightning cast on the bolt holds because the bolt class is given that
        // interface.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        bolt.setPos(0.5, 64, 0.5);
        if (noGrief) {
            ((NoGriefLightning) bolt).lightningNoGrief$setNoGrief(true);
        }
        level.addFreshEntity(bolt);
        // Five level ticks are enough for the bolt to finish and be removed; the assertion below
        // fails if not.
        for (int i = 0; i < 5; i++) {
            level.tick();
        }
        assertTrue(bolt.isRemoved());
        return diamonds;
    }

    private int fireBlocksAround() {
        // Counts fire blocks from x and z -2 to 2 and y 62 to 66, around the strike at 0 64 0.
        int fires = 0;
        for (int x = -2; x <= 2; x++) {
            for (int y = 62; y <= 66; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.FIRE)) {
                        fires++;
                    }
                }
            }
        }
        return fires;
    }

    @Test
    void noGriefBoltSetsNoFireAndLeavesDroppedItemsWhole() {
        ItemEntity diamonds = strike(true);
        assertEquals(0, fireBlocksAround());
        assertFalse(diamonds.isRemoved());
        assertEquals(3, diamonds.getItem().getCount());
        // The ordinary bolt strikes only after fire is counted, so its fire cannot spoil that
        // count.
        assertTrue(strike(false).isRemoved(), "an ordinary bolt destroys them");
    }
}
