// Stand-in for Minecraft's SuspiciousEffectHolder: what a flower puts in suspicious stew, found by the flower's item id.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.SuspiciousStewEffects;

/**
 * The table lacks torchflower, which in the game gives suspicious stew 100 ticks of night vision.
 */
public interface SuspiciousEffectHolder {
    SuspiciousStewEffects getSuspiciousEffects();

    /** The vanilla flowers' stew effects (effect, duration in ticks). */
    Map<String, SuspiciousEffectHolder> FLOWERS = Map.ofEntries(
            flower("dandelion", new SuspiciousStewEffects.Entry(MobEffects.SATURATION, 7)),
            flower("blue_orchid", new SuspiciousStewEffects.Entry(MobEffects.SATURATION, 7)),
            flower("allium", new SuspiciousStewEffects.Entry(MobEffects.FIRE_RESISTANCE, 60)),
            flower("azure_bluet", new SuspiciousStewEffects.Entry(MobEffects.BLINDNESS, 220)),
            flower("red_tulip", new SuspiciousStewEffects.Entry(MobEffects.WEAKNESS, 140)),
            flower("orange_tulip", new SuspiciousStewEffects.Entry(MobEffects.WEAKNESS, 140)),
            flower("white_tulip", new SuspiciousStewEffects.Entry(MobEffects.WEAKNESS, 140)),
            flower("pink_tulip", new SuspiciousStewEffects.Entry(MobEffects.WEAKNESS, 140)),
            flower("oxeye_daisy", new SuspiciousStewEffects.Entry(MobEffects.REGENERATION, 140)),
            flower("cornflower", new SuspiciousStewEffects.Entry(MobEffects.JUMP_BOOST, 100)),
            flower("lily_of_the_valley", new SuspiciousStewEffects.Entry(MobEffects.POISON, 220)),
            flower("wither_rose", new SuspiciousStewEffects.Entry(MobEffects.WITHER, 140)),
            flower("open_eyeblossom", new SuspiciousStewEffects.Entry(MobEffects.BLINDNESS, 220)),
            flower("closed_eyeblossom", new SuspiciousStewEffects.Entry(MobEffects.NAUSEA, 140)));

    /** The holder for a flower's item, or null when the item is not such a flower. */
    static SuspiciousEffectHolder tryGet(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        // Only ids in that table count here; the game's tryGet instead asks whether the item, or
        // the block it places, implements this interface.
        return id == null ? null : FLOWERS.get(id.toString());
    }

    private static Map.Entry<String, SuspiciousEffectHolder> flower(String name, SuspiciousStewEffects.Entry effect) {
        SuspiciousStewEffects effects = new SuspiciousStewEffects(List.of(effect));
        return Map.entry("minecraft:" + name, () -> effects);
    }
}
