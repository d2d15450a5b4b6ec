// Stand-in for Minecraft's Item: an item kind with its default components; using it runs its overridable hooks.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.Level;

public class Item {
    static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    private final DataComponentMap components;
    private final int maxStackSize;
    private final Item usingConvertsTo;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
        this.usingConvertsTo = properties.usingConvertsTo;
    }

    /** The components every stack of this item starts with. */
    public DataComponentMap components() {
        return components;
    }

    int maxStackSize() {
        return maxStackSize;
    }

    /** Using the item in the air. A consumable the user may eat now answers CONSUME; then the game finishes using it. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.has(DataComponents.CONSUMABLE)) {
            return InteractionResult.PASS;
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && !food.canAlwaysEat() && !player.getFoodData().needsFood()) {
            return InteractionResult.FAIL;
        }
        return InteractionResult.CONSUME;
    }

    /** Using the item on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Eating or drinking is done: feeds a player, applies consume effects, uses up one item, leaves any remainder. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) {
            return stack;
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food);
        }
        if (!level.isClientSide()) {
            for (ConsumeEffect effect : consumable.onConsumeEffects()) {
                effect.apply(level, stack, entity);
            }
        }
        stack.shrink(1);
        if (usingConvertsTo == null) {
            return stack;
        }
        ItemStack remainder = new ItemStack(usingConvertsTo);
        if (stack.isEmpty()) {
            return remainder;
        }
        if (entity instanceof Player player && !player.getInventory().add(remainder)) {
            player.drop(remainder, false);
        }
        return stack;
    }

    /** A melee hit with this item landed on {@code target}. */
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    /** Ticks the item takes to use: a consumable's eating time, otherwise 0. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? (int) (consumable.consumeSeconds() * 20) : 0;
    }

    /** Clicking this carried stack onto a slot; true when the item handled it. */
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What a tooltip is built with; nothing the mod reads. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private int maxStackSize = 64;
        private Item usingConvertsTo;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int maxDamage) {
            maxStackSize = 1;
            components.set(DataComponents.MAX_DAMAGE, maxDamage);
            return component(DataComponents.DAMAGE, 0);
        }

        /** Rarity, fire resistance, enchantability and the id only change what the game shows; not kept. */
        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties enchantable(int value) {
            return this;
        }

        /** What is left after using one: a stack of this item replaces or joins the used stack. */
        public Properties usingConvertsTo(Item item) {
            usingConvertsTo = item;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            return this;
        }

        public Properties repairable(Item repairItem) {
            return component(DataComponents.REPAIRABLE, new Repairable(repairItem));
        }

        /** Food: also makes the item consumable, as eating is. */
        public Properties food(FoodProperties food) {
            components.set(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, Consumable.builder().build());
        }

        /** A mining tool: the material's durability, a Tool component, a Weapon component (two durability a hit) and its attack modifiers. */
        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        /** A sword: as a tool, but its Weapon component loses one durability per hit. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed).component(DataComponents.WEAPON, new Weapon(1, 0.0f));
        }

        Properties tool(ToolMaterial material, float attackDamage, float attackSpeed) {
            return durability(material.durability()).component(DataComponents.TOOL, new Tool())
                    .component(DataComponents.WEAPON, new Weapon(2, 0.0f))
                    .component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                                    attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed,
                                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .build());
        }

        /** Worn armor: durability, the material's modifiers and the slot it is worn in. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            return durability(type.getDurability(material.durability()))
                    .component(DataComponents.ATTRIBUTE_MODIFIERS, material.createAttributes(type))
                    .component(DataComponents.EQUIPPABLE, new Equippable(type.getSlot()));
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }
    }
}
