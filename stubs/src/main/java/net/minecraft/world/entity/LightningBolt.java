// Stand-in for Minecraft's LightningBolt: on its ticks it sets fire around where it strikes and hits entities nearby.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    /** Ticks left to strike; at 2 (the first tick) it sets fire, below 0 it is gone. */
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (life == 2 && level() instanceof ServerLevel) {
            spawnFire(4);
        }
        life--;
        if (life < 0) {
            discard();
        } else if (level() instanceof ServerLevel serverLevel) {
            AABB reach = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3);
            for (Entity entity : serverLevel.getEntities(this, reach, Entity::isAlive)) {
                entity.thunderHit(serverLevel, this);
            }
        }
    }

    /** Fire on the struck block and on {@code additionalSources} random blocks next to it, where there is air. */
    private void spawnFire(int additionalSources) {
        BlockPos pos = blockPosition();
        setFire(pos);
        for (int i = 0; i < additionalSources; i++) {
            setFire(pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1));
        }
    }

    private void setFire(BlockPos pos) {
        if (level().getBlockState(pos).isAir()) {
            level().setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
        }
    }
}
