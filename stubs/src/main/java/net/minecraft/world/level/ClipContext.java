// Stand-in for Minecraft's ClipContext: a ray from one point to another, and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER && !state.isSolid() ? Shapes.empty() : state.getShape(level, pos);
    }

    /** Which shape of a block stops the ray: the one entities collide with, or the outline. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    /** Fluids never stop a ray here: they have no shape. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
