// Stand-in for Minecraft's BlockParticleOption: a particle showing a block state (break dust and the like).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    /** Encoded by the block's id; the stand-in's blocks have one state each. */
    static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        return Codec.STRING.fieldOf("block_state").xmap(id -> new BlockParticleOption(type, stateOf(id)),
                BlockParticleOption::blockId);
    }

    static StreamCodec<ByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        // The game sends the block state's numeric id over the network; this stub sends the
        // block's id as a string.
        return StreamCodec.composite(ByteBufCodecs.STRING_UTF8, BlockParticleOption::blockId,
                id -> new BlockParticleOption(type, stateOf(id)));
    }

    private static BlockState stateOf(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState();
    }

    private String blockId() {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
