// Stand-in for Minecraft's ServerExplosion: the game's rays through the blocks and its damage falling off with distance; full exposure, no knockback or fire.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ServerExplosion {
    private ServerExplosion() {
    }

    /**
     * The blocks the rays reach are found, the living within twice the radius take the explosion's damage, then (for
     * BLOCK, MOB and TNT) those blocks break and drop all their drops, as for TNT.
     */
    public static void explode(ServerLevel level, Entity source, Vec3 center, float radius, Level.ExplosionInteraction interaction) {
        boolean breaksBlocks = interaction != Level.ExplosionInteraction.NONE && interaction != Level.ExplosionInteraction.TRIGGER;
        Set<BlockPos> reached = breaksBlocks ? reachedBlocks(level, center, radius) : Set.of();
        DamageSource damage = level.damageSources().explosion(source, source instanceof LivingEntity ? source : null);
        float diameter = radius * 2.0F;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(diameter + 1.0), e -> e != source)) {
            double distance = Math.sqrt(living.distanceToSqr(center)) / diameter;
            if (distance <= 1.0) {
                double impact = 1.0 - distance;
                living.hurtServer(level, damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
            }
        }
        for (BlockPos pos : reached) {
            Block.dropResources(level.getBlockState(pos), level, pos, level.getBlockEntity(pos), source, ItemStack.EMPTY);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** From the centre toward each cell of a 16-wide cube's surface, a ray of random strength loses force by distance and by the resistance of each block it passes. */
    private static Set<BlockPos> reachedBlocks(ServerLevel level, Vec3 center, float radius) {
        Set<BlockPos> reached = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) {
                        continue;
                    }
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    double x = center.x, y = center.y, z = center.z;
                    for (float force = radius * (0.7F + level.random.nextFloat() * 0.6F); force > 0.0F; force -= 0.22500001F) {
                        BlockPos pos = BlockPos.containing(x, y, z);
                        if (pos.getY() < level.getMinY() || pos.getY() > level.getMaxY()) {
                            break;
                        }
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir()) {
                            force -= (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
                            if (force > 0.0F) {
                                reached.add(pos);
                            }
                        }
                        x += dx / length * 0.3F;
                        y += dy / length * 0.3F;
                        z += dz / length * 0.3F;
                    }
                }
            }
        }
        return reached;
    }
}
