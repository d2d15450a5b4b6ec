// Stand-in for Minecraft's ItemEntity: a dropped stack that a player picks up on touch and that damage destroys.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        input.read("Item", ItemStack.CODEC).ifPresent(this::setItem);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    /** Damage wears the item down; at 0 health (5 points, one lightning hit) it is gone. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() || isRemoved()) {
            return false;
        }
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    /** A player touched this item: as much of the stack as fits goes into the inventory; empty, it is gone. */
    public void playerTouch(Player player) {
        if (level().isClientSide()) {
            return;
        }
        ItemStack stack = getItem();
        int count = stack.getCount();
        if (player.getInventory().add(stack) && stack.isEmpty()) {
            discard();
            stack.setCount(count);
        }
    }
}
