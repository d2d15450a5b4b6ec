// Stand-in for Minecraft's Player: a living entity with an inventory, food, abilities and chat.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;
    /** Every message shown to this player (chat and action bar), in order; the stand-in game prints them. */
    public final List<Component> received = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.id();
    }

    /** Each tick the player touches what lies within reach of its feet, as the game's player does (items are picked up). */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            for (net.minecraft.world.entity.Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (!e.isRemoved()) {
                    e.playerTouch(this);
                }
            }
        }
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Throws a stack out of the player's reach: here it lands as an item entity at the player's feet. */
    public void drop(ItemStack stack, boolean throwRandomly) {
        if (!stack.isEmpty()) {
            net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(), stack);
            level().addFreshEntity(item);
        }
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        received.add(message);
    }

    public void sendSystemMessage(Component message) {
        received.add(message);
    }
}
