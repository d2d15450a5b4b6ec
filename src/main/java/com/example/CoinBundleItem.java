/*
 * Implements a single-stack pouch item. A right-click on the server opens a 54-slot chest menu
 * backed by a container rebuilt from the item's CONTAINER data component. The nested container
 * accepts only the four coin items and writes all slots back into that component on every
 * setChanged. On load it evicts any other items to the viewer's inventory, or drops them. Tier
 * conversion uses CoinBundleContents.TIER_RATIO: it removes the source coins first, then inserts
 * the result, spilling overflow into the player's inventory.
 */
package com.example;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * 金币口袋: 右键打开一个 6x9 (54 格) 的虚拟金币箱, 箱内只能存放金币
 * (铜/铁/金/绿宝石), 并支持以 10:1 在相邻层级之间兑换.
 */
public class CoinBundleItem extends Item {
    private static final int ROWS = 6;
    /**
     * Passed to the SimpleContainer constructor, so the container and the list the saved contents
     * are copied into both have 54 slots.
     */
    private static final int SLOT_COUNT = 54;

    public CoinBundleItem(Properties properties) {
        // Forces a max stack size of one, so each stack carries exactly one pouch's coin data.
        super(properties.stacksTo(1));
    }

    // 不允许被放进潜影盒/收纳袋等容器物品
    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // 仅在服务端打开金币箱
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            openVanillaChest(serverPlayer, player.getItemInHand(hand));
        }
        // Returns SUCCESS on both sides, while only the server actually opens the menu.
        return InteractionResult.SUCCESS;
    }

    private static void openVanillaChest(ServerPlayer player, ItemStack stack) {
        // Loads with this player as viewer, so evicted non-coin items go to them and only they
        // pass stillValid.
        CoinPouchContainer container = loadContainer(stack, player);
        // The open packet is sent to the client before the menu itself is opened.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, new com.example.network.CoinPouchOpenPacket());
        player.openMenu(new SimpleMenuProvider(
                (syncId, inventory, p) -> new com.example.menu.CoinChestMenu(syncId, inventory, container),
                net.minecraft.network.chat.Component.literal("Coin Chest")));
    }

    public static CoinPouchContainer loadContainer(ItemStack stack) {
        // With no viewer, items removed by sanitizeOnLoad are discarded, and any living player
        // passes the viewer check.
        return loadContainer(stack, null);
    }

    /** 每次调用都重新从物品组件构建容器 */
    public static CoinPouchContainer loadContainer(ItemStack stack, Player viewer) {
        ItemContainerContents saved = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        CoinPouchContainer container = new CoinPouchContainer(stack);
        // The viewer must be set before sanitizeOnLoad runs, because it is where evicted items are
        // returned.
        container.setViewer(viewer);
        saved.copyInto(container.getItems());
        container.sanitizeOnLoad();
        return container;
    }

    /**
     * 绑定到金币口袋物品的虚拟金币箱.
     * 每次内容变化后都将内容同步到物品数据组件, 保证物品始终持有最新的金币数据,
     * 金币不需要在关闭菜单时才回写.
     */
    public static final class CoinPouchContainer extends SimpleContainer {
        private final ItemStack stack;
        // 打开此箱子的玩家; 非空时只有该玩家可以使用此容器
        private Player viewer;

        CoinPouchContainer(ItemStack stack) {
            super(SLOT_COUNT);
            this.stack = stack;
        }

        void setViewer(Player viewer) {
            this.viewer = viewer;
        }

        @Override
        public boolean stillValid(Player player) {
            // The container becomes invalid once the backing pouch stack is emptied.
            return !this.stack.isEmpty() && player.isAlive()
                    && (this.viewer == null || this.viewer == player);
        }

        ItemStack getBackingStack() {
            return this.stack;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Rebuilds the component from all slots on each change, so the held stack always
            // carries the current coins.
            this.stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(this.getItems()));
        }

        /** 从物品组件加载后清理非法格子(非金币物品移回查看者背包, 放不下则丢出) */
        void sanitizeOnLoad() {
            boolean changed = false;
            for (int i = 0; i < this.getContainerSize(); i++) {
                ItemStack existing = this.getItem(i);
                if (!existing.isEmpty() && !this.canPlaceItem(i, existing)) {
                    // Writes the list directly instead of calling setItem, so the component is
                    // rewritten once at the end rather than per slot.
                    this.getItems().set(i, ItemStack.EMPTY);
                    changed = true;
                    // If the inventory cannot take the item, it is dropped at the viewer instead.
                    if (this.viewer != null && !this.viewer.getInventory().add(existing)) {
                        this.viewer.drop(existing, false);
                    }
                }
            }
            if (changed) {
                this.setChanged();
            }
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack itemStack) {
            // The slot index is ignored; every slot allows the same four coin items.
            Item item = itemStack.getItem();
            return item == ModItems.COPPER_COIN
                    || item == ModItems.IRON_COIN
                    || item == ModItems.GOLD_COIN
                    || item == ModItems.EMERALD_COIN;
        }

        /** 兑换: 10 个低一级 = 1 个高一级，或 1 个高一级 = 10 个低一级 */
        public void tryConvert(Player player, CoinBundleContents.Tier fromTier, boolean up) {
            CoinBundleContents.Tier[] tiers = CoinBundleContents.Tier.values();
            int idx = fromTier.ordinal();
            int ratio = CoinBundleContents.TIER_RATIO;
            if (up) {
                // The highest tier has no tier above it to convert into.
                if (idx >= tiers.length - 1) return;
                long count = countOf(fromTier.item());
                if (count < ratio) return;
                // Coins are removed before inserting, so a freed slot can receive the result. For
                // example, with a ratio of 10 and 23 source coins, 10 are removed and 1 of the
                // next tier is added.
                removeAmount(fromTier.item(), ratio);
                insert(player, tiers[idx + 1].item(), 1);
            } else {
                // The lowest tier cannot be broken down further.
                if (idx <= 0) return;
                long count = countOf(fromTier.item());
                if (count <= 0) return;
                removeAmount(fromTier.item(), 1);
                insert(player, tiers[idx - 1].item(), ratio);
            }
        }

        private long countOf(Item item) {
            long total = 0;
            for (ItemStack s : this.getItems()) {
                if (s.getItem() == item) total += s.getCount();
            }
            return total;
        }

        private void removeAmount(Item item, long amount) {
            long remaining = amount;
            for (int i = 0; i < this.getContainerSize() && remaining > 0; i++) {
                ItemStack s = this.getItem(i);
                if (s.getItem() == item) {
                    // Takes as much as this stack holds, up to what is still needed. For example,
                    // stacks of 4 and 20 with 10 needed take 4, then 6.
                    int take = (int) Math.min(s.getCount(), remaining);
                    s.shrink(take);
                    remaining -= take;
                    if (s.isEmpty()) this.setItem(i, ItemStack.EMPTY);
                }
            }
            this.setChanged();
        }

        private void insert(Player player, Item item, long amount) {
            long remaining = tryInsert(item, amount);
            // 溢出的放入玩家背包, 背包放不下则丢出
            int maxStack = new ItemStack(item).getMaxStackSize();
            while (remaining > 0) {
                int give = (int) Math.min(maxStack, remaining);
                ItemStack giveStack = new ItemStack(item, give);
                if (!player.getInventory().add(giveStack)) {
                    player.drop(giveStack, false);
                }
                remaining -= give;
            }
        }

        /** 尝试放入 item，返回无法放入的剩余数量 */
        public long tryInsert(Item item, long amount) {
            long remaining = amount;
            int maxStack = new ItemStack(item).getMaxStackSize();
            // 先填充已有格
            for (int i = 0; i < this.getContainerSize() && remaining > 0; i++) {
                ItemStack s = this.getItem(i);
                if (s.getItem() == item && s.getCount() < maxStack) {
                    int add = (int) Math.min(maxStack - s.getCount(), remaining);
                    s.grow(add);
                    remaining -= add;
                }
            }
            // 再开新格
            for (int i = 0; i < this.getContainerSize() && remaining > 0; i++) {
                if (this.getItem(i).isEmpty()) {
                    int add = (int) Math.min(maxStack, remaining);
                    this.setItem(i, new ItemStack(item, add));
                    remaining -= add;
                }
            }
            this.setChanged();
            return remaining;
        }
    }
}
