// Stand-in for Minecraft's Language: English only for the game's own lines the mod reads as text (attribute modifier tooltip lines) or the player reads in chat (advancement announcements); other keys have none and show as themselves.
package net.minecraft.locale;

import java.util.Map;

public final class Language {
    /**
     * A fixed handful of English entries; Minecraft's Language holds every key loaded from its
     * language files, so most keys miss here and come back as the key text itself.
     */
    private static final Language INSTANCE = new Language(Map.ofEntries(
            Map.entry("chat.type.advancement.task", "%s has made the advancement %s"),
            Map.entry("item.modifiers.any", "When equipped:"),
            Map.entry("item.modifiers.mainhand", "When in Main Hand:"),
            Map.entry("item.modifiers.offhand", "When in Off Hand:"),
            Map.entry("item.modifiers.hand", "When held:"),
            Map.entry("item.modifiers.feet", "When on Feet:"),
            Map.entry("item.modifiers.legs", "When on Legs:"),
            Map.entry("item.modifiers.chest", "When on Body:"),
            Map.entry("item.modifiers.head", "When on Head:"),
            Map.entry("item.modifiers.armor", "When worn:"),
            Map.entry("item.modifiers.body", "When equipped:"),
            Map.entry("attribute.modifier.plus.0", "+%s %s"),
            Map.entry("attribute.modifier.plus.1", "+%s%% %s"),
            Map.entry("attribute.modifier.plus.2", "+%s%% %s"),
            Map.entry("attribute.modifier.take.0", "-%s %s"),
            Map.entry("attribute.modifier.take.1", "-%s%% %s"),
            Map.entry("attribute.modifier.take.2", "-%s%% %s"),
            Map.entry("attribute.modifier.equals.0", "%s %s"),
            Map.entry("attribute.modifier.equals.1", "%s%% %s"),
            Map.entry("attribute.modifier.equals.2", "%s%% %s"),
            Map.entry("attribute.name.armor", "Armor"),
            Map.entry("attribute.name.armor_toughness", "Armor Toughness"),
            Map.entry("attribute.name.attack_damage", "Attack Damage"),
            Map.entry("attribute.name.attack_speed", "Attack Speed"),
            Map.entry("attribute.name.fall_damage_multiplier", "Fall Damage Multiplier"),
            Map.entry("attribute.name.follow_range", "Mob Follow Range"),
            Map.entry("attribute.name.knockback_resistance", "Knockback Resistance"),
            Map.entry("attribute.name.max_health", "Max Health"),
            Map.entry("attribute.name.mining_efficiency", "Mining Efficiency"),
            Map.entry("attribute.name.movement_speed", "Speed"),
            Map.entry("attribute.name.safe_fall_distance", "Safe Fall Distance"),
            Map.entry("attribute.name.scale", "Scale"),
            Map.entry("attribute.name.step_height", "Step Height"),
            Map.entry("attribute.name.water_movement_efficiency", "Water Movement Efficiency")));

    private final Map<String, String> english;

    private Language(Map<String, String> english) {
        this.english = english;
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public boolean has(String key) {
        return english.containsKey(key);
    }

    /** The English format of the key (its arguments as {@code %s}), or the key itself. */
    public String getOrDefault(String key) {
        return english.getOrDefault(key, key);
    }
}
