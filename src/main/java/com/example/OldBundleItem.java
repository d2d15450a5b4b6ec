/*
 * Opening an Old Bundle on the server first picks a loot table. The table comes from the stack's
 * BUNDLE_TYPE component, or from the current dimension when that component is absent. roll then
 * draws a weighted count of rewards from that table, and table rebuilds the list on every call.
 * The rewards go to the player, anything that does not fit is dropped, the bundle is used up
 * outside creative, and the rolled list is sent to the client.
 */
package com.example;

import com.example.network.OldBundleRewardPacket;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Old Bundle: opening it gives a few random items from the loot of its kind (undead or nether),
 * then it breaks. The client is told what came out so it can show the rewards.
 */
public class OldBundleItem extends Item {
    /**
     * These are the inclusive bounds on how many rewards one bundle gives; roll picks uniformly
     * between them.
     */
    private static final int MIN_REWARDS = 2;
    private static final int MAX_REWARDS = 4;

    public OldBundleItem(Properties properties) {
        super(properties);
    }

    /** Which loot an Old Bundle holds; set by the mob that dropped it. */
    public enum BundleType implements StringRepresentable {
        UNDEAD, NETHER;

        /**
         * The codec encodes by getSerializedName, so the stored values are "undead" and "nether".
         */
        public static final Codec<BundleType> CODEC = StringRepresentable.fromEnum(BundleType::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * This is one loot entry: weight is its chance relative to the table's total, and min and max
     * bound its stack size inclusively.
     */
    private record Reward(Item item, int weight, int min, int max) {}

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client, use only reports success; all rolling and giving happen on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        ItemStack stack = player.getItemInHand(hand);
        BundleType type = stack.get(ModDataComponents.BUNDLE_TYPE);
        // When no type is stored, a bundle opened in the Nether counts as nether loot, and
        // anywhere else as undead.
        if (type == null) type = level.dimension() == Level.NETHER ? BundleType.NETHER : BundleType.UNDEAD;

        List<ItemStack> rewards = roll(type, sp.getRandom());
        for (ItemStack reward : rewards) {
            // Copies are given because adding a stack to the inventory can shrink the stack it is
            // handed. The originals in rewards are still sent to the client below.
            ItemStack give = reward.copy();
            if (!sp.getInventory().add(give)) sp.drop(give, false);
        }
        // Creative players keep the bundle.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.PLAYERS, 1.0f, 0.8f);
        ServerPlayNetworking.send(sp, new OldBundleRewardPacket(rewards));
        return InteractionResult.CONSUME;
    }

    private static List<ItemStack> roll(BundleType type, RandomSource random) {
        List<Reward> table = table(type);
        int total = 0;
        for (Reward r : table) total += r.weight();
        // nextInt(3) returns 0 to 2, so count is 2, 3 or 4.
        int count = MIN_REWARDS + random.nextInt(MAX_REWARDS - MIN_REWARDS + 1);
        List<ItemStack> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // This is a weighted pick: each weight is subtracted until pick drops below zero. In
            // the undead table (total 125), pick 45 goes 25, then 5, then -10, which lands on
            // arrows. Picks are independent, so the same item can come up more than once.
            int pick = random.nextInt(total);
            for (Reward r : table) {
                pick -= r.weight();
                if (pick < 0) {
                    // The stack size is uniform in min..max inclusive: for arrows, 2 + nextInt(7)
                    // gives 2 to 8.
                    out.add(new ItemStack(r.item(), r.min() + random.nextInt(r.max() - r.min() + 1)));
                    break;
                }
            }
        }
        return out;
    }

    /** Built on use: ModItems fields are not all set yet while this class loads. */
    private static List<Reward> table(BundleType type) {
        // The nether weights sum to 98, so each entry's chance per pick is its weight over 98;
        // netherite scrap, for example, is 1 in 98.
        if (type == BundleType.NETHER) {
            return List.of(
                    new Reward(Items.GOLD_NUGGET, 20, 3, 9),
                    new Reward(Items.QUARTZ, 15, 2, 6),
                    new Reward(Items.GLOWSTONE_DUST, 10, 2, 5),
                    new Reward(ModItems.COPPER_COIN, 10, 2, 8),
                    new Reward(Items.GOLD_INGOT, 8, 1, 2),
                    new Reward(Items.MAGMA_CREAM, 8, 1, 2),
                    new Reward(ModItems.IRON_COIN, 8, 1, 3),
                    new Reward(Items.OBSIDIAN, 6, 1, 3),
                    new Reward(ModItems.MAGIC_BLAZE_POWDER, 4, 1, 1),
                    new Reward(Items.GHAST_TEAR, 3, 1, 1),
                    new Reward(ModItems.GOLD_COIN, 3, 1, 1),
                    new Reward(ModItems.BLAZING_CRYSTAL, 2, 1, 1),
                    new Reward(Items.NETHERITE_SCRAP, 1, 1, 1));
        }
        // The undead weights sum to 125: rotten flesh and bones each come up 20 in 125 picks, and
        // diamonds 1 in 125.
        return List.of(
                new Reward(Items.ROTTEN_FLESH, 20, 1, 4),
                new Reward(Items.BONE, 20, 1, 4),
                new Reward(Items.ARROW, 15, 2, 8),
                new Reward(ModItems.COPPER_COIN, 15, 2, 8),
                new Reward(Items.IRON_NUGGET, 12, 2, 6),
                new Reward(Items.GOLD_NUGGET, 8, 1, 4),
                new Reward(ModItems.IRON_COIN, 8, 1, 3),
                new Reward(ModItems.MAGIC_CRYSTAL_PIECE, 8, 1, 3),
                new Reward(Items.IRON_INGOT, 6, 1, 2),
                new Reward(Items.EMERALD, 4, 1, 2),
                new Reward(ModItems.MAGIC_CRYSTAL, 3, 1, 1),
                new Reward(Items.NAME_TAG, 2, 1, 1),
                new Reward(Items.SADDLE, 2, 1, 1),
                new Reward(ModItems.GOLD_COIN, 1, 1, 1),
                new Reward(Items.DIAMOND, 1, 1, 1));
    }
}
