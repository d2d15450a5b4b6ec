// Stand-in for Minecraft's Player: a living entity with an inventory, food, abilities and chat.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The player's own menu: armour, inventory, hotbar and off hand at the game's slot numbers. */
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    /** The open menu; the player's own inventory menu when none is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private boolean shiftKeyDown;
    /** Every message shown to this player (chat and action bar), in order; the stand-in game prints them. */
    public final List<Component> received = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.id();
        // A player's own base values, where they differ from the attributes' defaults.
        getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    /** Each tick the player touches what lies within reach of its feet, as the game's player does (items are picked up). */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            foodData.tick(); // exhaustion uses up saturation, then food
            for (net.minecraft.world.entity.Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (!e.isRemoved() && isAlive()) {
                    e.playerTouch(this);
                }
            }
        }
    }

    /** The inventory (worn armour and off hand with it, by slot number) and the experience, as the game saves a player. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        CompoundTag items = new CompoundTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) {
                items.put(String.valueOf(i), ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, inventory.getItem(i)).getOrThrow());
            }
        }
        output.store("Inventory", CompoundTag.CODEC, items);
        output.putInt("XpLevel", experienceLevel);
        output.putInt("XpTotal", totalExperience);
        output.putFloat("XpP", experienceProgress);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Inventory", CompoundTag.CODEC).ifPresent(items -> {
            for (String slot : items.keySet()) {
                inventory.setItem(Integer.parseInt(slot), ItemStack.CODEC.parse(NbtOps.INSTANCE, items.get(slot)).getOrThrow());
            }
        });
        experienceLevel = input.getIntOr("XpLevel", 0);
        totalExperience = input.getIntOr("XpTotal", 0);
        experienceProgress = input.getFloatOr("XpP", 0.0f);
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

    public void causeFoodExhaustion(float exhaustion) {
        foodData.addExhaustion(exhaustion);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    /** A player walks at its movement speed attribute. */
    @Override
    public float getSpeed() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    @Override
    public boolean isCrouching() {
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

    /** As the game's player: damage armour can block wears each worn armour piece by a quarter of it, at least 1. */
    @Override
    protected void hurtArmor(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (amount <= 0.0f) {
            return;
        }
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.has(net.minecraft.core.component.DataComponents.EQUIPPABLE)) {
                stack.hurtAndBreak((int) Math.max(1.0f, amount / 4.0f), this, slot);
            }
        }
    }

    /** Throws a stack out of the player's reach: here it lands as an item entity at the player's feet. */
    public void drop(ItemStack stack, boolean throwRandomly) {
        if (!stack.isEmpty()) {
            net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(), stack);
            level().addFreshEntity(item);
        }
    }

    /** Dying drops the whole inventory, worn armour and off hand too, where the player fell (no keepInventory here), as the game's death does. */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            drop(inventory.removeItemNoUpdate(i), true);
        }
    }

    // ── Menus ──────────────────────────────────────────────────────────────

    /** Opens the provider's menu as containerMenu, with a fresh container id. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ── Experience ─────────────────────────────────────────────────────────

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0f) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            boolean hadLevel = experienceLevel > 0;
            giveExperienceLevels(-1);
            experienceProgress = hadLevel ? 1.0f + lost / getXpNeededForNextLevel() : 0.0f;
        }
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0f;
            totalExperience = 0;
        }
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        received.add(message);
    }

    public void sendSystemMessage(Component message) {
        received.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        received.add(message);
    }
}
