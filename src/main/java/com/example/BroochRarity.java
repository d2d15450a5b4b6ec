package com.example;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum BroochRarity implements StringRepresentable {
    // attributeCount: 1=common, 2=uncommon, 3=rare, 4=epic, 5=legendary
    // dropWeight: 55+23+15+6+1=100 (common→legendary, % chance)
    // affixValue: 0.2%, 1%, 3%, 7%, 15%
    // levelCutoff: mobLevel < cutoff required (COMMON: <4, UNCOMMON: <7, RARE: <11, EPIC/LEGENDARY: no cap)
    COMMON   (1, 55,  ChatFormatting.WHITE,        0xFFFFFF, 0.002f, 4),
    UNCOMMON (2, 23,  ChatFormatting.GREEN,        0x55FF55, 0.01f,  7),
    RARE     (3, 15,  ChatFormatting.BLUE,         0x5555FF, 0.03f,  11),
    /**
     * Integer.MAX_VALUE means every int level is below the cutoff, so EPIC and LEGENDARY have no
     * level cap.
     */
    EPIC     (4, 6,   ChatFormatting.DARK_PURPLE,  0xAA00AA, 0.07f,  Integer.MAX_VALUE),
    LEGENDARY(5, 1,   ChatFormatting.YELLOW,       0xFFFF55, 0.15f,  Integer.MAX_VALUE);

    private final int attributeCount;
    private final int dropWeight;
    private final ChatFormatting color;
    private final int tintColor;
    private final float affixValue;
    private final int levelCutoff; // rolls for this rarity only allowed when mobLevel < levelCutoff

    BroochRarity(int attrCount, int dropWeight, ChatFormatting color, int tintColor, float affixValue, int levelCutoff) {
        this.attributeCount = attrCount;
        this.dropWeight = dropWeight;
        this.color = color;
        this.tintColor = tintColor;
        this.affixValue = affixValue;
        this.levelCutoff = levelCutoff;
    }

    public int attributeCount() { return attributeCount; }

    public ChatFormatting color() { return color; }

    public int tintColor() { return tintColor; }

    public float affixValue() { return affixValue; }

    /** Returns true if this rarity is eligible at the given mob level. */
    public boolean isEligibleForLevel(int mobLevel) { return mobLevel < levelCutoff; }

    public static final Codec<BroochRarity> CODEC = StringRepresentable.fromEnum(BroochRarity::values);
    /**
     * The network id is the ordinal, so the constant order must match on both ends.
     */
    public static final StreamCodec<ByteBuf, BroochRarity> STREAM_CODEC =
            ByteBufCodecs.idMapper(id -> BroochRarity.values()[id], Enum::ordinal);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * This must equal the sum of the drop weights (55+23+15+6+1=100). A larger sum makes the last
     * tiers unreachable; a smaller one sends the remainder to LEGENDARY.
     */
    private static final int TOTAL_DROP_WEIGHT = 100;

    /**
     * Roll a random rarity tier based on drop weights. Uniform roll against weight ranges.
     * Does NOT account for level caps; use {@link #rollRarity(RandomSource, int)} for that.
     */
    public static BroochRarity rollRarity(RandomSource random) {
        // Rolls 0–54 give COMMON, 55–77 UNCOMMON, 78–92 RARE, 93–98 EPIC and 99 LEGENDARY.
        int roll = random.nextInt(TOTAL_DROP_WEIGHT);
        int cumulative = 0;
        for (BroochRarity rarity : values()) {
            cumulative += rarity.dropWeight;
            if (roll < cumulative) {
                return rarity;
            }
        }
        // Reached only if the weights sum to less than TOTAL_DROP_WEIGHT.
        return LEGENDARY;
    }

    /**
     * Roll an eligible rarity at the given mob level, weighted by the drop weights
     * of the rarities eligible at that level.
     * <ul>
     *   <li>Level 0–3: all rarities eligible</li>
     *   <li>Level 4–6: UNCOMMON and above eligible</li>
     *   <li>Level 7–10: RARE and above eligible</li>
     *   <li>Level 11+: only EPIC and LEGENDARY eligible</li>
     * </ul>
     */
    public static BroochRarity rollRarity(RandomSource random, int mobLevel) {
        // Example at level 7: RARE+EPIC+LEGENDARY = 22, so RARE is 15/22, EPIC 6/22 and LEGENDARY
        // 1/22. At level 11+ the total is 7. Negative levels make every tier eligible.
        int totalWeight = 0;
        for (BroochRarity rarity : values()) {
            if (rarity.isEligibleForLevel(mobLevel)) totalWeight += rarity.dropWeight;
        }
        // With the current cutoffs EPIC and LEGENDARY are always eligible, so this is reached only
        // if the cutoffs change.
        if (totalWeight <= 0) return LEGENDARY; // fallback when no rarity is eligible at this level
        int roll = random.nextInt(totalWeight);
        int cumulative = 0;
        for (BroochRarity rarity : values()) {
            if (rarity.isEligibleForLevel(mobLevel)) {
                cumulative += rarity.dropWeight;
                if (roll < cumulative) return rarity;
            }
        }
        return LEGENDARY;
    }
}
