/*
 * Holds one pot's contents as mutable fields that code in the same package reads and writes
 * directly, and turns them into a `SoupContents` when cooked. The codec round-trips every field;
 * the finished soup is an optional field, so an uncooked pot saves without it. The preview and the
 * cooked soup both take their color from `brothColor`, so a pot keeps the color it showed before
 * cooking.
 */
package com.example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.block.SuspiciousEffectHolder;

/**
 * One soup cauldron's pot: the food ingredients and flowers put in, whether a booster
 * (Redstone or Nether Wart) doubles the flowers' effect durations, whether the broth was mixed
 * and how long it has simmered, and the finished soup once cooked.
 */
public class SoupCauldronState {
    public static final int MAX_INGREDIENTS = 4;
    public static final int MAX_FLOWERS = 3;
    private static final int BROTH_COLOR = 0xB5763C;
    /**
     * Item lists are saved by registry name, so an ingredient is stored as its item id, not as a
     * stack.
     */
    private static final Codec<List<Holder<Item>>> ITEMS = BuiltInRegistries.ITEM.holderByNameCodec().listOf();

    /**
     * A null soup becomes an absent "soup" field on save, and an absent field decodes back to null
     * through Optional.
     */
    public static final Codec<SoupCauldronState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEMS.fieldOf("ingredients").forGetter(s -> s.ingredients),
            ITEMS.fieldOf("flowers").forGetter(s -> s.flowers),
            Codec.BOOL.fieldOf("boosted").forGetter(s -> s.boosted),
            Codec.BOOL.fieldOf("mixed").forGetter(s -> s.mixed),
            Codec.INT.fieldOf("cook_ticks").forGetter(s -> s.cookTicks),
            SoupContents.CODEC.optionalFieldOf("soup").forGetter(s -> Optional.ofNullable(s.soup))
    ).apply(i, SoupCauldronState::new));

    final List<Holder<Item>> ingredients;
    final List<Holder<Item>> flowers;
    boolean boosted;
    boolean mixed;
    int cookTicks;
    /** The cooked soup every bowl gets; null until cooking is done. */
    SoupContents soup;

    /**
     * An empty pot: no ingredients or flowers, not boosted, not mixed, and not cooked.
     */
    SoupCauldronState() {
        this(List.of(), List.of(), false, false, 0, Optional.empty());
    }

    private SoupCauldronState(List<Holder<Item>> ingredients, List<Holder<Item>> flowers, boolean boosted,
                              boolean mixed, int cookTicks, Optional<SoupContents> soup) {
        // Both lists are copied into ArrayLists so they can be added to later, whatever list was
        // passed in; `List.of()` from the empty constructor is immutable.
        this.ingredients = new ArrayList<>(ingredients);
        this.flowers = new ArrayList<>(flowers);
        this.boosted = boosted;
        this.mixed = mixed;
        this.cookTicks = cookTicks;
        // Null means the pot has not finished cooking.
        this.soup = soup.orElse(null);
    }

    /** A pot with anything in it shows a tinted broth. */
    public boolean isActiveForRendering() {
        return !ingredients.isEmpty() || !flowers.isEmpty();
    }

    /** Broth color, or -1 for plain water. */
    public int getPreviewColor() {
        // Once cooked, the stored soup color wins over the live broth color.
        if (soup != null) return soup.color();
        return isActiveForRendering() ? brothColor() : -1;
    }

    boolean isReady() {
        return soup != null;
    }

    /** Plain broth, blended half and half with the average color of the flowers' effects. */
    private int brothColor() {
        // Each effect counts once, so a flower with two effects weighs twice in the average. For
        // example, a single red effect 0xFF0000 gives r=(255+181)/2=218, g=(0+118)/2=59,
        // b=(0+60)/2=30.
        int r = 0, g = 0, b = 0, n = 0;
        for (Holder<Item> flower : flowers) {
            for (SuspiciousStewEffects.Entry entry : flowerEffects(flower)) {
                int c = entry.effect().value().getColor();
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                n++;
            }
        }
        // No flowers, or no flower effects at all: plain broth, which also avoids dividing by
        // zero.
        if (n == 0) return BROTH_COLOR;
        r = (r / n + ((BROTH_COLOR >> 16) & 0xFF)) / 2;
        g = (g / n + ((BROTH_COLOR >> 8) & 0xFF)) / 2;
        b = (b / n + (BROTH_COLOR & 0xFF)) / 2;
        return (r << 16) | (g << 8) | b;
    }

    private static List<SuspiciousStewEffects.Entry> flowerEffects(Holder<Item> flower) {
        // Items that are not suspicious-effect holders give null here and contribute no effects.
        SuspiciousEffectHolder holder = SuspiciousEffectHolder.tryGet(flower.value());
        return holder == null ? List.of() : holder.getSuspiciousEffects().effects();
    }

    /** Cooks the pot: food value from the ingredients, effects from the flowers and ingredients. */
    SoupContents cook(RandomSource random) {
        // Food values add up over all ingredients. Non-food ingredients add nothing to them but
        // are still passed on as stacks for the effect roll.
        int nutrition = 0;
        float saturation = 0f;
        List<ItemStack> stacks = new ArrayList<>();
        for (Holder<Item> ingredient : ingredients) {
            FoodProperties food = ingredient.value().components().get(DataComponents.FOOD);
            if (food != null) {
                nutrition += food.nutrition();
                saturation += food.saturation();
            }
            stacks.add(new ItemStack(ingredient));
        }
        List<SoupContents.Effect> effects = new ArrayList<>();
        // A booster doubles only the flower effect durations; those effects always get amplifier 0
        // and are not hidden.
        int durationFactor = boosted ? 2 : 1;
        for (Holder<Item> flower : flowers) {
            for (SuspiciousStewEffects.Entry entry : flowerEffects(flower)) {
                effects.add(new SoupContents.Effect(entry.effect(), entry.duration() * durationFactor, 0, false));
            }
        }
        // The rolled ingredient effects are appended after the flower effects, using the level's
        // random source passed in.
        for (MobEffectInstance instance : FoodEffectUtil.rollEffects(stacks, random)) {
            effects.add(SoupContents.Effect.of(instance));
        }
        // Nutrition is 2 plus 3/4 of the sum, capped at 20, and saturation is 1 plus 3/4 of the
        // sum. For a nutrition sum of 10 and a saturation sum of 6, that gives 2+round(7.5)=10 and
        // 1+4.5=5.5. A nutrition sum of 30 gives 2+23=25, capped to 20.
        return new SoupContents(Math.min(20, 2 + Math.round(nutrition * 0.75f)), 1.0f + saturation * 0.75f,
                effects, brothColor());
    }
}
