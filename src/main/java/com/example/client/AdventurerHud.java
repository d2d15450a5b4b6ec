/*
 * Draws a stats panel in the top-left of the HUD, but only while the player holds amaranth paper
 * in the off-hand, and registers it to render before the vanilla chat element. Each frame, render
 * reads the client-side PlayerData and works in two passes. First it sizes the panel: the width
 * comes from the widest possible agility line, and the height from the fixed rows plus the
 * word-wrapped skill descriptions counted by countSkillLines. Then it draws the border, the level
 * rows, four stat rows with their bonus summaries, and the skill slots. The tier helpers map stat
 * XP to a letter grade, that grade's upper bound, and a numeric index, and the index scales each
 * bonus by the config's stat tuning.
 */
package com.example.client;

import com.example.PlayerData;
import com.example.Skill;
import com.example.config.AdventurerModConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class AdventurerHud {

    // ── Colours ─────────────────────────────────────────────────────────────
    private static final int COL_BORDER_OUTER = 0xFFA0285A;
    /**
     * Colours are 0xAARRGGBB, and the leading FF makes each one fully opaque.
     */
    private static final int COL_BORDER_INNER = 0xFFBD3470;
    private static final int COL_FILL         = 0xFFFFFFFF;
    private static final int COL_DIVIDER      = 0xFFAAAAAA;
    private static final int COL_LABEL        = 0xFF333333;
    private static final int COL_BONUS        = 0xFF006400;
    private static final int COL_BONUS_LGREY  = 0xFF555555;
    private static final int COL_SKILL_TITLE  = 0xFF555555;
    private static final int COL_DESCRIPTION  = 0xFF666666;

    // ── Registration ─────────────────────────────────────────────────────────
    public static void register() {
        // Drawn before the vanilla chat element.
        HudElementRegistry.attachElementBefore(
            VanillaHudElements.CHAT,
            Identifier.fromNamespaceAndPath("adventurermod", "hud"),
            AdventurerHud::render
        );
    }

    // ── Rendering ─────────────────────────────────────────────────────────────
    private static boolean isAmaranthPaper(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matches by registry id rather than by item instance, so only the item registered as
        // adventurermod:amaranth_paper turns the panel on.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("adventurermod") && id.getPath().equals("amaranth_paper");
    }

    private static int rarityHudColor(Skill skill) {
        // The switch expression lists all five rarities and has no default, so adding a rarity
        // constant stops this from compiling until it gets a colour.
        return switch (skill.rarity) {
            case COMMON    -> 0xFF555555;
            case UNCOMMON  -> 0xFF00AA00;
            case RARE      -> 0xFF5555FF;
            case EPIC      -> 0xFFAA00AA;
            case LEGENDARY -> 0xFFFFAA00;
        };
    }

    /**
     * Each check is an inclusive lower bound, tested from the top down, and the first match wins:
     * 500 XP gives J, 501 gives I, 9000 gives A and 9001 gives S. The thresholds here must stay in
     * step with getTierMax and getTierIndex.
     */
    private static String getTier(int xp) {
        if (xp >= 15000) return "SSS";
        if (xp >= 10000) return "SS";
        if (xp >= 9001)  return "S";
        if (xp >= 8001)  return "A";
        if (xp >= 7001)  return "B";
        if (xp >= 6001)  return "C";
        if (xp >= 5001)  return "D";
        if (xp >= 4001)  return "E";
        if (xp >= 3001)  return "F";
        if (xp >= 2001)  return "G";
        if (xp >= 1001)  return "H";
        if (xp >= 501)   return "I";
        return "J";
    }

    /**
     * Returns the number shown after the slash for the band that getTier picks. For example, 3500
     * XP falls in F (3001 and up) and shows 4000. SS and SSS both return 15000, so the bound stops
     * growing at 10000 XP.
     */
    private static int getTierMax(int xp) {
        if (xp >= 15000) return 15000;
        if (xp >= 10000) return 15000;
        if (xp >= 9001)  return 10000;
        if (xp >= 8001)  return 9000;
        if (xp >= 7001)  return 8000;
        if (xp >= 6001)  return 7000;
        if (xp >= 5001)  return 6000;
        if (xp >= 4001)  return 5000;
        if (xp >= 3001)  return 4000;
        if (xp >= 2001)  return 3000;
        if (xp >= 1001)  return 2000;
        if (xp >= 501)   return 1000;
        return 500;
    }

    /**
     * Runs from 0 for J up to 12 for SSS, and this integer multiplies the per-tier tuning in the
     * bonus methods; for example, 4500 XP is E, which gives index 5.
     */
    private static int getTierIndex(int xp) {
        if (xp >= 15000) return 12;
        if (xp >= 10000) return 11;
        if (xp >= 9001)  return 10;
        if (xp >= 8001)  return 9;
        if (xp >= 7001)  return 8;
        if (xp >= 6001)  return 7;
        if (xp >= 5001)  return 6;
        if (xp >= 4001)  return 5;
        if (xp >= 3001)  return 4;
        if (xp >= 2001)  return 3;
        if (xp >= 1001)  return 2;
        if (xp >= 501)   return 1;
        return 0;
    }

    /**
     * Picks one of three formats. Below MAX_STAT it shows the letter tier and its band bound. At
     * or above MAX_STAT with unspent gifts, it shows progress toward the next gift upgrade, which
     * sits one GIFT_UPGRADE_XP_PER_GIFT step above MAX_STAT plus the steps already taken; so with
     * 1 of 3 gifts upgraded, the target is MAX_STAT plus two steps. Otherwise it shows the cap
     * from getStatCap.
     */
    private static String statLine(String name, int xp, PlayerData data, PlayerData.GiftStat stat) {
        int gifts    = data.getGifts(stat);
        int upgraded = data.getUpgradedGiftCount(stat);
        if (xp >= PlayerData.MAX_STAT && gifts > upgraded) {
            int current = PlayerData.MAX_STAT + upgraded * PlayerData.GIFT_UPGRADE_XP_PER_GIFT;
            int next    = current + PlayerData.GIFT_UPGRADE_XP_PER_GIFT;
            return name + " [SSS +" + upgraded + "/" + gifts + "]  " + xp + " / " + next;
        } else if (xp >= PlayerData.MAX_STAT) {
            int cap = data.getStatCap(stat);
            // Adds the "+upgraded/gifts" suffix only when at least one gift exists.
            String g = gifts > 0 ? " +" + upgraded + "/" + gifts : "";
            return name + " [SSS" + g + "]  " + xp + " / " + cap;
        } else {
            return name + " [" + getTier(xp) + "]  " + xp + " / " + getTierMax(xp);
        }
    }

    private static String getStrengthBonuses(PlayerData data) {
        // The effective tier is the XP tier index plus any gift tier bonus. Each value is that
        // tier times the per-tier tuning times the limiter fraction, and percentages are
        // multiplied by 100 for display. For example, with tier 5, limiter 1.0 and a per-tier
        // value of 0.02, the line reads +10.00%.
        int t = getTierIndex(data.strengthXp) + data.getGiftTierBonus(PlayerData.GiftStat.STRENGTH);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.STRENGTH);
        AdventurerModConfig.StatTuning s = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("+%.2f dmg, +%.2f%% dmg, +%.0f%% mining eff",
            t * s.strengthDamageFlatPerTier * limiter,
            t * s.strengthDamagePctPerTier * 100.0 * limiter,
            t * s.strengthMiningPerTier * 100.0 * limiter);
    }

    /** Raw agility bonus string (used for width calc too). */
    private static String getAgilityBonusesRaw(int t, float limiter) {
        // Takes the tier and limiter directly rather than PlayerData, so render can format a
        // worst-case line for sizing without any player state.
        AdventurerModConfig.StatTuning s = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("+%.1f%% spd, +%.0f%% atk spd, +%.0f%% swim, +%.1f safe fall",
            t * s.agilitySpeedPerTier * 100.0 * limiter,
            t * s.agilityAttackSpeedPerTier * 100.0 * limiter,
            t * s.agilitySwimSpeedPerTier * 100.0 * limiter,
            t * s.agilitySafeFallPerTier * limiter);
    }

    private static String getAgilityBonuses(PlayerData data) {
        // Works out the tier and limiter the same way as strength, then delegates so the displayed
        // text matches the sizing text's format exactly.
        int t = getTierIndex(data.agilityXp) + data.getGiftTierBonus(PlayerData.GiftStat.AGILITY);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.AGILITY);
        return getAgilityBonusesRaw(t, limiter);
    }

    private static String getDefenceBonuses(PlayerData data) {
        // Follows the same tier-times-tuning-times-limiter formula as strength, with all three
        // values shown as percentages.
        int t = getTierIndex(data.defenceXp) + data.getGiftTierBonus(PlayerData.GiftStat.DEFENCE);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.DEFENCE);
        AdventurerModConfig.StatTuning s = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("+%.1f%% dmg reduction, +%.1f%% mitigation, +%.1f%% kb resist",
            t * s.defenceDamageReductionPerTier * 100.0 * limiter,
            t * s.defenceMitigationPerTier * 100.0 * limiter,
            t * s.defenceKbResistancePerTier * 100.0 * limiter);
    }

    private static String getMagicBonuses(PlayerData data) {
        // No limiter fraction is applied here. Mana rises by magicManaPerTier per tier, and the
        // regen interval falls by magicManaRegenReductionPerTier per tier; for example, a base of
        // 100 with 10 per tier at tier 3 shows 130 max mana.
        int t = getTierIndex(data.magicXp) + data.getGiftTierBonus(PlayerData.GiftStat.MAGIC);
        AdventurerModConfig.StatTuning s = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("%d max mana, regen 1/%d ticks",
            s.magicBaseMana + t * s.magicManaPerTier,
            s.magicBaseManaRegenInterval - t * s.magicManaRegenReductionPerTier);
    }

    // ── Word-wrap helper ─────────────────────────────────────────────────────
    /** Splits text at word boundaries so each line fits within maxWidth pixels. */
    private static List<String> wrapText(Font font, String text, int maxWidth) {
        // Wraps greedily: a word joins the current line if the joined text fits, and otherwise the
        // line is flushed and the word starts a new one. A single word wider than maxWidth stays
        // whole on its own line, so a line can exceed the width. Empty text yields no lines,
        // because the lone empty word never makes the builder non-empty.
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String test = current.isEmpty() ? word : current + " " + word;
            if (font.width(test) <= maxWidth) {
                current = new StringBuilder(test);
            } else {
                if (!current.isEmpty()) lines.add(current.toString());
                current = new StringBuilder(word);
            }
        }
        if (!current.isEmpty()) lines.add(current.toString());
        return lines;
    }

    // ── Height estimation ─────────────────────────────────────────────────────
    private static int countSkillLines(Font font, Skill skill, int descWidth, int lineH) {
        // An empty slot adds no height here, because render counts the rows for the empty-slot
        // hint separately.
        if (skill == null) return 0;
        List<String> wrapped = wrapText(font, skill.description, descWidth);
        // This count must match the cursor advances in render's skill loop: one lineH after the
        // divider, one after the title, and one per wrapped line.
        return 2 + wrapped.size(); // skill name row + divider + wrapped lines
    }

    // ── Main render ───────────────────────────────────────────────────────────
    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        // Skips the frame when there is no local player, or when the off-hand item is not the
        // amaranth paper.
        if (client.player == null) return;
        if (!isAmaranthPaper(client.player.getOffhandItem())) return;

        PlayerData data = ClientPlayerData.get();

        // The panel origin, padding and row height are in the coordinates set up by
        // HudScaleUtil.push below.
        int x         = 8;
        int y         = 8;
        int padding   = 8;
        int lineH     = 10;

        // ── Compute panel width from widest agility line ───────────────────
        int maxTierIndex = 32;
        // Sizes the panel for tier 32 at a full limiter, well above getTierIndex's maximum of 12,
        // so the width stays fixed as stats change instead of following the current bonus text; 8
        // extra pixels are added as slack.
        String widestAgility = "  " + getAgilityBonusesRaw(maxTierIndex, 1.0F);
        int widestLineWidth = Minecraft.getInstance().font.width(widestAgility) + 8;

        int panelWidth = widestLineWidth + padding * 2;   // padding each side
        // Keeps the panel at least 264 pixels wide, even when the agility line is narrower.
        if (panelWidth < 264) panelWidth = 264;

        // ── Skills — two-pass so height adjusts for word-wrapped descriptions ──
        int descWidth = panelWidth - padding * 2 - 4; // wrap width

        Skill skill1  = data.getSkillTier1();
        Skill skill2  = data.getSkillTier2();
        // The B slots are read only when hasSecondSlot reports them unlocked. An unlocked B slot
        // that is still empty gets a hint in place of a skill.
        Skill skill2B = data.hasSecondSlot(2) ? data.getSkillTier2B() : null;
        Skill skill3  = data.getSkillTier3();
        Skill skill4  = data.getSkillTier4();
        Skill skill4B = data.hasSecondSlot(4) ? data.getSkillTier4B() : null;
        Skill skill5  = data.getSkillTier5();
        boolean showEmptyHint2B = data.hasSecondSlot(2) && skill2B == null;
        boolean showEmptyHint4B = data.hasSecondSlot(4) && skill4B == null;

        // Fixed rows: level, level XP, and a name row plus a bonus row for each of the four stats
        int fixedLines = 10;
        int fixedGaps  = 33;
        // Each empty-slot hint counts 2 rows (label and instruction), and panelHeight adds lineH +
        // 8 more for it. That matches the three lineH advances and the 8-pixel gap drawn in the
        // loop.
        int skillLineCount = countSkillLines(client.font, skill1,  descWidth, lineH)
            + countSkillLines(client.font, skill2,  descWidth, lineH)
            + countSkillLines(client.font, skill2B, descWidth, lineH) + (showEmptyHint2B ? 2 : 0)
            + countSkillLines(client.font, skill3,  descWidth, lineH)
            + countSkillLines(client.font, skill4,  descWidth, lineH)
            + countSkillLines(client.font, skill4B, descWidth, lineH) + (showEmptyHint4B ? 2 : 0)
            + countSkillLines(client.font, skill5,  descWidth, lineH);

        // With no skills and no hints, this gives 8 + 10*10 + 33 + 0 + 8 + 4 = 153 pixels.
        int panelHeight = padding + fixedLines * lineH + fixedGaps + skillLineCount * lineH + padding + 4
            + (showEmptyHint2B ? lineH + 8 : 0) + (showEmptyHint4B ? lineH + 8 : 0);

        // ── Draw ──────────────────────────────────────────────────────────
        com.example.client.HudScaleUtil.push(graphics, client);

        // Three nested fills leave a 1-pixel outer border, a 2-pixel inner border (insets 1 to 3),
        // and a white body.
        graphics.fill(x, y, x + panelWidth, y + panelHeight, COL_BORDER_OUTER);
        graphics.fill(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, COL_BORDER_INNER);
        graphics.fill(x + 3, y + 3, x + panelWidth - 3, y + panelHeight - 3, COL_FILL);

        // cy is the running baseline cursor, and each drawn row advances it.
        int cy = y + padding;

        graphics.text(client.font, "Adventurer Level: " + data.level, x + padding, cy, 0xFFB8860B, false);
        cy += lineH + 2;
        // Below MAX_LEVEL the target is the start XP of the next level. At MAX_LEVEL it reuses the
        // MAX_LEVEL entry, so the denominator stops advancing.
        int nextLevelStartXp = data.level < PlayerData.MAX_LEVEL
            ? com.example.PlayerData.LEVEL_XP_REQUIREMENTS[data.level + 1]
            : com.example.PlayerData.LEVEL_XP_REQUIREMENTS[PlayerData.MAX_LEVEL];
        graphics.text(client.font, "Level XP: " + (data.levelXp) + " / " + (nextLevelStartXp), x + padding, cy, COL_BONUS, false);
        cy += lineH + 10;

        // Each stat draws a coloured name row, then a two-space-indented bonus row, then an
        // 8-pixel gap.
        graphics.text(client.font, statLine("Strength", data.strengthXp, data, PlayerData.GiftStat.STRENGTH), x + padding, cy, 0xFF8B0000, false);
        cy += lineH;
        graphics.text(client.font, "  " + getStrengthBonuses(data), x + padding, cy, COL_LABEL, false);
        cy += lineH + 8;

        graphics.text(client.font, statLine("Agility", data.agilityXp, data, PlayerData.GiftStat.AGILITY), x + padding, cy, 0xFF006666, false);
        cy += lineH;
        graphics.text(client.font, "  " + getAgilityBonuses(data), x + padding, cy, COL_LABEL, false);
        cy += lineH + 8;

        graphics.text(client.font, statLine("Defence", data.defenceXp, data, PlayerData.GiftStat.DEFENCE), x + padding, cy, 0xFF004400, false);
        cy += lineH;
        graphics.text(client.font, "  " + getDefenceBonuses(data), x + padding, cy, COL_LABEL, false);
        cy += lineH + 8;

        graphics.text(client.font, statLine("Magic", data.magicXp, data, PlayerData.GiftStat.MAGIC), x + padding, cy, 0xFF4B0082, false);
        cy += lineH;
        graphics.text(client.font, "  " + getMagicBonuses(data), x + padding, cy, COL_LABEL, false);
        cy += lineH + 8;

        // ── Skill entries ─────────────────────────────────────────────────
        String[] tierLabels = {"Tier 1 Skill", "Tier 2 Spell (A)", "Tier 2 Spell (B)", "Tier 3 Skill",
                                "Tier 4 Spell (A)", "Tier 4 Spell (B)", "Tier 5 Skill"};
        // tierLabels, skills and showEmptyHint are parallel arrays read by the same index, so
        // their order must match.
        Skill[]   skills    = {skill1, skill2, skill2B, skill3, skill4, skill4B, skill5};
        boolean[] showEmptyHint = {false, false, showEmptyHint2B, false, false, showEmptyHint4B, false};

        for (int i = 0; i < skills.length; i++) {
            Skill skill = skills[i];
            // A null slot draws nothing unless it is an unlocked but empty B slot, which gets a
            // divider, an "Empty" label and an instruction row.
            if (skill == null) {
                if (showEmptyHint[i]) {
                    // The divider is a 1-pixel line drawn 2 pixels below the cursor, inside the
                    // row that the next advance skips.
                    graphics.fill(x + padding, cy + 2, x + panelWidth - padding, cy + 3, COL_DIVIDER);
                    cy += lineH;
                    graphics.text(client.font, tierLabels[i] + ": Empty", x + padding, cy, COL_BONUS_LGREY, false);
                    cy += lineH;
                    graphics.text(client.font, "  Roll a grimoire in your off-hand to fill this slot.", x + padding + 4, cy, COL_DESCRIPTION, false);
                    cy += lineH + 8;
                }
                continue;
            }
            graphics.fill(x + padding, cy + 2, x + panelWidth - padding, cy + 3, COL_DIVIDER);
            cy += lineH;
            String tierPrefix = tierLabels[i] + ": ";
            graphics.text(client.font, tierPrefix, x + padding, cy, COL_SKILL_TITLE, false);
            // Each segment is placed after the measured width of the one before it, so the label,
            // rarity-coloured name and rarity suffix read as a single line in three colours.
            int nameX = x + padding + client.font.width(tierPrefix);
            graphics.text(client.font, skill.displayName, nameX, cy, rarityHudColor(skill), false);
            int rarityX = nameX + client.font.width(skill.displayName);
            graphics.text(client.font, " (" + skill.rarity.displayName + ")", rarityX, cy, 0xFF777777, false);
            cy += lineH;
            // Word-wrap the description so long text doesn't overflow the panel
            for (String line : wrapText(client.font, skill.description, descWidth)) {
                graphics.text(client.font, line, x + padding + 4, cy, COL_DESCRIPTION, false);
                cy += lineH;
            }
        }

        // Both early returns come before push, so every push is matched by this pop.
        com.example.client.HudScaleUtil.pop(graphics);
    }
}
