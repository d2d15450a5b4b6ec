/*
 * Runs at the end of each world tick and walks every tracked pot in that level. Pots in unloaded
 * chunks are left untouched. A pot whose block is no longer a water cauldron is dropped and synced
 * with null. Only heated pots bubble, and a heated pot that is mixed but not yet ready gains one
 * cook tick per world tick. When it reaches `COOK_TICKS` it cooks its soup, plays a sound and
 * syncs its state. The counter lives in the saved data, so simmering resumes after the chunk is
 * unloaded or the world is reloaded.
 */
package com.example;

import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;

/**
 * Heats the soup cauldrons standing on Magma Blocks: the water bubbles, and a mixed broth
 * simmers for {@value #COOK_TICKS} ticks before its soup is ready. A pot whose cauldron is gone
 * or emptied is forgotten.
 */
public class SoupCauldronTicker {
    static final int COOK_TICKS = 200;

    private SoupCauldronTicker() {}

    public static void register() {
        // Fabric fires this once per server level at the end of that level's tick.
        ServerTickEvents.END_WORLD_TICK.register(SoupCauldronTicker::tick);
    }

    private static void tick(ServerLevel level) {
        SoupCauldronSavedData data = SoupCauldronSavedData.get(level);
        // An explicit iterator lets pots be removed mid-walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<BlockPos, SoupCauldronState>> it = data.all().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, SoupCauldronState> entry = it.next();
            BlockPos pos = entry.getKey();
            SoupCauldronState state = entry.getValue();
            // This check comes first so that a cauldron in an unloaded chunk is not read as
            // missing and deleted.
            if (!level.isLoaded(pos)) continue;
            if (!level.getBlockState(pos).is(Blocks.WATER_CAULDRON)) {
                // The pot is forgotten and marked dirty so the removal is saved.
                it.remove();
                data.setDirty();
                SoupCauldronInteractions.sync(level, pos, null);
                continue;
            }
            if (!SoupCauldronInteractions.isHeated(level, pos)) continue;
            // Bubbles every 10 game ticks, which is twice a second at 20 ticks per second.
            if (level.getGameTime() % 10 == 0) {
                level.sendParticles(ParticleTypes.BUBBLE_POP, pos.getX() + 0.5, pos.getY() + 0.95, pos.getZ() + 0.5,
                        3, 0.2, 0.0, 0.2, 0.0);
            }
            // Unmixed pots do not cook. Ready pots stop counting, so cooking happens only once per
            // pot.
            if (!state.mixed || state.isReady()) continue;
            state.cookTicks++;
            // 200 heated ticks is 10 seconds at 20 ticks per second. Unheated ticks are skipped
            // above and do not count.
            if (state.cookTicks >= COOK_TICKS) {
                state.soup = state.cook(level.getRandom());
                level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0f, 0.8f);
                SoupCauldronInteractions.sync(level, pos, state);
            }
            // Marks the data dirty on every counted tick, so cooking progress is saved even before
            // the soup is done.
            data.setDirty();
        }
    }
}
