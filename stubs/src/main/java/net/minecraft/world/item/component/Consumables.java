// Stand-in for Minecraft's Consumables: the usual Consumable component values.
package net.minecraft.world.item.component;

public final class Consumables {
    public static final Consumable DEFAULT_DRINK = Consumable.builder().build();

    private Consumables() {
    }
}
