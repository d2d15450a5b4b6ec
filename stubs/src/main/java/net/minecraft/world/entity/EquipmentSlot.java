// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft.world.entity;

/**
 * Unlike the game's enum, slots have no index, count limit or byName lookup.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, "mainhand"), OFFHAND(Type.HAND, "offhand"), FEET(Type.HUMANOID_ARMOR, "feet"),
    LEGS(Type.HUMANOID_ARMOR, "legs"), CHEST(Type.HUMANOID_ARMOR, "chest"), HEAD(Type.HUMANOID_ARMOR, "head"),
    BODY(Type.ANIMAL_ARMOR, "body"), SADDLE(Type.SADDLE, "saddle");

    private final Type type;
    private final String name;

    EquipmentSlot(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    /** The slot's lower-case name, as in "item.modifiers.mainhand". */
    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isArmor() {
        return type == Type.HUMANOID_ARMOR;
    }

    public enum Type {
        HAND, HUMANOID_ARMOR, ANIMAL_ARMOR, SADDLE
    }
}
