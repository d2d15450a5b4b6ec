package com.example;

import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Makes using the vanilla Cake block grant a 10s stacking Agility Knowledge buff.
 * The buff is granted server-side on every use of a cake block when the player
 * needs food.
 *
 * Also grants the buff when a cookie or pumpkin pie is eaten to the end while hungry.
 */
public class CakeInteractions {
    private static final int AGILITY_BUFF_DURATION_TICKS = 200; // 10s per bite, stacks on repeats

    private static final Set<Item> SWEET_FOOD_ITEMS = Set.of(
            Items.COOKIE,
            Items.PUMPKIN_PIE
    );

    private CakeInteractions() {}

    public static void register() {
        UseBlockCallback.EVENT.register(CakeInteractions::onUseBlock);
    }

    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.PASS;
        if (!level.getBlockState(hit.getBlockPos()).is(Blocks.CAKE)) return InteractionResult.PASS;
        if (!player.getFoodData().needsFood()) return InteractionResult.PASS;

        grantAgilityBite(player);
        return InteractionResult.PASS;
    }

    /** Called by SweetFoodBuffMixin when an item is eaten or drunk to the end, before it feeds. */
    public static void onFinishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (level.isClientSide() || !(entity instanceof Player player)) return;
        if (!SWEET_FOOD_ITEMS.contains(stack.getItem())) return;
        if (!player.getFoodData().needsFood()) return;

        grantAgilityBite(player);
    }

    private static void grantAgilityBite(Player player) {
        var current = player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE);
        int base = current != null ? current.getDuration() : 0;
        int totalTicks = AGILITY_BUFF_DURATION_TICKS + base;

        ModMobEffects.applyExclusiveStatBuff(player, ModMobEffects.AGILITY_KNOWLEDGE,
                totalTicks, 0);
    }
}
