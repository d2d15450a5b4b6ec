package com.example.mixin;

import com.example.CoinAutoPickupHandler;
import com.example.CoinBundleContents;
import com.example.network.CoinPickupToastPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes coins picked up from the ground into the player's coin bundles.
 *
 * <p>Implementation: record the entity's stack and count before
 * {@code playerTouch}, let vanilla pick up as usual, then work out how many
 * coins were taken. Those coins are offered to
 * {@link com.example.CoinAutoPickupHandler}; whatever the bundles accept is
 * removed from the player's inventory again, and a coin-pickup toast is sent.
 */
@Mixin(ItemEntity.class)
public abstract class CoinAutoPickupMixin {

    /**
     * Snapshot written at the head of playerTouch and read at its tail on the same entity.
     */
    @Unique private ItemStack adventurermod$coin$preStack = ItemStack.EMPTY;
    @Unique private int adventurermod$coin$preCount = 0;

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void adventurermod$coin$captureBeforeTouch(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity)(Object)this;
        if (self.level().isClientSide()) return;
        // The count is copied apart from the stack reference. If vanilla shrinks this stack in
        // place, preCount still holds the amount from before pickup.
        adventurermod$coin$preStack = self.getItem();
        adventurermod$coin$preCount = adventurermod$coin$preStack.isEmpty()
            ? 0 : adventurermod$coin$preStack.getCount();
    }

    @Inject(method = "playerTouch", at = @At("TAIL"))
    private void adventurermod$coin$routeToBundle(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity)(Object)this;
        if (self.level().isClientSide()) return;
        // Both the toast packet and the inventory edit need the server-side player.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (adventurermod$coin$preStack.isEmpty() || adventurermod$coin$preCount <= 0) return;

        Item item = adventurermod$coin$preStack.getItem();
        CoinBundleContents.Tier tier = CoinBundleContents.Tier.ofItem(item);
        // Items without a coin tier are left entirely to vanilla.
        if (tier == null) return;

        // Compute how much vanilla actually managed to pull. If the entity
        // was removed, vanilla grabbed everything; otherwise the count
        // dropped by however many fit in the inventory.
        int remaining = self.isRemoved() ? 0 : self.getItem().getCount();
        // With 10 coins on the ground and room for 6, remaining is 4 and picked is 6. If the
        // entity was removed, picked is 10.
        int picked = adventurermod$coin$preCount - remaining;
        if (picked <= 0) {
            adventurermod$coin$preStack = ItemStack.EMPTY;
            adventurermod$coin$preCount = 0;
            return;
        }

        // Hand the picked coins to the player's bundles. Anything that fit
        // gets removed from the player's inventory (the coins vanilla put
        // there). The toast reports every picked coin.
        long inserted = CoinAutoPickupHandler.insertIntoBundles(serverPlayer, item, picked);
        if (inserted > 0L) {
            // Only coins the bundles accepted are taken back out. Refused coins stay in the
            // inventory where vanilla put them.
            removeFromInventory(serverPlayer, item, inserted);
        }
        // The toast reports picked rather than inserted. The tier ordinal tells the client which
        // coin it was.
        ServerPlayNetworking.send(serverPlayer, new CoinPickupToastPacket(tier.ordinal(), picked));

        adventurermod$coin$preStack = ItemStack.EMPTY;
        adventurermod$coin$preCount = 0;
    }

    /**
     * Removes matching items in slot index order and stops once amount is reached. If fewer are
     * found, the rest is simply not removed. Matching compares the Item only, not components.
     */
    private static void removeFromInventory(ServerPlayer player, Item item, long amount) {
        Inventory inv = player.getInventory();
        long remaining = amount;
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == item) {
                // Taking the min with an int stack count keeps the cast within int range.
                int take = (int)Math.min(s.getCount(), remaining);
                s.shrink(take);
                remaining -= take;
            }
        }
    }
}
