package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four exclusive stat buffs (Knowledge effects) and the sweet foods that grant the Agility one. */
class StatBuffTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void register() {
        ModMobEffects.initialize();
        CakeInteractions.register();
    }

    @Test
    void eatingCakeOrCookiesWhileHungryStacksTheAgilityBuff() {
        TestWorld world = new TestWorld(dir);
        BlockPos cake = new BlockPos(2, 64, 0);
        world.level.setBlockAndUpdate(cake, Blocks.CAKE.defaultBlockState());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(cake), Direction.UP, cake, false);

        UseBlockCallback.EVENT.invoker().interact(world.player, world.level, InteractionHand.MAIN_HAND, hit);
        assertNull(world.player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE), "a full player gets no buff");

        world.player.getFoodData().setFoodLevel(10);
        world.player.addEffect(new MobEffectInstance(ModMobEffects.STRENGTH_KNOWLEDGE, 600, 0));
        UseBlockCallback.EVENT.invoker().interact(world.player, world.level, InteractionHand.MAIN_HAND, hit);
        assertEquals(200, world.player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE).getDuration());
        assertFalse(world.player.hasEffect(ModMobEffects.STRENGTH_KNOWLEDGE), "only one stat buff at a time");

        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKIE));
        UseItemCallback.EVENT.invoker().interact(world.player, world.level, InteractionHand.MAIN_HAND);
        assertEquals(400, world.player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE).getDuration());
    }

    @Test
    void knowledgeFloorsTheStatBuffEachTickAndRaisesXpRates() {
        TestWorld world = new TestWorld(dir);
        world.player.addEffect(new MobEffectInstance(ModMobEffects.KNOWLEDGE, 600, 2));
        world.player.addEffect(new MobEffectInstance(ModMobEffects.MAGIC_KNOWLEDGE, 600, 0));
        world.tick(1);

        assertEquals(2, world.player.getEffect(ModMobEffects.MAGIC_KNOWLEDGE).getAmplifier());
        assertEquals(1.6f, ModMobEffects.getStatXpMultiplier(world.player, "magic"), 1e-6);
        assertEquals(1.0f, ModMobEffects.getStatXpMultiplier(world.player, "strength"), 1e-6);
        assertEquals(1.6f, ModMobEffects.getLevelXpMultiplier(world.player), 1e-6);
        assertTrue(world.player.hasEffect(ModMobEffects.KNOWLEDGE));
    }
}
