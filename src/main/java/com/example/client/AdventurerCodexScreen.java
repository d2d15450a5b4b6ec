/*
 * Draws a full-screen codex that does not pause the game. It has three pages (character overview,
 * weapon mastery, quests) and two overlays (stat totals and a skill catalogue), and it turns mouse
 * input into local state changes and network packets. Each frame, extractRenderState reads
 * ClientPlayerData and ClientMasteryState, draws the active page, and rebuilds the hit-box arrays
 * and maps that the mouse handlers read on the next click, scroll or drag. Clicks go by priority:
 * an open overlay takes every click, then page tabs, the gift popup, the skill-switch strip, skill
 * rows, stat blocks and limiter sliders. Gift, equip and limiter choices go out as
 * ApplyGiftPacket, EquipSkillPacket and LimiterPacket, and only the limiter value is also written
 * into the local data at once.
 */
package com.example.client;

import com.example.BroochAffixType;
import com.example.BroochEffectHandler;
import com.example.LevelBonusApplier;
import com.example.ModItems;
import com.example.PlayerData;
import com.example.Skill;
import com.example.StatApplier;
import com.example.WeaponMasteryType;
import com.example.config.AdventurerModConfig;
import com.example.network.ApplyGiftPacket;
import com.example.network.EquipSkillPacket;
import com.example.network.LimiterPacket;
import com.example.quest.ActiveQuest;
import com.example.quest.QuestObjective;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * All UI state lives in instance fields for as long as the screen is open. Every bounds field is
 * an {x, y, width, height} int array. The array is null, or missing from its map, when the
 * matching control was not drawn in the last frame, so contains() reports no hit for it.
 */
public class AdventurerCodexScreen extends Screen {

    /**
     * Colours are packed ARGB ints, the form that graphics.fill and graphics.text take. Constants
     * whose top byte is below FF are translucent and blend over whatever was drawn under them,
     * such as the page gradient.
     */
    private static final int COLOR_BORDER_OUTER = 0xFF6B4A1E;
    private static final int COLOR_BORDER_INNER = 0xFFC9A227;
    private static final int COLOR_PAGE_TOP = 0xFF2A1F3D;
    private static final int COLOR_PAGE_BOTTOM = 0xFF181026;
    private static final int COLOR_HEADER_DIVIDER = 0x88C9A227;
    private static final int COLOR_SECTION_DIVIDER = 0x66C9A227;
    private static final int COLOR_NAME = 0xFFF4D06F;
    private static final int COLOR_LEVEL = 0xFFFFDE7A;
    private static final int COLOR_LEVEL_XP = 0xFFC9A227;
    private static final int COLOR_LEVEL_BONUS = 0xFFD8CFEA;
    private static final int COLOR_SECTION_HEADER = 0xFFF4E9C4;
    private static final int COLOR_STRENGTH = 0xFFFF6B6B;
    private static final int COLOR_AGILITY = 0xFF4DE0C7;
    private static final int COLOR_DEFENCE = 0xFF6BDD6B;
    private static final int COLOR_MAGIC = 0xFFB68CFF;
    private static final int COLOR_STAT_BONUS_TEXT = 0xFFB9B2C9;

    /**
     * Colour for a star that stands for an applied gift that is not upgraded. In renderGiftStars
     * the upgraded colour wins first, then this one, then the empty colour.
     */
    private static final int COLOR_GIFT_STAR_FILLED = 0xFFFFDE7A;

    /**
     * Colour for star slots not yet used. They only show while the player still has unspent gift
     * points.
     */
    private static final int COLOR_GIFT_STAR_EMPTY = 0xFF4A4460;

    /**
     * Colour for the first upgradedGifts stars. It takes priority over the filled colour for those
     * indices.
     */
    private static final int COLOR_GIFT_STAR_UPGRADED = 0xFFE0473C;

    /**
     * The popup's dim layer covers the whole screen, not just the panel. Its size constants centre
     * the box on the screen in renderGiftConfirmPopup.
     */
    private static final int COLOR_POPUP_DIM = 0xCC0A0712;
    private static final int COLOR_POPUP_BORDER = 0xFFC9A227;
    private static final int COLOR_POPUP_BG_TOP = 0xFF2E2247;
    private static final int COLOR_POPUP_BG_BOTTOM = 0xFF1A1128;
    private static final int COLOR_POPUP_TEXT = 0xFFF4E9C4;
    private static final int COLOR_POPUP_CONFIRM_BG = 0xFF3E7A3E;
    private static final int COLOR_POPUP_CONFIRM_BG_HOVER = 0xFF4F9E4F;
    private static final int COLOR_POPUP_CONFIRM_TEXT = 0xFFE9FFE9;
    private static final int COLOR_POPUP_CANCEL_BG = 0xFF7A3E3E;
    private static final int COLOR_POPUP_CANCEL_BG_HOVER = 0xFF9E4F4F;
    private static final int COLOR_POPUP_CANCEL_TEXT = 0xFFFFE9E9;
    /**
     * With these sizes the two 80-px buttons and the 16-px gap take 176 of the 220 px. That leaves
     * 22 px on each side, and the buttons sit 12 px above the box bottom.
     */
    private static final int POPUP_WIDTH = 220;
    private static final int POPUP_HEIGHT = 90;
    private static final int POPUP_BUTTON_WIDTH = 80;
    private static final int POPUP_BUTTON_HEIGHT = 20;

    private static final int COLOR_BAR_BG = 0x552A1F3D;
    private static final int COLOR_BAR_LEVEL = 0xFFFFDE7A;
    private static final int COLOR_BAR_TEXT = 0xFFF4E9C4;

    private static final int COLOR_SKILL_TIER_LABEL = 0xFFA79CC2;
    private static final int COLOR_SKILL_DESC = 0xFFC7C0D8;
    private static final int COLOR_SWITCH_COOLDOWN = 0xFFFF5555;

    /**
     * Cooldown lengths in seconds for switching the skill in a slot.
     * getSwitchCooldownRemainingMillis multiplies by 1000L, so the long maths cannot overflow.
     * Tiers 2 and 4 use the spell value and every other tier uses the skill value.
     */
    private static final int SPELL_SWITCH_COOLDOWN_SECONDS = 120;
    private static final int SKILL_SWITCH_COOLDOWN_SECONDS = 1200;

    private static final int COLOR_TAB_BORDER = 0xFFC9A227;
    private static final int COLOR_TAB_BG_TOP = 0xFF241A38;
    private static final int COLOR_TAB_BG_BOTTOM = 0xFF140D20;
    private static final int COLOR_TAB_HEADER_TEXT = 0xFFF4E9C4;
    private static final int COLOR_TAB_COUNT_TEXT = 0xFFC9A227;
    private static final int COLOR_TAB_CLOSE_TEXT = 0xFFD8807A;
    private static final int COLOR_TAB_LOCKED_BG = 0x442A1F3D;
    private static final int COLOR_TAB_LOCKED_TEXT = 0xFF5A5468;
    private static final int COLOR_TAB_UNLOCKED_BG = 0x33C9A227;
    private static final int COLOR_TAB_SELECTED_BG = 0x66C9A227;
    private static final int COLOR_TAB_SELECTED_TEXT = 0xFFF4E9C4;
    private static final int COLOR_TAB_SCROLLBAR_TRACK = 0x552A1F3D;
    private static final int COLOR_TAB_SCROLLBAR_THUMB = 0xFFC9A227;

    /**
     * Layout of the skill-switch strip anchored to the bottom of the panel. Each entry takes
     * TAB_ENTRY_WIDTH + TAB_ENTRY_GAP = 94 px of scroll width, except the last, which takes no
     * gap.
     */
    private static final int TAB_HEIGHT = 74;
    private static final int TAB_HEADER_H = 16;
    private static final int TAB_ENTRY_WIDTH = 88;
    private static final int TAB_ENTRY_HEIGHT = 34;
    private static final int TAB_ENTRY_GAP = 6;
    private static final int TAB_SIDE_INSET = 8;
    private static final int TAB_SCROLLBAR_GAP = 6;
    private static final int TAB_SCROLLBAR_HEIGHT = 5;

    /**
     * Page ids. They are the keys of pageTabBounds and the values activePage can hold.
     * extractRenderState treats any value other than MASTERY or QUESTS as the main page.
     */
    private static final int PAGE_MAIN    = 0;
    private static final int PAGE_MASTERY = 1;
    private static final int PAGE_QUESTS  = 2;
    /**
     * Page tabs are 24-px squares, 4 px apart. renderPageTabs and the totals and grimoire buttons
     * all step by 28 px from panelX + 10.
     */
    private static final int PAGE_TAB_SIZE = 24;
    private static final int PAGE_TAB_GAP  = 4;

    private static final int PAGE_TAB_ICON_INSET = 4;
    private static final int COLOR_PAGE_TAB_BORDER         = 0xFFC9A227;
    private static final int COLOR_PAGE_TAB_BG             = 0xFF241A38;
    private static final int COLOR_PAGE_TAB_BG_HOVER       = 0xFF33254D;
    private static final int COLOR_PAGE_TAB_SELECTED_BG    = 0x66C9A227;

    /**
     * Kept across frames while this screen instance lives. A new screen starts on the main page
     * because the field starts at PAGE_MAIN.
     */
    private int activePage = PAGE_MAIN;
    /**
     * Rebuilt by renderPageTabs every frame. mouseClicked walks it to change page.
     */
    private final Map<Integer, int[]> pageTabBounds = new HashMap<>();

    /**
     * The icon stacks are static, so every screen instance shares them. The code here only passes
     * them to graphics.item for drawing.
     */
    private static final ItemStack PAGE_TAB_ICON_MAIN    = new ItemStack(ModItems.AMARANTH_PAPER);
    private static final ItemStack PAGE_TAB_ICON_MASTERY = new ItemStack(Items.IRON_SWORD);

    private static final ItemStack PAGE_TAB_ICON_QUESTS  = new ItemStack(Items.DYED_BUNDLE.pick(DyeColor.GREEN));
    private static final ItemStack PAGE_TAB_ICON_TOTALS   = new ItemStack(Items.NETHER_STAR);
    private static final ItemStack PAGE_TAB_ICON_GRIMOIRE = new ItemStack(ModItems.FIRST_GRIMOIRE);

    private static final int COLOR_QUEST_CARD_BG = 0x33241A38;
    private static final int COLOR_QUEST_CARD_BORDER = 0x22C9A227;
    private static final int COLOR_QUEST_TITLE_STORY = 0xFF6BDD6B;
    private static final int COLOR_QUEST_TITLE_RANDOM = 0xFFC9A227;
    private static final int COLOR_QUEST_TITLE_PURPLE = 0xFFB68CFF;
    private static final int COLOR_QUEST_TYPE_LABEL = 0xFFA79CC2;
    private static final int COLOR_QUEST_PROGRESS = 0xFFC7C0D8;
    private static final int COLOR_QUEST_READY = 0xFFFFDE7A;
    private static final int COLOR_QUEST_STATUS_ALIVE = 0xFF6BDD6B;
    private static final int COLOR_QUEST_STATUS_SEARCHING = 0xFFFFA500;
    private static final int COLOR_QUEST_STATUS_LOST = 0xFFD8807A;
    private static final int COLOR_QUEST_LOCATION = 0xFFB9B2C9;
    private static final int COLOR_QUEST_EMPTY_TEXT = 0xFFB9B2C9;
    /**
     * Quest list layout. QUEST_SCROLLBAR_WIDTH and QUEST_SCROLLBAR_GAP are also reused by the
     * totals and grimoire overlays, so changing them moves all three scrollbars.
     */
    private static final int QUEST_LIST_SIDE_INSET = 4;
    private static final int QUEST_CARD_PADDING = 5;
    private static final int QUEST_CARD_TEXT_INSET = 10;
    private static final int QUEST_CARD_ACCENT_W = 3;
    private static final int QUEST_CARD_GAP = 6;
    private static final int QUEST_SCROLLBAR_WIDTH = 5;
    private static final int QUEST_SCROLLBAR_GAP = 6;

    private static final int COLOR_TOTALS_DIM = 0xCC0A0712;
    private static final int COLOR_TOTALS_BORDER = 0xFFC9A227;
    private static final int COLOR_TOTALS_BG_TOP = 0xFF241A38;
    private static final int COLOR_TOTALS_BG_BOTTOM = 0xFF140D20;
    private static final int COLOR_TOTALS_HEADER = 0xFFF4D06F;
    private static final int COLOR_TOTALS_SUBHEADER = 0xFFB9B2C9;
    private static final int COLOR_TOTALS_VALUE = 0xFFD8CFEA;
    private static final int COLOR_TOTALS_EXPLAIN = 0xFF9C93B5;
    private static final int COLOR_TOTALS_CLOSE_BG = 0x33C9A227;
    private static final int COLOR_TOTALS_CLOSE_BG_HOVER = 0x66C9A227;
    private static final int COLOR_TOTALS_CLOSE_TEXT = 0xFFD8807A;

    /**
     * Pixel offset of the quest list. mouseClicked, mouseDragged and mouseScrolled may set it, and
     * renderQuestsPage clamps it again to [0, questMaxScroll] before use. The list can shrink
     * between frames, so a stale offset is pulled back rather than scrolling past the end.
     */
    private int questScrollY = 0;
    private int questMaxScroll = 0;
    private int[] questListBounds = null;
    private int[] questScrollBarBounds = null;
    /**
     * True from a press on the quest scrollbar until the left button is released. While it is set,
     * mouseDragged maps the pointer's Y straight to questScrollY.
     */
    private boolean draggingQuestScrollBar = false;

    private static final int COLOR_MASTERY_LABEL = 0xFFFFA500;
    private static final int COLOR_MASTERY_LEVEL = 0xFFFFDE7A;
    private static final int COLOR_MASTERY_BAR_BG = 0x552A1F3D;
    private static final int COLOR_MASTERY_BAR_TEXT = 0xFFF4E9C4;
    private static final int COLOR_MASTERY_BUFF_TEXT = 0xFFB9B2C9;
    private static final int COLOR_MASTERY_LOCKED_HINT = 0xFF6E6684;

    private static final float CLICK_SOUND_VOLUME = 0.35f;

    /**
     * Holds a tier-slot key from tierSlotKey, or 0 when no switch strip is open. Real rows use
     * tiers 1 to 5, so no open strip can produce key 0.
     */
    private int openTierTab = 0;

    /**
     * Recovers the tier from a tier-slot key: 14 % 10 = 4. This only round-trips while tiers stay
     * below 10.
     */
    private static int tierOf(int tierSlotKey) {
        return tierSlotKey % 10;
    }

    /**
     * Any key of 10 or more counts as slot 1, so only slots 0 and 1 can be stored: 14 gives 1 and
     * 4 gives 0.
     */
    private static int slotOf(int tierSlotKey) {
        return tierSlotKey >= 10 ? 1 : 0;
    }

    /**
     * Packs tier and slot into one int: tier 4, slot 1 gives 14; tier 2, slot 0 gives 2. tierOf
     * and slotOf undo this.
     */
    private static int tierSlotKey(int tier, int slot) {
        return tier + slot * 10;
    }

    /**
     * Horizontal pixel offset of the open switch strip. renderTierTab clamps it to [0,
     * tabMaxScroll], and both opening and closing the strip reset it to 0.
     */
    private int tabScrollX = 0;

    /**
     * Maps tier-slot keys to the clickable label line of each skill row. It is cleared and
     * refilled by renderSkillsColumn. tierForBounds finds keys by array identity, so the stored
     * arrays must not be swapped for copies.
     */
    private final Map<Integer, int[]> tierRowBounds = new HashMap<>();

    /**
     * The whole strip panel. Clicks inside it that hit nothing are still consumed, and the mouse
     * wheel over it scrolls the strip sideways.
     */
    private int[] tabFrameBounds = null;

    /**
     * Padded box around the close glyph, and the largest offset the strip can scroll, which is 0
     * when every entry fits.
     */
    private int[] tabCloseBounds = null;
    private int tabMaxScroll = 0;

    /**
     * One entry per skill in the tier, scrolled-out ones included. Each keeps its unclipped X, so
     * hit tests use where the entry would be.
     */
    private final List<TabEntry> tabEntryBounds = new ArrayList<>();

    private int[] tabScrollBarBounds = null;
    private boolean draggingTabScrollBar = false;

    /**
     * Hit-test record for a strip entry. unlocked and equippedOtherSlot decide whether a click
     * sends an equip packet.
     */
    private record TabEntry(int x, int y, int w, int h, Skill skill, boolean unlocked, boolean equippedOtherSlot) {}

    /**
     * One candidate row in the skills column. When skill is null, showEmptyHint decides whether an
     * "Empty" row is drawn or the row is skipped.
     */
    private record SkillRow(int tier, int slot, String label, Skill skill, boolean showEmptyHint) {}

    /**
     * Holds only the stats that can take a gift right now. renderStatBlock adds an entry only when
     * points remain and canApplyGift allows it, so clicking other stats does nothing.
     */
    private final Map<PlayerData.GiftStat, int[]> statBlockBounds = new HashMap<>();

    /**
     * Slider hit boxes, rebuilt each frame. draggingLimiter names the slider under a held left
     * button and is null otherwise.
     */
    private final Map<PlayerData.LimiterStat, int[]> limiterSliderBounds = new HashMap<>();
    private PlayerData.LimiterStat draggingLimiter = null;

    /**
     * Non-null exactly while the gift confirm popup is showing. The two button bounds are rebuilt
     * each frame that the popup is drawn and nulled otherwise.
     */
    private PlayerData.GiftStat pendingGiftStat = null;
    private int[] giftConfirmBounds = null;
    private int[] giftCancelBounds = null;

    /**
     * State of the totals overlay. It is opened and closed only through the totals button and its
     * own close box. Scrolling works the same way as the quest list.
     */
    private boolean totalsOverlayOpen = false;
    private int[] totalsButtonBounds = null;

    private int[] totalsCloseBounds = null;
    private int totalsScrollY = 0;
    private int totalsMaxScroll = 0;
    private int[] totalsListBounds = null;
    private int[] totalsScrollBarBounds = null;
    private boolean draggingTotalsScrollBar = false;

    /**
     * State of the grimoire overlay. openGrimoireTiers keeps which tiers are expanded for the life
     * of the screen, while grimoireTierHeaderBounds is cleared and rebuilt every frame.
     */
    private boolean grimoireOverlayOpen = false;
    private int[] grimoireButtonBounds = null;
    private int[] grimoireCloseBounds = null;
    private int grimoireScrollY = 0;
    private int grimoireMaxScroll = 0;
    private int[] grimoireListBounds = null;
    private int[] grimoireScrollBarBounds = null;
    private boolean draggingGrimoireScrollBar = false;
    private final Set<Integer> openGrimoireTiers = new HashSet<>();
    private final Map<Integer, int[]> grimoireTierHeaderBounds = new HashMap<>();

    /**
     * A row in the grimoire list. A non-null headerTier marks a clickable tier header. A
     * non-header with a null description is a locked skill, which gets the locked background and
     * no description lines.
     */
    private record GrimoireEntry(String headerText, int headerColor, int indent, Integer headerTier, String description) {}

    /**
     * Index 0 is left blank so a tier number from 1 to 5 indexes the label directly.
     */
    private static final String[] GRIMOIRE_TIER_LABELS = {
            "",
            "Tier 1 Skills", "Tier 2 Spells", "Tier 3 Skills", "Tier 4 Spells", "Tier 5 Skills"
    };

    /**
     * A section of the totals overlay. When valueText is null or empty the value row is left out,
     * and both the height pass and the draw pass check for it.
     */
    private record TotalsLine(String title, String valueText, String explainText, int accentColor) {}

    public AdventurerCodexScreen() {
        super(Component.literal("Adventurer's Codex"));
    }

    /**
     * Returning false keeps the game world running in single-player while the codex is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * GuiScaleLock.unlock runs before the parent close. keyPressed reaches this too, so every way
     * of closing through onClose releases the lock.
     */
    @Override
    public void onClose() {
        GuiScaleLock.unlock();
        super.onClose();
    }

    /**
     * Dims the whole screen with translucent black behind the panel.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x99000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Without a local player there is no name, position or held item to show, so only the
        // parent's render runs.
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // The data is read once and passed down, so every section of one frame shows the same
        // snapshot.
        PlayerData data = ClientPlayerData.get();
        Font font = this.font;
        // Row height used all over the screen: the font height plus 2 px of spacing.
        int lineH = font.lineHeight + 2;
        int margin = 20;

        // The panel fills the screen minus 20 px on each side. The three fills give a 1-px outer
        // border, a 2-px inner border and a gradient page inside them.
        int panelX = margin;
        int panelY = margin;
        int panelWidth = width - margin * 2;
        int panelHeight = height - margin * 2;

        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, COLOR_BORDER_OUTER);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, COLOR_BORDER_INNER);
        graphics.fillGradient(panelX + 3, panelY + 3, panelX + panelWidth - 3, panelY + panelHeight - 3,
                COLOR_PAGE_BOTTOM, COLOR_PAGE_TOP);

        renderPageTabs(graphics, panelX, panelY, mouseX, mouseY);

        // The totals and grimoire buttons exist only on the main page. Nulling their bounds
        // elsewhere stops mouseClicked from toggling overlays through invisible buttons.
        if (activePage == PAGE_MAIN) {
            renderTotalsButton(graphics, panelX, panelY, mouseX, mouseY);
            renderGrimoireButton(graphics, panelX, panelY, mouseX, mouseY);
        } else {
            totalsButtonBounds = null;
            grimoireButtonBounds = null;
        }

        // Exactly one page body is drawn. Anything other than the mastery or quests id falls
        // through to the main page.
        if (activePage == PAGE_MASTERY) {
            renderMasteryPage(graphics, font, panelX, panelY, panelWidth, panelHeight);
        } else if (activePage == PAGE_QUESTS) {
            renderQuestsPage(graphics, font, data, client, panelX, panelY, panelWidth, panelHeight,
                    mouseX, mouseY, lineH);
        } else {
            renderMainPage(graphics, font, data, client, panelX, panelY, panelWidth, panelHeight,
                    mouseX, mouseY, lineH);
        }

        // Overlay bounds are cleared before an overlay may be redrawn, so a closed overlay leaves
        // no stale hit areas. The overlays are drawn after the page so they cover it.
        totalsCloseBounds = null;
        totalsListBounds = null;
        if (totalsOverlayOpen) {
            renderTotalsOverlay(graphics, font, data, client.player, panelX, panelY, panelWidth, panelHeight,
                    mouseX, mouseY, lineH);
        }

        grimoireCloseBounds = null;
        grimoireListBounds = null;
        grimoireTierHeaderBounds.clear();
        if (grimoireOverlayOpen) {
            renderGrimoireOverlay(graphics, font, data, panelX, panelY, panelWidth, panelHeight,
                    mouseX, mouseY, lineH);
        }

        // The parent render runs last, so anything it draws lands over the codex.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Lays out the three page tabs in one row at X offsets 0, 28 and 56 from panelX + 10. It
     * records each square in pageTabBounds before drawing it.
     */
    private void renderPageTabs(GuiGraphicsExtractor graphics, int panelX, int panelY, int mouseX, int mouseY) {
        pageTabBounds.clear();
        int tabsY = panelY + 6;
        int tabX = panelX + 10;

        int[] mainBounds = {tabX, tabsY, PAGE_TAB_SIZE, PAGE_TAB_SIZE};
        pageTabBounds.put(PAGE_MAIN, mainBounds);
        drawPageTab(graphics, mainBounds, PAGE_TAB_ICON_MAIN, activePage == PAGE_MAIN, mouseX, mouseY);

        int[] masteryBounds = {tabX + PAGE_TAB_SIZE + PAGE_TAB_GAP, tabsY, PAGE_TAB_SIZE, PAGE_TAB_SIZE};
        pageTabBounds.put(PAGE_MASTERY, masteryBounds);
        drawPageTab(graphics, masteryBounds, PAGE_TAB_ICON_MASTERY, activePage == PAGE_MASTERY, mouseX, mouseY);

        int[] questsBounds = {tabX + (PAGE_TAB_SIZE + PAGE_TAB_GAP) * 2, tabsY, PAGE_TAB_SIZE, PAGE_TAB_SIZE};
        pageTabBounds.put(PAGE_QUESTS, questsBounds);
        drawPageTab(graphics, questsBounds, PAGE_TAB_ICON_QUESTS, activePage == PAGE_QUESTS, mouseX, mouseY);
    }

    /**
     * Draws a 1-px border and then the background, where selected wins over hovered and hovered
     * wins over normal. The 16-px item icon sits 4 px in from the 24-px square's corner, and a
     * selected tab gets a 2-px bar along its bottom edge.
     */
    private void drawPageTab(GuiGraphicsExtractor graphics, int[] bounds, ItemStack icon,
                             boolean selected, int mouseX, int mouseY) {
        int x = bounds[0];
        int y = bounds[1];
        int w = bounds[2];
        int h = bounds[3];
        boolean hovered = contains(bounds, mouseX, mouseY);

        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, COLOR_PAGE_TAB_BORDER);
        int bg = selected ? COLOR_PAGE_TAB_SELECTED_BG : (hovered ? COLOR_PAGE_TAB_BG_HOVER : COLOR_PAGE_TAB_BG);
        graphics.fill(x, y, x + w, y + h, bg);

        graphics.item(icon, x + PAGE_TAB_ICON_INSET, y + PAGE_TAB_ICON_INSET);

        if (selected) {

            graphics.fill(x, y + h - 2, x + w, y + h, COLOR_PAGE_TAB_BORDER);
        }
    }

    /**
     * Places the totals button one row below the main tab, at the same X. Its highlighted look
     * follows totalsOverlayOpen rather than the active page.
     */
    private void renderTotalsButton(GuiGraphicsExtractor graphics, int panelX, int panelY, int mouseX, int mouseY) {
        int tabsY = panelY + 6;
        int tabX = panelX + 10;
        int y = tabsY + PAGE_TAB_SIZE + PAGE_TAB_GAP;
        totalsButtonBounds = new int[]{tabX, y, PAGE_TAB_SIZE, PAGE_TAB_SIZE};
        drawPageTab(graphics, totalsButtonBounds, PAGE_TAB_ICON_TOTALS, totalsOverlayOpen, mouseX, mouseY);
    }

    /**
     * Places the grimoire button one row below the mastery tab, 28 px to the right of the totals
     * button.
     */
    private void renderGrimoireButton(GuiGraphicsExtractor graphics, int panelX, int panelY, int mouseX, int mouseY) {
        int tabsY = panelY + 6;
        int tabX = panelX + 10;
        int y = tabsY + PAGE_TAB_SIZE + PAGE_TAB_GAP;
        int x = tabX + PAGE_TAB_SIZE + PAGE_TAB_GAP;
        grimoireButtonBounds = new int[]{x, y, PAGE_TAB_SIZE, PAGE_TAB_SIZE};
        drawPageTab(graphics, grimoireButtonBounds, PAGE_TAB_ICON_GRIMOIRE, grimoireOverlayOpen, mouseX, mouseY);
    }

    /**
     * Lays the page out top to bottom by moving y forward: name, level, XP bar, level bonuses, an
     * optional gift-point line, a divider, and then two columns. The switch strip and the gift
     * popup are drawn last so they cover the columns.
     */
    private void renderMainPage(GuiGraphicsExtractor graphics, Font font, PlayerData data, Minecraft client,
                                int panelX, int panelY, int panelWidth, int panelHeight,
                                int mouseX, int mouseY, int lineH) {

        int y = panelY + 12;
        String name = client.player.getName().getString();
        // drawCenteredScaled returns the next Y after the scaled line. With lineH 11 at scale 1.6
        // it adds 18.
        y = drawCenteredScaled(graphics, font, name, panelX, panelWidth, y, COLOR_NAME, 1.6f, lineH);
        y += 2;

        String levelLabel = "Level [" + data.level + "]";
        y = drawCenteredScaled(graphics, font, levelLabel, panelX, panelWidth, y, COLOR_LEVEL, 1.25f, lineH);
        y += 4;

        // Below max level the bar targets the next level's requirement. At max level it reuses the
        // max level's own requirement, so the bar keeps showing levelXp against a fixed value.
        int xpNeeded = data.level < PlayerData.MAX_LEVEL
                ? PlayerData.LEVEL_XP_REQUIREMENTS[data.level + 1]
                : PlayerData.LEVEL_XP_REQUIREMENTS[PlayerData.MAX_LEVEL];
        int barWidth = 240;
        int barHeight = 14;
        // Centres the 240-px bar. A 400-px panel places it 80 px in.
        int barX = panelX + (panelWidth - barWidth) / 2;
        drawXpBar(graphics, font, barX, y, barWidth, barHeight, data.levelXp, xpNeeded,
                COLOR_BAR_LEVEL, COLOR_BAR_BG, COLOR_BORDER_INNER, COLOR_BAR_TEXT);
        y += barHeight + 8;

        drawCentered(graphics, font, getLevelBonuses(data.level), panelX, panelWidth, y, COLOR_LEVEL_BONUS);
        y += lineH + 10;

        // Shown only when points are waiting, so it also pushes the divider and columns down only
        // then. A single point reads "Point" and more read "Points".
        if (data.giftPoints > 0) {
            String giftLabel = data.giftPoints + (data.giftPoints == 1 ? " Gift Point to distribute" : " Gift Points to distribute");
            drawCentered(graphics, font, giftLabel, panelX, panelWidth, y, COLOR_GIFT_STAR_FILLED);
            y += lineH + 6;
        }

        graphics.fill(panelX + 10, y, panelX + panelWidth - 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 14;

        // Two equal columns with a 20-px gap and 16-px margins. For a 400-px panel each is (400 -
        // 32 - 20) / 2 = 174 px wide, and the right one starts 194 px after the left.
        int contentTop = y;
        int columnGap = 20;
        int leftColX = panelX + 16;
        int leftColWidth = (panelWidth - 32 - columnGap) / 2;
        int rightColX = leftColX + leftColWidth + columnGap;
        int rightColWidth = leftColWidth;

        renderStatsColumn(graphics, font, data, leftColX, contentTop, leftColWidth, lineH);
        renderSkillsColumn(graphics, font, data, rightColX, contentTop, rightColWidth, lineH);

        // The strip's hit data is cleared every frame and rebuilt only while a strip is open, so
        // after closing, clicks fall through to the rows below.
        tabEntryBounds.clear();
        tabFrameBounds = null;
        tabCloseBounds = null;
        tabScrollBarBounds = null;
        if (openTierTab != 0) {
            renderTierTab(graphics, font, data, panelX, panelY, panelWidth, panelHeight);
        }

        // Popup bounds are cleared first so that, without a pending gift, contains() rejects
        // clicks on where the buttons were.
        giftConfirmBounds = null;
        giftCancelBounds = null;
        if (pendingGiftStat != null) {
            renderGiftConfirmPopup(graphics, font, mouseX, mouseY);
        }
    }

    /**
     * Draws a title and then one block per WeaponMasteryType, placing them in two columns that
     * stack on their own.
     */
    private void renderMasteryPage(GuiGraphicsExtractor graphics, Font font, int panelX, int panelY,
                                   int panelWidth, int panelHeight) {
        int lineH = font.lineHeight + 2;

        int y = panelY + 12;

        String title = "Weapon Mastery";
        y = drawCenteredScaled(graphics, font, title, panelX, panelWidth, y, COLOR_NAME, 1.6f, lineH);
        y += 10;
        graphics.fill(panelX + 10, y, panelX + panelWidth - 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 14;

        int contentTop = y;
        int columnGap = 20;
        int leftColX = panelX + 16;
        int leftColWidth = (panelWidth - 32 - columnGap) / 2;
        int rightColX = leftColX + leftColWidth + columnGap;
        int rightColWidth = leftColWidth;

        WeaponMasteryType[] types = WeaponMasteryType.values();

        int leftY = contentTop;
        int rightY = contentTop;
        // Even indices go left and odd indices go right. Each column keeps its own Y, so the two
        // columns can end at different heights.
        for (int i = 0; i < types.length; i++) {
            if (i % 2 == 0) {
                leftY = renderMasteryBlock(graphics, font, types[i], leftColX, leftY, leftColWidth, lineH);
                leftY += 12;
            } else {
                rightY = renderMasteryBlock(graphics, font, types[i], rightColX, rightY, rightColWidth, lineH);
                rightY += 12;
            }
        }
    }

    /**
     * Draws one mastery: a label with its level, a progress bar or a full MAX bar, and the buff
     * lines. It returns the Y below the block so the caller can stack the next one.
     */
    private int renderMasteryBlock(GuiGraphicsExtractor graphics, Font font, WeaponMasteryType type,
                                   int x, int y, int width, int lineH) {
        int xp = ClientMasteryState.getXp(type);
        int level = WeaponMasteryType.levelForXp(xp);

        // The bar never gets narrower than 40 px, even in a very narrow column.
        int barWidth = Math.max(40, width - 4);

        String label = type.masteryLabel() + "  [Level " + level + "/10]";
        graphics.text(font, label, x, y, COLOR_MASTERY_LABEL, false);
        y += lineH + 2;

        boolean maxed = level >= WeaponMasteryType.MAX_LEVEL;
        int barHeight = 10;
        if (maxed) {
            drawMaxBar(graphics, font, x, y, barWidth, barHeight);
        } else {
            // The bar shows progress inside the current level only. If xpForLevel gave 300 for the
            // current level and 600 for the next, then 450 XP would draw 150 / 300, half full.
            // Level 0 starts from 0 XP.
            int levelMin = level <= 0 ? 0 : WeaponMasteryType.xpForLevel(level);
            int levelMax = WeaponMasteryType.xpForLevel(level + 1);
            drawXpBar(graphics, font, x, y, barWidth, barHeight, xp - levelMin, levelMax - levelMin,
                    COLOR_MASTERY_LEVEL, COLOR_MASTERY_BAR_BG, COLOR_BORDER_INNER, COLOR_MASTERY_BAR_TEXT);
        }
        y += barHeight + 6;

        // Every line takes a row, even an empty one, so blocks stay the same height. Only the
        // first wrapped piece is drawn, so text wider than the column is cut off rather than
        // spilling onto a new row.
        for (String rawLine : getMasteryBuffLines(type, level)) {
            if (!rawLine.isEmpty()) {
                List<String> wrapped = wrapText(font, rawLine, width - 4);
                String toDraw = wrapped.isEmpty() ? rawLine : wrapped.get(0);
                graphics.text(font, toDraw, x, y, COLOR_MASTERY_BUFF_TEXT, false);
            }
            y += lineH;
        }
        return y;
    }

    /**
     * Fills the whole bar and centres the label at 1.15× scale. The push, translate, scale and pop
     * keep the scaling from leaking into later draws.
     */
    private static void drawMaxBar(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, COLOR_BORDER_INNER);

        graphics.fill(x, y, x + width, y + height, COLOR_MASTERY_LEVEL);

        String text = "\u00bb MAX \u00ab";
        float scale = 1.15f;
        float scaledWidth = font.width(text) * scale;
        float drawX = x + (width - scaledWidth) / 2f;
        float drawY = y + (height - font.lineHeight * scale) / 2f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(drawX, drawY);
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, 0, 0, COLOR_MASTERY_BAR_TEXT, true);
        graphics.pose().popMatrix();
    }

    /**
     * Always returns exactly two lines. Shield uses reflect and block perks. Other types start
     * with a damage line, and fist, bow and scythe add a perk line. Any other type gets an empty
     * second line, which renderMasteryBlock skips but still leaves room for.
     */
    private static String[] getMasteryBuffLines(WeaponMasteryType type, int level) {
        if (type == WeaponMasteryType.SHIELD) {

            // The helper returns a fraction, so it is scaled to a percent. For example 0.15
            // becomes "+15% dmg reflected on block".
            float reflectPct = WeaponMasteryType.shieldReflectPctForLevel(level) * 100f;
            String line1 = String.format("+%.0f%% dmg reflected on block", reflectPct);
            String resistancePart = level >= 3
                    ? "Resistance I on block" : "Level 3 Perk: ?????";
            String slowPart = level >= 7
                    ? "Slowness V to attacker" : "Level 7 Perk: ?????";
            String line2 = resistancePart + ", " + slowPart;
            return new String[] { line1, line2 };
        }

        float dmgBonusPct = WeaponMasteryType.damageBonusForLevel(level) * 100f;
        String line1 = String.format("+%.1f%% damage", dmgBonusPct);

        String line2 = "";
        if (type == WeaponMasteryType.FIST) {
            line2 = level >= 5
                ? "10 hits/10s: +1 pierce dmg for 10s" : "Level 5 Perk: ?????";
        } else if (type == WeaponMasteryType.BOW) {
            String pierce = level >= 5
                    ? "50% pierce extra target" : "Level 5 Perk: ?????";
            String mark   = level >= 10
                    ? "hits glow 20s" : "Level 10 Perk: ?????";
            line2 = pierce + ", " + mark;
        } else if (type == WeaponMasteryType.SCYTHE) {
            String harvest = level >= 5
                    ? "10% heal on hit" : "Level 5 Perk: ?????";
            String reap    = level >= 10
                    ? "heal 1 heart on kill" : "Level 10 Perk: ?????";
            line2 = harvest + ", " + reap;
        }
        return new String[] { line1, line2 };
    }

    /**
     * Builds a list of cards from the story quest, the random quests and an optional story hint.
     * It then draws them in a vertical scroll area with manual clipping and a proportional
     * scrollbar.
     */
    private void renderQuestsPage(GuiGraphicsExtractor graphics, Font font, PlayerData data, Minecraft client,
                                  int panelX, int panelY, int panelWidth, int panelHeight,
                                  int mouseX, int mouseY, int lineH) {
        int y = panelY + 12;

        String title = "Quests";
        y = drawCenteredScaled(graphics, font, title, panelX, panelWidth, y, COLOR_NAME, 1.6f, lineH);
        y += 10;
        graphics.fill(panelX + 10, y, panelX + panelWidth - 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 10;

        // The list is inset from the panel, and its width leaves room for the scrollbar gap and
        // track on the right.
        int listX = panelX + QUEST_LIST_SIDE_INSET + 8;
        int listWidth = panelWidth - (QUEST_LIST_SIDE_INSET * 2) - 16
                - QUEST_SCROLLBAR_GAP - QUEST_SCROLLBAR_WIDTH;
        int listTop = y;
        int listBottom = panelY + panelHeight - 12;
        int listHeight = Math.max(0, listBottom - listTop);

        // The stored bounds include the scrollbar area, so the wheel scrolls the list even over
        // the bar.
        questListBounds = new int[]{listX, listTop, listWidth + QUEST_SCROLLBAR_WIDTH + QUEST_SCROLLBAR_GAP,
                listHeight};

        // The story quest, when present, always comes first. Random quests follow in the iteration
        // order of their map.
        List<ActiveQuest> quests = new ArrayList<>();
        if (data.questProgress.storyQuest != null) quests.add(data.questProgress.storyQuest);
        quests.addAll(data.questProgress.randomQuests.values());

        // The hint card appears only while no story quest is active and the story chain is not
        // finished.
        boolean showStoryHint = data.questProgress.storyQuest == null && !data.questProgress.storyComplete();

        // With nothing to show, the scroll limit and the scrollbar are reset and a wrapped message
        // is centred instead. questScrollY itself is clamped on the next render with cards.
        if (quests.isEmpty() && !showStoryHint) {
            questMaxScroll = 0;
            questScrollBarBounds = null;
            String empty = "No active quests. Talk to a villager to pick one up.";
            int ey = listTop + 14;
            for (String line : wrapText(font, empty, listWidth - 12)) {
                drawCentered(graphics, font, line, listX, listWidth, ey, COLOR_QUEST_EMPTY_TEXT);
                ey += lineH;
            }
            return;
        }

        LocalPlayer player = client.player;

        // Capacity includes one extra slot for a possible hint card.
        List<QuestCard> cards = new ArrayList<>(quests.size() + 1);
        if (showStoryHint) {
            cards.add(buildStoryHintCard(lineH, data.questProgress.lastSeenStoryGiverUuid,
                    data.questProgress.lastSeenStoryGiverPos, player));
        }
        for (ActiveQuest quest : quests) {
            cards.add(buildQuestCard(quest, font, listWidth, lineH, player));
        }

        // Sums card heights plus a gap after each, then removes the last gap. Cards of 76 and 54
        // px give 76 + 6 + 54 + 6 - 6 = 136.
        int contentHeight = 0;
        for (QuestCard card : cards) contentHeight += card.height() + QUEST_CARD_GAP;
        if (!cards.isEmpty()) contentHeight -= QUEST_CARD_GAP;

        // If the content has shrunk since the last frame, the offset is pulled back inside the new
        // range.
        questMaxScroll = Math.max(0, contentHeight - listHeight);
        questScrollY = Math.max(0, Math.min(questScrollY, questMaxScroll));

        int cardY = listTop - questScrollY;
        for (QuestCard card : cards) {
            int cardTop = cardY;
            int cardBottom = cardY + card.height();

            // Only cards that overlap the list area are drawn. Background and accent stripe are
            // clipped to the area, and each border line is drawn only when that edge is inside it.
            if (cardBottom > listTop && cardTop < listBottom) {
                int clampTop = Math.max(cardTop, listTop);
                int clampBottom = Math.min(cardBottom, listBottom);

                graphics.fill(listX, clampTop, listX + listWidth, clampBottom, COLOR_QUEST_CARD_BG);

                graphics.fill(listX, clampTop, listX + QUEST_CARD_ACCENT_W, clampBottom, card.accentColor());

                if (cardTop >= listTop) {
                    graphics.fill(listX, cardTop, listX + listWidth, cardTop + 1, COLOR_QUEST_CARD_BORDER);
                }

                if (cardBottom <= listBottom) {
                    graphics.fill(listX, cardBottom - 1, listX + listWidth, cardBottom, COLOR_QUEST_CARD_BORDER);
                }

                // Lines are skipped unless they fit wholly inside the list, because the drawing
                // here has no clip region. Half-visible lines would spill past the list edges.
                int lineY = cardTop + QUEST_CARD_PADDING;
                for (QuestLine line : card.lines()) {
                    int lineBottom = lineY + lineH;

                    if (lineY >= listTop && lineBottom <= listBottom) {
                        graphics.text(font, line.text(), listX + QUEST_CARD_TEXT_INSET, lineY, line.color(), false);
                    }
                    lineY += lineH;
                }
            }

            cardY += card.height() + QUEST_CARD_GAP;
        }

        // The track is always drawn, even when there is nothing to scroll, so the layout stays
        // steady.
        int barX = listX + listWidth + QUEST_SCROLLBAR_GAP;
        graphics.fill(barX, listTop, barX + QUEST_SCROLLBAR_WIDTH, listBottom, COLOR_TAB_SCROLLBAR_TRACK);

        if (questMaxScroll > 0 && listHeight > 0) {
            // The thumb's size is proportional to how much of the content is visible. With 200 px
            // visible of 400, it is 100 px tall, and at offset 100 of max 200 it sits 50 px down.
            // Its height is at least 14 px. A positive questMaxScroll already means contentHeight
            // is above zero.
            int thumbHeight = (int) ((long) listHeight * listHeight / contentHeight);
            thumbHeight = Math.max(14, Math.min(thumbHeight, listHeight));

            int scrollRange = listHeight - thumbHeight;
            int thumbY = listTop + (scrollRange <= 0 ? 0 : (int) ((long) questScrollY * scrollRange / questMaxScroll));

            graphics.fill(barX, thumbY, barX + QUEST_SCROLLBAR_WIDTH, thumbY + thumbHeight,
                    COLOR_TAB_SCROLLBAR_THUMB);
            // The hit area is 2 px wider on each side than the drawn 5-px track, to make the bar
            // easier to grab.
            questScrollBarBounds = new int[]{barX - 2, listTop, QUEST_SCROLLBAR_WIDTH + 4, listHeight};
        } else {

            questScrollBarBounds = null;
        }
    }

    /**
     * Builds the card's lines in a fixed order: title, type label, progress lines, an optional
     * ready line, giver status and last known giver location. Height is padding plus one row per
     * line.
     */
    private QuestCard buildQuestCard(ActiveQuest quest, Font font, int width, int lineH, Player player) {
        List<QuestLine> lines = new ArrayList<>();

        int accentColor;
        String typeLabel;
        // isStory is checked before isPurple, so a quest with both flags is shown as a story
        // quest.
        if (quest.isStory) {
            accentColor = COLOR_QUEST_TITLE_STORY;
            typeLabel = "Story Quest";
        } else if (quest.isPurple) {
            accentColor = COLOR_QUEST_TITLE_PURPLE;
            typeLabel = "Purple Quest";
        } else {
            accentColor = COLOR_QUEST_TITLE_RANDOM;
            typeLabel = "Random Quest";
        }

        // Only the title is cut down to width, using truncateToWidth. The other lines are drawn as
        // they are.
        lines.add(new QuestLine(truncateToWidth(font, quest.resolveTitle(),
                width - QUEST_CARD_TEXT_INSET - 4), accentColor));

        lines.add(new QuestLine(typeLabel, COLOR_QUEST_TYPE_LABEL));

        for (String progressLine : buildProgressLines(quest)) {
            lines.add(new QuestLine(progressLine, COLOR_QUEST_PROGRESS));
        }

        if (quest.isObjectiveSatisfied()) {
            lines.add(new QuestLine("Ready to turn in!", COLOR_QUEST_READY));
        }

        // Status 1 means searching and 2 means lost. Any other value, including an unknown quest
        // id, shows the giver as alive.
        byte status = ClientQuestStatus.getStatus(quest.questId);
        String statusText;
        int statusColor;
        switch (status) {
            case 1 -> {
                statusText = "Giver: searching for a replacement...";
                statusColor = COLOR_QUEST_STATUS_SEARCHING;
            }
            case 2 -> {
                statusText = "Giver: lost, no replacement found nearby";
                statusColor = COLOR_QUEST_STATUS_LOST;
            }
            default -> {
                statusText = "Giver: alive";
                statusColor = COLOR_QUEST_STATUS_ALIVE;
            }
        }
        lines.add(new QuestLine(statusText, statusColor));

        lines.add(new QuestLine(buildLocationLine(quest, player), COLOR_QUEST_LOCATION));

        // For example, six lines with lineH 11 give 5 * 2 + 66 = 76 px.
        int height = QUEST_CARD_PADDING * 2 + lines.size() * lineH;
        return new QuestCard(accentColor, lines, height);
    }

    /**
     * Turns the quest's objective into display lines. Location objectives give one fixed line.
     * Other objectives give one "target: have/need verb" line per requirement.
     */
    private static List<String> buildProgressLines(ActiveQuest quest) {
        List<String> lines = new ArrayList<>();

        if (quest.isLocationObjective()) {
            lines.add(quest.objectiveComplete ? "Objective complete!" : "Find the location to complete this.");
            return lines;
        }

        // Any objective type other than killing or attacking mobs uses "retrieved".
        String verb = switch (quest.resolveObjectiveType()) {
            case KILL_MOB -> "killed";
            case ATTACK_MOB -> "punched";
            default -> "retrieved";
        };

        List<QuestObjective.Requirement> reqs = quest.resolveRequirements();
        // With zero or one resolved requirement, the quest's own progress counter and
        // resolveAmountRequired are used. With several, each target's count comes from
        // requirementProgress, defaulting to 0 when none is recorded.
        if (reqs.size() <= 1) {

            int required = quest.resolveAmountRequired();
            lines.add(prettify(quest.resolveTargetId()) + ": " + quest.progress + "/" + required + " " + verb);
            return lines;
        }

        for (QuestObjective.Requirement req : reqs) {
            int have = quest.requirementProgress.getOrDefault(req.targetId(), 0);
            lines.add(prettify(req.targetId()) + ": " + have + "/" + req.amount() + " " + verb);
        }
        return lines;
    }

    /**
     * Formats the quest's last known giver position. A null position shows the "no contact yet"
     * text.
     */
    private static String buildLocationLine(ActiveQuest quest, Player player) {
        return formatLocationHint(quest.lastKnownGiverPos, player, "Last seen: unknown, no contact yet");
    }

    /**
     * Gives "Last seen: x, y, z" plus a direction glyph and a rounded horizontal distance in
     * blocks. Height is ignored in the distance. Without a player only the coordinates are
     * returned.
     */
    private static String formatLocationHint(BlockPos pos, Player player, String unknownText) {
        if (pos == null) return unknownText;
        String coords = "Last seen: " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        if (player == null) return coords;

        double dx = pos.getX() - player.getX();
        double dz = pos.getZ() - player.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // atan2(dx, -dz) puts bearing 0 toward negative Z and increases toward positive X. A giver
        // 10 blocks east and 10 north gives atan2(10, 10) = 45°. Negative results are moved into 0
        // to 360.
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        if (bearing < 0) bearing += 360;

        String[] arrows = {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"};
        // Rounds to the nearest 45° sector. 350° gives round(7.78) = 8, which % 8 wraps back to
        // sector 0.
        int sector = (int) Math.round(bearing / 45.0) % 8;

        return coords + "  " + arrows[sector] + " ~" + Math.round(distance) + "m";
    }

    /**
     * Placeholder card for a story quest not yet started. It gives a last-seen hint when a story
     * giver's UUID is known and an exploration prompt otherwise.
     */
    private QuestCard buildStoryHintCard(int lineH, UUID lastSeenUuid,
                                         BlockPos lastSeenPos,
                                         Player player) {
        List<QuestLine> lines = new ArrayList<>();
        lines.add(new QuestLine("Story Quest", COLOR_QUEST_TITLE_STORY));
        lines.add(new QuestLine("Not started yet", COLOR_QUEST_TYPE_LABEL));

        if (lastSeenUuid != null) {
            lines.add(new QuestLine("A story giver was last seen here:",
                    COLOR_QUEST_PROGRESS));
            lines.add(new QuestLine(formatLocationHint(lastSeenPos, player, "Last seen: unknown"),
                    COLOR_QUEST_LOCATION));
        } else {
            lines.add(new QuestLine("Explore villages to find a story quest giver.",
                    COLOR_QUEST_PROGRESS));
        }

        int height = QUEST_CARD_PADDING * 2 + lines.size() * lineH;
        return new QuestCard(COLOR_QUEST_TITLE_STORY, lines, height);
    }

    /**
     * Drops any namespace prefix and turns underscores into spaces, so "minecraft:iron_ingot"
     * becomes "iron ingot".
     */
    private static String prettify(String id) {

        int colon = id.indexOf(':');
        String shortName = colon >= 0 ? id.substring(colon + 1) : id;

        return shortName.replace('_', ' ');
    }

    private record QuestCard(int accentColor, List<QuestLine> lines, int height) {}
    private record QuestLine(String text, int color) {}

    /**
     * Stacks four stat blocks and then the limiter sliders. It clears statBlockBounds first, so
     * only stats drawn this frame can be clicked.
     */
    private void renderStatsColumn(GuiGraphicsExtractor graphics, Font font, PlayerData data, int x, int startY, int width, int lineH) {
        statBlockBounds.clear();
        int y = startY;

        graphics.text(font, "Stats", x, y, COLOR_SECTION_HEADER, true);
        y += lineH + 2;
        graphics.fill(x, y, x + font.width("Stats") + 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 8;

        y = renderStatBlock(graphics, font, "Strength", data.strengthXp, COLOR_STRENGTH, getStrengthBonuses(data), x, y, width, lineH, data, PlayerData.GiftStat.STRENGTH);
        y += 10;

        y = renderStatBlock(graphics, font, "Agility", data.agilityXp, COLOR_AGILITY, getAgilityBonuses(data), x, y, width, lineH, data, PlayerData.GiftStat.AGILITY);
        y += 10;

        y = renderStatBlock(graphics, font, "Defence", data.defenceXp, COLOR_DEFENCE, getDefenceBonuses(data), x, y, width, lineH, data, PlayerData.GiftStat.DEFENCE);
        y += 10;

        y = renderStatBlock(graphics, font, "Magic", data.magicXp, COLOR_MAGIC, getMagicBonuses(data), x, y, width, lineH, data, PlayerData.GiftStat.MAGIC);
        y += 14;

        renderLimiterSliders(graphics, font, data, x, y, width, lineH);
    }

    /**
     * Only strength, agility and defence have sliders. Magic bonuses in getMagicBonuses ignore the
     * limiter.
     */
    private void renderLimiterSliders(GuiGraphicsExtractor graphics, Font font, PlayerData data, int x, int y, int width, int lineH) {
        limiterSliderBounds.clear();

        graphics.text(font, "Limiters", x, y, COLOR_SECTION_HEADER, true);
        y += lineH + 2;
        graphics.fill(x, y, x + font.width("Limiters") + 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 8;

        y = renderLimiterSlider(graphics, font, "Strength", COLOR_STRENGTH, PlayerData.LimiterStat.STRENGTH,
                data.strengthLimiterPct, x, y, width, lineH);
        y = renderLimiterSlider(graphics, font, "Agility", COLOR_AGILITY, PlayerData.LimiterStat.AGILITY,
                data.agilityLimiterPct, x, y, width, lineH);
        renderLimiterSlider(graphics, font, "Defence", COLOR_DEFENCE, PlayerData.LimiterStat.DEFENCE,
                data.defenceLimiterPct, x, y, width, lineH);
    }

    /**
     * Draws one slider and returns the Y below it. A percent of 1 to 100 maps to a fill of 0 to 1,
     * so 1% shows an empty bar and 100% a full one.
     */
    private int renderLimiterSlider(GuiGraphicsExtractor graphics, Font font, String label, int color,
                                    PlayerData.LimiterStat stat, int pct, int x, int y, int width, int lineH) {
        graphics.text(font, label, x, y, COLOR_SECTION_HEADER, true);
        y += lineH;

        int barHeight = 8;

        // For example pct 50 gives 49 / 99 ≈ 0.495. On a 100-px bar that rounds to 49 px filled.
        float frac = (pct - 1) / 99f;
        frac = Math.max(0f, Math.min(1f, frac));
        graphics.fill(x - 1, y - 1, x + width + 1, y + barHeight + 1, COLOR_BORDER_INNER);
        graphics.fill(x, y, x + width, y + barHeight, COLOR_BAR_BG);
        int filled = Math.round(width * frac);
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + barHeight, color);
        }

        int thumbW = 3;
        // The 3-px thumb is centred on the fill edge but clamped inside the bar. With 49 px filled
        // it starts at x + 48, and at full fill it starts at x + 97.
        int thumbX = x + Math.min(width - thumbW, Math.max(0, filled - thumbW / 2));
        graphics.fill(thumbX, y - 2, thumbX + thumbW, y + barHeight + 2, COLOR_SECTION_HEADER);

        String pctText = pct + "%";
        int textX = x + (width - font.width(pctText)) / 2;
        int textY = y + (barHeight - font.lineHeight) / 2;
        graphics.text(font, pctText, textX, textY, COLOR_SECTION_HEADER, true);

        // The hit box reaches 2 px above and below the bar to cover the taller thumb.
        limiterSliderBounds.put(stat, new int[]{x, y - 2, width, barHeight + 4});

        return y + barHeight + 8;
    }

    /**
     * Draws one stat: a header line with tier and XP, optional gift stars, a thin progress bar and
     * wrapped bonus text. It records the block as clickable when a gift can be applied, and
     * returns the Y below the block.
     */
    private int renderStatBlock(GuiGraphicsExtractor graphics, Font font, String label, int xp, int labelColor,
                                String bonusText, int x, int y, int width, int lineH, PlayerData data,
                                PlayerData.GiftStat giftStat) {
        int blockStartY = y;
        int appliedGifts = data.getGifts(giftStat);
        int upgradedGifts = data.getUpgradedGiftCount(giftStat);

        String statLine;
        int barMin;
        int barMax;

        // At the stat cap with gifts not yet upgraded, the bar tracks progress through the current
        // upgrade block. For example, with 1 of 2 gifts upgraded it runs from MAX_STAT + 1 ×
        // GIFT_UPGRADE_XP_PER_GIFT to one block further.
        if (xp >= PlayerData.MAX_STAT && appliedGifts > upgradedGifts) {

            int blockStart = PlayerData.MAX_STAT + upgradedGifts * PlayerData.GIFT_UPGRADE_XP_PER_GIFT;
            int blockEnd = blockStart + PlayerData.GIFT_UPGRADE_XP_PER_GIFT;
            statLine = label + " [SSS +" + upgradedGifts + "/" + appliedGifts + "]  " + xp + " / " + blockEnd;
            barMin = blockStart;
            barMax = blockEnd;
        } else if (xp >= PlayerData.MAX_STAT) {

            int cap = data.getStatCap(giftStat);
            String giftSuffix = appliedGifts > 0 ? " +" + upgradedGifts + "/" + appliedGifts : "";
            statLine = label + " [SSS" + giftSuffix + "]  " + xp + " / " + cap;
            barMin = cap;
            barMax = cap;
        } else {
            statLine = label + " [" + getTier(xp) + "]  " + xp + " / " + getTierMax(xp);
            barMin = getTierMin(xp);
            barMax = getTierMax(xp);
        }

        graphics.text(font, statLine, x, y, labelColor, false);

        int rowHeight = lineH;
        // Stars appear when the stat has gifts or when points can still be spent. The row then
        // grows to the 14-px star height if that is taller than lineH.
        if (appliedGifts > 0 || data.giftPoints > 0) {
            int starsX = x + font.width(statLine) + 6;

            // Centres the stars on the text row. With size 14 and lineH 11, integer division gives
            // (14 - 11) / 2 = 1, so the stars start 1 px above the text.
            int starsY = y - (GIFT_STAR_SIZE - lineH) / 2;
            renderGiftStars(graphics, starsX, starsY, appliedGifts, upgradedGifts, data.giftPoints);
            rowHeight = Math.max(lineH, GIFT_STAR_SIZE);
        }
        y += rowHeight;

        // An empty range, as in the capped case, counts as full. drawBar then clamps any value
        // outside 0 to 1.
        float fraction = (barMax <= barMin) ? 1f : (float) (xp - barMin) / (barMax - barMin);
        drawBar(graphics, x + 0, y, Math.max(40, width - 4), 3, fraction, COLOR_BAR_BG, labelColor);
        y += 7;

        for (String line : wrapText(font, bonusText, width - 4)) {
            graphics.text(font, "  " + line, x, y, COLOR_STAT_BONUS_TEXT, false);
            y += lineH;
        }

        // Only stats that can take a gift get a hit box. That lets mouseClicked open the popup
        // without checking eligibility again.
        if (data.giftPoints > 0 && data.canApplyGift(giftStat)) {
            statBlockBounds.put(giftStat, new int[]{x, blockStartY, width, y - blockStartY});
        }
        return y;
    }

    /**
     * Each row i draws a run of GIFT_STAR_ROW_WIDTH[i] pixels starting GIFT_STAR_ROW_START[i]
     * pixels in. Each pixel is a 2 × 2 square, so the seven rows make a 14-px icon.
     */
    private static final int[] GIFT_STAR_ROW_START = {3, 3, 2, 0, 2, 3, 3};
    private static final int[] GIFT_STAR_ROW_WIDTH = {1, 1, 3, 7, 3, 1, 1};
    private static final int GIFT_STAR_PIXEL = 2;
    private static final int GIFT_STAR_SIZE = GIFT_STAR_ROW_START.length * GIFT_STAR_PIXEL;
    private static final int GIFT_STAR_GAP = 2;

    /**
     * One fill per row. Changing either table changes the icon's shape, and the two tables must
     * stay the same length.
     */
    private static void drawGiftStarIcon(GuiGraphicsExtractor graphics, int x, int y, int color) {
        for (int row = 0; row < GIFT_STAR_ROW_START.length; row++) {
            int rowX = x + GIFT_STAR_ROW_START[row] * GIFT_STAR_PIXEL;
            int rowY = y + row * GIFT_STAR_PIXEL;
            int rowW = GIFT_STAR_ROW_WIDTH[row] * GIFT_STAR_PIXEL;
            graphics.fill(rowX, rowY, rowX + rowW, rowY + GIFT_STAR_PIXEL, color);
        }
    }

    /**
     * When points are unspent it shows all MAX_GIFTS_PER_STAT slots so the empty ones are visible,
     * otherwise only the applied gifts. For example, 3 applied, 1 upgraded and points available
     * gives one upgraded star, two filled stars and the rest empty. Callers ignore the returned Y.
     */
    private int renderGiftStars(GuiGraphicsExtractor graphics, int x, int y, int appliedGifts, int upgradedGifts, int giftPoints) {

        int starsToShow = (giftPoints > 0) ? PlayerData.MAX_GIFTS_PER_STAT : appliedGifts;
        if (starsToShow <= 0) {
            return y;
        }
        int sx = x;
        for (int i = 0; i < starsToShow; i++) {
            int color;
            if (i < upgradedGifts) {
                color = COLOR_GIFT_STAR_UPGRADED;
            } else if (i < appliedGifts) {
                color = COLOR_GIFT_STAR_FILLED;
            } else {
                color = COLOR_GIFT_STAR_EMPTY;
            }
            drawGiftStarIcon(graphics, sx, y, color);
            sx += GIFT_STAR_SIZE + GIFT_STAR_GAP;
        }
        return y + GIFT_STAR_SIZE + 4;
    }

    /**
     * Lists each equipped skill or spell row, with optional second slots for tiers 2 and 4. It
     * draws a name, cooldown, rarity and wrapped description, or a two-line hint for an empty
     * slot, and records each row's label line in tierRowBounds.
     */
    private void renderSkillsColumn(GuiGraphicsExtractor graphics, Font font, PlayerData data, int x, int startY, int width, int lineH) {
        int y = startY;
        graphics.text(font, "Skills & Spells", x, y, COLOR_SECTION_HEADER, true);
        y += lineH + 2;

        y += 8;

        tierRowBounds.clear();

        List<SkillRow> rows = new ArrayList<>();
        // A null slot still gets an "Empty" row only when its tier has at least one unlocked
        // skill. With no unlocked skills in a tier, that tier's row is skipped entirely.
        rows.add(new SkillRow(1, 0, "Tier 1 Skill", data.getSkillTier1(), data.getSkillTier1() == null && !data.getUnlockedForTier(1).isEmpty()));
        rows.add(new SkillRow(2, 0, "Tier 2 Spell (A)", data.getSkillTier2(), data.getSkillTier2() == null && !data.getUnlockedForTier(2).isEmpty()));

        // B rows need both the second slot and an unlocked skill in the tier. Once those hold, an
        // empty B slot always shows its hint.
        if (data.hasSecondSlot(2) && !data.getUnlockedForTier(2).isEmpty()) {
            Skill t2b = data.getSkillTier2B();
            rows.add(new SkillRow(2, 1, "Tier 2 Spell (B)", t2b, t2b == null));
        }
        rows.add(new SkillRow(3, 0, "Tier 3 Skill", data.getSkillTier3(), data.getSkillTier3() == null && !data.getUnlockedForTier(3).isEmpty()));
        rows.add(new SkillRow(4, 0, "Tier 4 Spell (A)", data.getSkillTier4(), data.getSkillTier4() == null && !data.getUnlockedForTier(4).isEmpty()));
        if (data.hasSecondSlot(4) && !data.getUnlockedForTier(4).isEmpty()) {
            Skill t4b = data.getSkillTier4B();
            rows.add(new SkillRow(4, 1, "Tier 4 Spell (B)", t4b, t4b == null));
        }
        rows.add(new SkillRow(5, 0, "Tier 5 Skill", data.getSkillTier5(), data.getSkillTier5() == null && !data.getUnlockedForTier(5).isEmpty()));

        boolean any = false;

        for (SkillRow row : rows) {
            Skill skill = row.skill();
            if (skill == null && !row.showEmptyHint()) continue;
            any = true;

            // The header already moved y past startY, so this holds for every drawn row, and each
            // row, the first included, gets a divider just above its text.
            if (y > startY) {
                graphics.fill(x, y - 5, x + width, y - 4, COLOR_SECTION_DIVIDER);
            }

            // Hit boxes cover only the label line, from 3 px above the text to 2 px above the next
            // line. With lineH 11 and y 100 that is from 97 to 109, so clicks on a description do
            // nothing.
            int rowTop = y - 3;

            // Empty slots register their hit box before the hint lines, so clicking "Empty" opens
            // the switch strip for that tier and slot.
            if (skill == null) {
                graphics.text(font, row.label() + ": Empty", x, y, COLOR_TAB_LOCKED_TEXT, false);
                y += lineH;
                tierRowBounds.put(tierSlotKey(row.tier(), row.slot()), new int[] { x, rowTop, width, (y - 2) - rowTop });
                graphics.text(font, "  Roll a grimoire in your off-hand, or click to", x + 4, y, COLOR_SKILL_DESC, false);
                y += lineH;
                graphics.text(font, "  assign one you've already learned.", x + 4, y, COLOR_SKILL_DESC, false);
                y += lineH + 8;
                continue;
            }

            String prefix = row.label() + ": ";
            int prefixW = font.width(prefix);
            int nameW = font.width(skill.displayName);
            int nameColor = rarityHudColor(skill);
            graphics.text(font, prefix, x, y, COLOR_SKILL_TIER_LABEL, false);
            graphics.text(font, skill.displayName, x + prefixW, y, nameColor, false);
            int afterNameX = x + prefixW + nameW;

            // A remaining cooldown is shown in short form between the name and the rarity. Later
            // text is moved right by its width.
            long cooldownRemaining = getSwitchCooldownRemainingMillis(data, row.tier(), row.slot());
            if (cooldownRemaining > 0L) {
                String cooldownText = " (" + formatCooldownShort(cooldownRemaining) + ")";
                graphics.text(font, cooldownText, afterNameX, y, COLOR_SWITCH_COOLDOWN, false);
                afterNameX += font.width(cooldownText);
            }
            String rarityText = " (" + skill.rarity.displayName + ")";
            graphics.text(font, rarityText, afterNameX, y, COLOR_SKILL_TIER_LABEL, false);
            y += lineH;
            tierRowBounds.put(tierSlotKey(row.tier(), row.slot()), new int[] { x, rowTop, width, (y - 2) - rowTop });

            for (String line : wrapText(font, skill.description, width - 4)) {
                graphics.text(font, line, x + 4, y, COLOR_SKILL_DESC, false);
                y += lineH;
            }
            y += 8;
        }

        if (!any) {
            graphics.text(font, "No skills or spells learned yet.", x, y, COLOR_SKILL_DESC, false);
        }
    }

    /**
     * Builds the totals list and draws it in a scrollable box over the page. Every entry's height
     * is measured first so the scroll range is known before any text is placed.
     */
    private void renderTotalsOverlay(GuiGraphicsExtractor graphics, Font font, PlayerData data,
                                     Player player,
                                     int panelX, int panelY, int panelWidth, int panelHeight,
                                     int mouseX, int mouseY, int lineH) {
        graphics.fill(0, 0, width, height, COLOR_TOTALS_DIM);

        int boxX = panelX + 20;
        int boxY = panelY + 10;
        int boxWidth = panelWidth - 40;
        int boxHeight = panelHeight - 20;
        graphics.fill(boxX - 1, boxY - 1, boxX + boxWidth + 1, boxY + boxHeight + 1, COLOR_TOTALS_BORDER);
        graphics.fillGradient(boxX, boxY, boxX + boxWidth, boxY + boxHeight,
                COLOR_TOTALS_BG_BOTTOM, COLOR_TOTALS_BG_TOP);

        int y = boxY + 10;

        y = drawCenteredScaled(graphics, font, "How Strong Are You?", boxX, boxWidth, y, COLOR_NAME, 1.4f, lineH);
        drawCentered(graphics, font,
                "Everything currently boosting you, in the same place, values can be changed in config.",
                boxX, boxWidth, y, COLOR_STAT_BONUS_TEXT);
        y += lineH + 8;

        // The 16-px close box sits 6 px in from the top-right corner. Its hover colour comes from
        // the current mouse position.
        int closeSize = 16;
        totalsCloseBounds = new int[]{boxX + boxWidth - closeSize - 6, boxY + 6, closeSize, closeSize};
        boolean closeHovered = contains(totalsCloseBounds, mouseX, mouseY);
        graphics.fill(totalsCloseBounds[0], totalsCloseBounds[1],
                totalsCloseBounds[0] + closeSize, totalsCloseBounds[1] + closeSize,
                closeHovered ? COLOR_TOTALS_CLOSE_BG_HOVER : COLOR_TOTALS_CLOSE_BG);
        drawCentered(graphics, font, "x", totalsCloseBounds[0], closeSize, totalsCloseBounds[1] + 4, COLOR_TOTALS_CLOSE_TEXT);

        graphics.fill(boxX + 10, y, boxX + boxWidth - 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 10;

        // The list is 14 px in from each side, with room on the right for the scrollbar gap and
        // track.
        int listX = boxX + 14;
        int listWidth = boxWidth - 28 - QUEST_SCROLLBAR_GAP - QUEST_SCROLLBAR_WIDTH;
        int listTop = y;
        int listBottom = boxY + boxHeight - 10;
        int listHeight = Math.max(0, listBottom - listTop);
        totalsListBounds = new int[]{listX, listTop, listWidth + QUEST_SCROLLBAR_WIDTH + QUEST_SCROLLBAR_GAP, listHeight};

        List<TotalsLine> totalsLines = buildTotalsLines(data, player);

        // Each entry's height is its title row, an optional value row, the explanation wrapped to
        // listWidth - 8, and 8 px of spacing. The wrapped lines are kept so the draw pass does not
        // wrap the text again.
        List<Integer> heights = new ArrayList<>(totalsLines.size());
        List<List<String>> wrappedExplains = new ArrayList<>(totalsLines.size());
        int contentHeight = 0;
        for (TotalsLine line : totalsLines) {
            List<String> wrapped = wrapText(font, line.explainText(), listWidth - 8);
            wrappedExplains.add(wrapped);
            int h = lineH;
            if (line.valueText() != null && !line.valueText().isEmpty()) h += lineH;
            h += wrapped.size() * lineH;
            h += 8;
            heights.add(h);
            contentHeight += h;
        }

        totalsMaxScroll = Math.max(0, contentHeight - listHeight);
        totalsScrollY = Math.max(0, Math.min(totalsScrollY, totalsMaxScroll));

        // Entries are placed by the running sum of heights, shifted up by the scroll offset. Rows
        // not wholly inside the list are skipped, the same way as on the quest page.
        int entryY = listTop - totalsScrollY;
        for (int i = 0; i < totalsLines.size(); i++) {
            TotalsLine line = totalsLines.get(i);
            int entryHeight = heights.get(i);
            int entryBottom = entryY + entryHeight;

            if (entryBottom > listTop && entryY < listBottom) {
                int ly = entryY;
                if (ly >= listTop && ly + lineH <= listBottom) {
                    graphics.text(font, line.title(), listX, ly, line.accentColor(), true);
                }
                ly += lineH;
                if (line.valueText() != null && !line.valueText().isEmpty()) {
                    if (ly >= listTop && ly + lineH <= listBottom) {
                        graphics.text(font, "  " + line.valueText(), listX, ly, COLOR_TOTALS_VALUE, false);
                    }
                    ly += lineH;
                }
                for (String wline : wrappedExplains.get(i)) {
                    if (ly >= listTop && ly + lineH <= listBottom) {
                        graphics.text(font, "  " + wline, listX, ly, COLOR_TOTALS_EXPLAIN, false);
                    }
                    ly += lineH;
                }
            }

            entryY += entryHeight;
        }

        // Same thumb maths as the quest list. The extra contentHeight > 0 check also prevents
        // division by zero when there are no entries.
        int barX = listX + listWidth + QUEST_SCROLLBAR_GAP;
        graphics.fill(barX, listTop, barX + QUEST_SCROLLBAR_WIDTH, listBottom, COLOR_TAB_SCROLLBAR_TRACK);
        if (totalsMaxScroll > 0 && listHeight > 0 && contentHeight > 0) {
            int thumbHeight = (int) ((long) listHeight * listHeight / contentHeight);
            thumbHeight = Math.max(14, Math.min(thumbHeight, listHeight));
            int scrollRange = listHeight - thumbHeight;
            int thumbY = listTop + (scrollRange <= 0 ? 0 : (int) ((long) totalsScrollY * scrollRange / totalsMaxScroll));
            graphics.fill(barX, thumbY, barX + QUEST_SCROLLBAR_WIDTH, thumbY + thumbHeight,
                    COLOR_TAB_SCROLLBAR_THUMB);
            totalsScrollBarBounds = new int[]{barX - 2, listTop, QUEST_SCROLLBAR_WIDTH + 4, listHeight};
        } else {
            totalsScrollBarBounds = null;
        }
    }

    /**
     * Adds up the ADD_VALUE amounts for one attribute that apply to the main hand. Other slots,
     * other attributes and multiplying operations are ignored. A stack without the component uses
     * ItemAttributeModifiers.EMPTY and gives 0.
     */
    private static float sumMainhandAttributeModifier(ItemStack stack,
                                                      Holder<Attribute> attribute) {
        ItemAttributeModifiers attrMods = stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        float sum = 0.0f;
        for (ItemAttributeModifiers.Entry entry : attrMods.modifiers()) {
            if (!entry.slot().test(EquipmentSlot.MAINHAND)) continue;
            // Attributes are compared as holder references, not by id.
            if (entry.attribute() != attribute) continue;
            if (entry.modifier().operation() != AttributeModifier.Operation.ADD_VALUE) continue;
            sum += (float) entry.modifier().amount();
        }
        return sum;
    }

    /**
     * Recomputes the player's combined bonuses for the overlay from level, stat tiers, gift tier
     * bonuses, limiters, brooch affixes and config tuning, then adds lines for equipped skills and
     * active brooch affixes. The values are recomputed here for display and not read back from the
     * player's attributes.
     */
    private List<TotalsLine> buildTotalsLines(PlayerData data, Player player) {
        List<TotalsLine> lines = new ArrayList<>();

        AdventurerModConfig.LevelBonusTuning tuning =
                AdventurerModConfig.INSTANCE.levelBonuses;

        int level = data.level;

        // Toughness appears only from the configured minimum level and then grows by a fixed
        // amount per level.
        if (level >= tuning.armorToughnessMinLevel) {
            lines.add(new TotalsLine(
                    "Armor Toughness (from Level)",
                    String.format("+%.1f", level * tuning.armorToughnessPerLevel),
                    "Toughness makes strong hits stop ignoring your armor. "
                            + "Regular armor points alone stop mattering as much against a really hard hit. "
                            + "Toughness is what keeps helping.",
                    COLOR_LEVEL));
        }

        AdventurerModConfig.StatTuning statTuning =
                AdventurerModConfig.INSTANCE.statTuning;

        // A stat's effective tier is its XP tier from 0 to 12 plus any tier bonus from gifts. The
        // limiter fraction then scales every per-tier value, so a lowered limiter shrinks the
        // shown bonus.
        int strTier = getTierIndex(data.strengthXp) + data.getGiftTierBonus(PlayerData.GiftStat.STRENGTH);
        float strLimiter = data.getLimiterFraction(PlayerData.LimiterStat.STRENGTH);
        float levelFlatDmg = (float) (level * tuning.attackDamagePerLevel);
        float strFlatDmg = (float) (strTier * statTuning.strengthDamageFlatPerTier * strLimiter);
        float strPctDmg = (float) (strTier * statTuning.strengthDamagePctPerTier * strLimiter);
        float broochDmgPct = (player != null) ? BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.DAMAGE) : 0f;

        ItemStack mainhandStack = (player != null) ? player.getMainHandItem() : ItemStack.EMPTY;
        // A bow or crossbow in the main hand switches the damage line to an estimated arrow
        // damage. Any other item, or an empty hand, uses the melee formula.
        boolean holdingBow = mainhandStack.is(Items.BOW) || mainhandStack.is(Items.CROSSBOW);

        if (holdingBow) {

            // Arrow damage is estimated from a fixed 6-point base, since no arrow is being
            // inspected.
            final float AVERAGE_VANILLA_ARROW_DAMAGE = 6f;
            float broochBowDmgPct = (player != null)
                    ? BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.BOW_DAMAGE) : 0f;
            // The level bonus is stored as a multiplier. 1.1 would add 6 × 0.1 = 0.6. Strength
            // adds its flat damage plus its percent of the base, and the bow brooch adds its
            // percent of the base.
            float levelBowBonus = AVERAGE_VANILLA_ARROW_DAMAGE * (LevelBonusApplier.getDamageBonus(level) - 1f);
            float totalBowDamage = AVERAGE_VANILLA_ARROW_DAMAGE + levelBowBonus
                    + strFlatDmg + AVERAGE_VANILLA_ARROW_DAMAGE * strPctDmg
                    + AVERAGE_VANILLA_ARROW_DAMAGE * broochBowDmgPct;

            lines.add(new TotalsLine(
                    "Bow Damage",
                    String.format("%.1f", totalBowDamage),
                    "Average damage per fully-drawn arrow, everything counted: your Adventurer Level, Strength, "
                            + "and any Bow Damage Brooch. Assumes a plain vanilla arrow at full draw with no Power enchant.",
                    COLOR_STRENGTH));
        } else {
            // Melee is estimated as the base 1 plus the weapon's flat bonus, with level and
            // strength flat damage added, all then multiplied by the summed percent bonuses. A +6
            // weapon, 0.5 level, 1.0 strength flat, 10% strength and 5% brooch give 8.5 × 1.15 =
            // 9.775, shown as "9.8".
            float weaponFlatDmg = mainhandStack.isEmpty()
                    ? 0f
                    : sumMainhandAttributeModifier(mainhandStack, Attributes.ATTACK_DAMAGE);
            float weaponBaseDmg = 1.0f + weaponFlatDmg;
            float totalDamage = (weaponBaseDmg + levelFlatDmg + strFlatDmg)
                    * (1f + strPctDmg + broochDmgPct);

            lines.add(new TotalsLine(
                    "Damage",
                    String.format("%.1f", totalDamage),
                    "How hard you currently hit with your hand, everything counted: your Adventurer Level, "
                            + "Strength, any Damage Brooch, and your weapon and gear.",
                    COLOR_STRENGTH));
        }

        // Attack speed starts from 4 plus the weapon's ADD_VALUE modifier. A -2.4 modifier gives
        // 1.6 before agility and brooch percentages multiply it.
        float weaponAtkSpdMod = mainhandStack.isEmpty()
                ? 0f
                : sumMainhandAttributeModifier(mainhandStack, Attributes.ATTACK_SPEED);
        float baseAtkSpd = 4.0f + weaponAtkSpdMod;
        int agiTier = getTierIndex(data.agilityXp) + data.getGiftTierBonus(PlayerData.GiftStat.AGILITY);
        float agiLimiter = data.getLimiterFraction(PlayerData.LimiterStat.AGILITY);
        float agiPctAtkSpd = (float) (agiTier * statTuning.agilityAttackSpeedPerTier * agiLimiter);
        float broochAtkSpdPct = (player != null) ? BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.ATTACK_SPEED) : 0f;
        float totalAtkSpd = baseAtkSpd * (1f + agiPctAtkSpd + broochAtkSpdPct);

        lines.add(new TotalsLine(
                "Attack Speed",
                String.format("%.2f attacks/sec", totalAtkSpd),
                "How many times per second you can swing at full strength, everything counted: your "
                        + "weapon, Agility, and any Attack Speed Brooch. (Skills that also touch attack speed, "
                        + "examples: Heavy Weapon, Sword Mastery, won't be touched in here, same as Damage above "
                        + "doesn't count skill bonuses either.)",
                COLOR_AGILITY));

        // Mining is shown as a plain sum of the strength and brooch percentages, not as a
        // multiplier.
        float strMiningPct = (float) (strTier * statTuning.strengthMiningPerTier * strLimiter);
        float broochMiningPct = (player != null) ? BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.MINING_SPEED) : 0f;
        lines.add(new TotalsLine(
                "Mining Speed",
                String.format("+%.0f%%", (strMiningPct + broochMiningPct) * 100f),
                "How much faster you break blocks, everything counted: your Strength and any Mining "
                        + "Speed Brooch. (Fissure's own Haste II, if learned, is a separate potion effect and "
                        + "isn't part of this percentage)",
                COLOR_STRENGTH));

        // Movement speed starts at 0.1. For example, with level flat speed 0.01, 10% agility and
        // no brooch, the total is 0.11 × 1.1 = 0.121, which shows as +21.0% over 0.1.
        float levelFlatSpeed = (float) (tuning.speedBase * (level * tuning.speedBonusPerLevel));
        float agiPctSpeed = (float) (agiTier * statTuning.agilitySpeedPerTier * agiLimiter);
        float broochSpeedPct = (player != null) ? BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.SPEED) : 0f;
        float baseSpeed = 0.1f;
        float totalSpeed = (baseSpeed + levelFlatSpeed) * (1f + agiPctSpeed + broochSpeedPct);
        float speedPctOfBase = ((totalSpeed / baseSpeed) - 1f) * 100f;

        lines.add(new TotalsLine(
                "Speed",
                String.format("+%.1f%%", speedPctOfBase),
                "How much faster you currently move than vanilla's default walking speed, everything "
                        + "counted: your Adventurer Level, Agility, any Speed Brooch, and your gear.",
                COLOR_AGILITY));

        float swimSpeedPct = (float) (agiTier * statTuning.agilitySwimSpeedPerTier * agiLimiter);
        lines.add(new TotalsLine(
                "Swim Speed",
                String.format("+%.1f%%", swimSpeedPct * 100f),
                "How much faster you swim. Comes from Agility.",
                COLOR_AGILITY));

        float safeFallBlocks = (float) (agiTier * statTuning.agilitySafeFallPerTier * agiLimiter);
        lines.add(new TotalsLine(
                "Safe Fall",
                String.format("+%.1f blocks", safeFallBlocks),
                "How many extra blocks you can fall before taking damage. Comes from Agility.",
                COLOR_AGILITY));

        // Damage reduction adds the level, defence and resistance brooch fractions before capping
        // at 0.75. A raw 0.82 shows "75.0% (capped from 82.0%)".
        int defTier = getTierIndex(data.defenceXp) + data.getGiftTierBonus(PlayerData.GiftStat.DEFENCE);
        float defLimiter = data.getLimiterFraction(PlayerData.LimiterStat.DEFENCE);
        float resistanceAffix = (player != null) ? BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.RESISTANCE) : 0f;
        float rawDmgReduction = LevelBonusApplier.getDamageReduction(level)
                + StatApplier.getDefenceReduction(defTier, defLimiter)
                + resistanceAffix;
        float cappedDmgReduction = Math.min(rawDmgReduction, 0.75f);
        String dmgReductionValue = (rawDmgReduction > 0.75f)
                ? String.format("%.1f%% (capped from %.1f%%)", cappedDmgReduction * 100.0, rawDmgReduction * 100.0)
                : String.format("%.1f%%", cappedDmgReduction * 100.0);
        lines.add(new TotalsLine(
                "Damage Reduction",
                dmgReductionValue,
                "How much flat damage gets cut off a hit before it lands, everything counted: your "
                        + "Adventurer Level, Defence, and any Resistance Brooch you have socketed.",
                COLOR_DEFENCE));

        // Mitigation is computed apart from the capped reduction, with no cap of its own here.
        float mitigationPct = defTier * statTuning.defenceMitigationPerTier * defLimiter;
        lines.add(new TotalsLine(
                "Mitigation",
                String.format("+%.1f%%", mitigationPct * 100f),
                "An extra percentage cut off every hit, on top of Damage Reduction above "
                        + "the two stack together rather than one replacing the other. Comes from Defence.",
                COLOR_DEFENCE));

        float kbResistPct = (float) (defTier * statTuning.defenceKbResistancePerTier * defLimiter);
        lines.add(new TotalsLine(
                "Knockback Resistance",
                String.format("+%.1f%%", kbResistPct * 100f),
                "How much less you get knocked back when hit. Comes from Defence.",
                COLOR_DEFENCE));

        float magicResistPct = StatApplier.getMagicResistance(defTier, defLimiter);
        lines.add(new TotalsLine(
                "Magic Resistance",
                String.format("+%.1f%%", magicResistPct * 100f),
                "Cuts incoming magic damage (spells, potions, wither, poison) the only Defence term that "
                        + "applies to that damage type; Damage Reduction and Mitigation above only apply to "
                        + "melee/ranged hits. Comes from Defence.",
                COLOR_DEFENCE));

        // Mana is read from the maxMana field already in the data, not recomputed.
        lines.add(new TotalsLine(
                "Mana",
                String.format("%d max", data.maxMana),
                "How much mana you can hold, everything counted: your Adventurer Level, Magic, and any "
                        + "Mana Control skills you've learned.",
                COLOR_MAGIC));

        // Empty slots are skipped by addSkillTotalsLine. B slots are listed only when the tier has
        // a second slot.
        addSkillTotalsLine(lines, "Tier 1 Skill", data.getSkillTier1());
        addSkillTotalsLine(lines, "Tier 2 Spell (A)", data.getSkillTier2());
        if (data.hasSecondSlot(2)) {
            addSkillTotalsLine(lines, "Tier 2 Spell (B)", data.getSkillTier2B());
        }
        addSkillTotalsLine(lines, "Tier 3 Skill", data.getSkillTier3());
        addSkillTotalsLine(lines, "Tier 4 Spell (A)", data.getSkillTier4());
        if (data.hasSecondSlot(4)) {
            addSkillTotalsLine(lines, "Tier 4 Spell (B)", data.getSkillTier4B());
        }
        addSkillTotalsLine(lines, "Tier 5 Skill", data.getSkillTier5());

        // One line per brooch affix with a positive total. Affixes with nothing socketed are left
        // out.
        if (player != null) {
            for (BroochAffixType type : BroochAffixType.values()) {
                float total = BroochEffectHandler.getTotalAffixValue(player, type);
                if (total <= 0f) continue;
                lines.add(new TotalsLine(
                        "Brooch: " + type.label(),
                        String.format("+%.1f%%", total * 100f),
                        broochAffixExplain(type),
                        COLOR_LEVEL_BONUS));
            }
        }

        return lines;
    }

    /**
     * Draws the skill catalogue over the page. Each tier has a header that can expand to list
     * every skill, showing name and description for unlocked ones and a placeholder for locked
     * ones. Scrolling works like the totals overlay.
     */
    private void renderGrimoireOverlay(GuiGraphicsExtractor graphics, Font font, PlayerData data,
                                       int panelX, int panelY, int panelWidth, int panelHeight,
                                       int mouseX, int mouseY, int lineH) {
        graphics.fill(0, 0, width, height, COLOR_TOTALS_DIM);

        int boxX = panelX + 20;
        int boxY = panelY + 10;
        int boxWidth = panelWidth - 40;
        int boxHeight = panelHeight - 20;
        graphics.fill(boxX - 1, boxY - 1, boxX + boxWidth + 1, boxY + boxHeight + 1, COLOR_TOTALS_BORDER);
        graphics.fillGradient(boxX, boxY, boxX + boxWidth, boxY + boxHeight,
                COLOR_TOTALS_BG_BOTTOM, COLOR_TOTALS_BG_TOP);

        int y = boxY + 10;
        y = drawCenteredScaled(graphics, font, "Your Soul Grimoire", boxX, boxWidth, y, COLOR_NAME, 1.4f, lineH);
        drawCentered(graphics, font, "Every skill and spell, click the tier to expand it.",
                boxX, boxWidth, y, COLOR_STAT_BONUS_TEXT);
        y += lineH + 8;

        int closeSize = 16;
        grimoireCloseBounds = new int[]{boxX + boxWidth - closeSize - 6, boxY + 6, closeSize, closeSize};
        boolean closeHovered = contains(grimoireCloseBounds, mouseX, mouseY);
        graphics.fill(grimoireCloseBounds[0], grimoireCloseBounds[1],
                grimoireCloseBounds[0] + closeSize, grimoireCloseBounds[1] + closeSize,
                closeHovered ? COLOR_TOTALS_CLOSE_BG_HOVER : COLOR_TOTALS_CLOSE_BG);
        drawCentered(graphics, font, "x", grimoireCloseBounds[0], closeSize, grimoireCloseBounds[1] + 4, COLOR_TOTALS_CLOSE_TEXT);

        graphics.fill(boxX + 10, y, boxX + boxWidth - 10, y + 1, COLOR_HEADER_DIVIDER);
        y += 10;

        int listX = boxX + 14;
        int listWidth = boxWidth - 28 - QUEST_SCROLLBAR_GAP - QUEST_SCROLLBAR_WIDTH;
        int listTop = y;
        int listBottom = boxY + boxHeight - 10;
        int listHeight = Math.max(0, listBottom - listTop);
        grimoireListBounds = new int[]{listX, listTop, listWidth + QUEST_SCROLLBAR_WIDTH + QUEST_SCROLLBAR_GAP, listHeight};

        List<GrimoireEntry> entries = buildGrimoireEntries(data);

        List<Integer> heights = new ArrayList<>(entries.size());
        List<List<String>> wrappedDescs = new ArrayList<>(entries.size());
        int contentHeight = 0;
        // Every entry takes one title row plus its wrapped description rows. Headers get 6 px more
        // so they stand apart. Descriptions wrap 8 px narrower than the list, minus the entry's
        // indent.
        for (GrimoireEntry entry : entries) {
            List<String> wrapped = entry.description() != null
                    ? wrapText(font, entry.description(), listWidth - 8 - entry.indent())
                    : List.of();
            wrappedDescs.add(wrapped);
            int h = lineH + wrapped.size() * lineH;
            if (entry.headerTier() != null) h += 6;
            heights.add(h);
            contentHeight += h;
        }

        grimoireMaxScroll = Math.max(0, contentHeight - listHeight);
        grimoireScrollY = Math.max(0, Math.min(grimoireScrollY, grimoireMaxScroll));

        int entryY = listTop - grimoireScrollY;
        for (int i = 0; i < entries.size(); i++) {
            GrimoireEntry entry = entries.get(i);
            int entryHeight = heights.get(i);
            int entryBottom = entryY + entryHeight;

            if (entryBottom > listTop && entryY < listBottom) {
                // Only skill rows get a background, clipped to the list. A non-null description
                // marks the unlocked tint.
                if (entry.headerTier() == null) {
                    boolean unlockedRow = entry.description() != null;
                    int rowBg = unlockedRow ? COLOR_TAB_UNLOCKED_BG : COLOR_TAB_LOCKED_BG;
                    int rowTop = Math.max(entryY, listTop);
                    int rowBottom = Math.min(entryBottom, listBottom);
                    if (rowBottom > rowTop) {
                        graphics.fill(listX, rowTop, listX + listWidth, rowBottom, rowBg);
                    }
                }

                // Header text is shifted 3 px down inside its taller row and drawn with a shadow.
                // Skill names use no shadow.
                int ly = entry.headerTier() != null ? entryY + 3 : entryY;
                if (ly >= listTop && ly + lineH <= listBottom) {
                    graphics.text(font, entry.headerText(), listX + entry.indent(), ly, entry.headerColor(), entry.headerTier() != null);
                }
                if (entry.headerTier() != null) {
                    // Header hit boxes use the unclipped row position, so a header half scrolled
                    // out can still be clicked on its visible part. mouseClicked walks this map to
                    // toggle tiers.
                    grimoireTierHeaderBounds.put(entry.headerTier(), new int[]{listX, entryY, listWidth, entryHeight});
                }
                ly += lineH;
                for (String wline : wrappedDescs.get(i)) {
                    if (ly >= listTop && ly + lineH <= listBottom) {
                        graphics.text(font, wline, listX + entry.indent() + 4, ly, COLOR_SKILL_DESC, false);
                    }
                    ly += lineH;
                }
            }
            entryY += entryHeight;
        }

        int barX = listX + listWidth + QUEST_SCROLLBAR_GAP;
        graphics.fill(barX, listTop, barX + QUEST_SCROLLBAR_WIDTH, listBottom, COLOR_TAB_SCROLLBAR_TRACK);
        if (grimoireMaxScroll > 0 && listHeight > 0 && contentHeight > 0) {
            int thumbHeight = (int) ((long) listHeight * listHeight / contentHeight);
            thumbHeight = Math.max(14, Math.min(thumbHeight, listHeight));
            int scrollRange = listHeight - thumbHeight;
            int thumbY = listTop + (scrollRange <= 0 ? 0 : (int) ((long) grimoireScrollY * scrollRange / grimoireMaxScroll));
            graphics.fill(barX, thumbY, barX + QUEST_SCROLLBAR_WIDTH, thumbY + thumbHeight,
                    COLOR_TAB_SCROLLBAR_THUMB);
            grimoireScrollBarBounds = new int[]{barX - 2, listTop, QUEST_SCROLLBAR_WIDTH + 4, listHeight};
        } else {
            grimoireScrollBarBounds = null;
        }
    }

    /**
     * Emits one header per tier from 1 to 5, with a learned/total count. Skill rows follow only
     * for tiers in openGrimoireTiers, in Skill declaration order.
     */
    private List<GrimoireEntry> buildGrimoireEntries(PlayerData data) {
        List<GrimoireEntry> entries = new ArrayList<>();

        for (int tier = 1; tier <= 5; tier++) {
            List<Skill> tierSkills = orderedSkillsForTier(tier);
            Set<Skill> unlocked = data.getUnlockedForTier(tier);
            // A null unlocked set counts as zero learned and treats every skill as locked.
            int unlockedCount = unlocked != null ? unlocked.size() : 0;
            boolean open = openGrimoireTiers.contains(tier);

            String arrow = open ? "[-]" : "[+]";
            String header = arrow + " " + GRIMOIRE_TIER_LABELS[tier]
                    + "  (" + unlockedCount + "/" + tierSkills.size() + " learned)";
            entries.add(new GrimoireEntry(header, COLOR_SECTION_HEADER, 0, tier, null));

            if (open) {
                for (Skill skill : tierSkills) {
                    boolean isUnlocked = unlocked != null && unlocked.contains(skill);
                    if (isUnlocked) {
                        String nameLine = skill.displayName + " (" + skill.rarity.displayName + ")";
                        entries.add(new GrimoireEntry(nameLine, rarityHudColor(skill), 10, null, skill.description));
                    } else {
                        entries.add(new GrimoireEntry("???", COLOR_TAB_LOCKED_TEXT, 10, null, null));
                    }
                }
            }
        }
        return entries;
    }

    /**
     * A switch expression over the enum without a default. Adding an affix type makes this fail to
     * compile until it has its own text.
     */
    private static String broochAffixExplain(BroochAffixType type) {
        return switch (type) {
            case DAMAGE -> "Extra melee damage. Already folded into your Damage total above.";
            case BOW_DAMAGE -> "Extra damage on arrows fired from a bow.";
            case SPEED -> "Extra movement speed. Already folded into your Speed total above.";
            case MINING_SPEED -> "Mines blocks faster. Already folded into your Mining Speed total above.";
            case ATTACK_SPEED -> "Swings your weapon faster. Already folded into your Attack Speed total above.";
            case RESISTANCE -> "Extra flat damage reduction. Already folded into your Damage Reduction total above.";
            case FORTUNE -> "Chance to trigger a bonus drop, the same way the vanilla Fortune enchantment does.";
            case CRITICAL_CHANCE -> "Chance per hit to land a critical strike.";
            case MAX_MANA -> "Extra max mana.";
            case MANA_REGEN -> "Mana refills faster.";
            case LOOTING -> "Chance to trigger a bonus drop from a kill, the same way the vanilla Looting enchantment does.";
        };
    }

    /**
     * Adds a title-only section for an equipped skill. The null value text makes the overlay leave
     * out the value row, and a null skill adds nothing.
     */
    private void addSkillTotalsLine(List<TotalsLine> lines, String label, Skill skill) {
        if (skill == null) return;
        lines.add(new TotalsLine(
                label + ": " + skill.displayName + " (" + skill.rarity.displayName + ")",
                null,
                skill.description,
                rarityHudColor(skill)));
    }

    /**
     * Names the four armour slots. Any other slot falls back to "Armor".
     */
    private static String slotDisplayName(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "Helmet";
            case CHEST -> "Chestplate";
            case LEGS -> "Leggings";
            case FEET -> "Boots";
            default -> "Armor";
        };
    }

    /**
     * Upper-cases the first character and lower-cases the rest using Locale.ROOT, so "iRON"
     * becomes "Iron". Null and empty strings are returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Modal confirm for spending one gift point on pendingGiftStat, which must be non-null. It
     * dims the screen, centres the box, and rebuilds both button hit boxes for mouseClicked.
     */
    private void renderGiftConfirmPopup(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {

        graphics.fill(0, 0, width, height, COLOR_POPUP_DIM);

        int boxX = (width - POPUP_WIDTH) / 2;
        int boxY = (height - POPUP_HEIGHT) / 2;
        graphics.fill(boxX - 1, boxY - 1, boxX + POPUP_WIDTH + 1, boxY + POPUP_HEIGHT + 1, COLOR_POPUP_BORDER);
        graphics.fillGradient(boxX, boxY, boxX + POPUP_WIDTH, boxY + POPUP_HEIGHT,
                COLOR_POPUP_BG_BOTTOM, COLOR_POPUP_BG_TOP);

        String statName = giftStatDisplayName(pendingGiftStat);
        String line1 = "Apply 1 Gift to " + statName + "?";
        String line2 = "This cannot be undone.";

        int textY = boxY + 16;
        drawCentered(graphics, font, line1, boxX, POPUP_WIDTH, textY, COLOR_POPUP_TEXT);
        drawCentered(graphics, font, line2, boxX, POPUP_WIDTH, textY + font.lineHeight + 2, COLOR_BORDER_INNER);

        // With a 220-px box and 80-px buttons 16 px apart, Confirm starts at boxX + 22 and Cancel
        // at boxX + 118, both at boxY + 58.
        int buttonY = boxY + POPUP_HEIGHT - POPUP_BUTTON_HEIGHT - 12;
        int gap = 16;
        int confirmX = boxX + POPUP_WIDTH / 2 - POPUP_BUTTON_WIDTH - gap / 2;
        int cancelX = boxX + POPUP_WIDTH / 2 + gap / 2;

        giftConfirmBounds = new int[]{confirmX, buttonY, POPUP_BUTTON_WIDTH, POPUP_BUTTON_HEIGHT};
        giftCancelBounds = new int[]{cancelX, buttonY, POPUP_BUTTON_WIDTH, POPUP_BUTTON_HEIGHT};

        drawPopupButton(graphics, font, giftConfirmBounds, "Confirm", mouseX, mouseY,
                COLOR_POPUP_CONFIRM_BG, COLOR_POPUP_CONFIRM_BG_HOVER, COLOR_POPUP_CONFIRM_TEXT);
        drawPopupButton(graphics, font, giftCancelBounds, "Cancel", mouseX, mouseY,
                COLOR_POPUP_CANCEL_BG, COLOR_POPUP_CANCEL_BG_HOVER, COLOR_POPUP_CANCEL_TEXT);
    }

    /**
     * 1-px border, background chosen by hover, and the label centred on both axes inside the
     * bounds.
     */
    private void drawPopupButton(GuiGraphicsExtractor graphics, Font font, int[] bounds, String label,
                                 int mouseX, int mouseY, int bg, int bgHover, int textColor) {
        boolean hovered = contains(bounds, mouseX, mouseY);
        graphics.fill(bounds[0] - 1, bounds[1] - 1, bounds[0] + bounds[2] + 1, bounds[1] + bounds[3] + 1, COLOR_POPUP_BORDER);
        graphics.fill(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3], hovered ? bgHover : bg);
        drawCentered(graphics, font, label, bounds[0], bounds[2], bounds[1] + (bounds[3] - font.lineHeight) / 2, textColor);
    }

    /**
     * Exhaustive switch over GiftStat, so a new stat must be given a name here before the code
     * compiles.
     */
    private static String giftStatDisplayName(PlayerData.GiftStat stat) {
        return switch (stat) {
            case STRENGTH -> "Strength";
            case AGILITY -> "Agility";
            case DEFENCE -> "Defence";
            case MAGIC -> "Magic";
        };
    }

    /**
     * Needs a non-null pendingGiftStat, since it calls name() on it. The stat is sent by enum name
     * and the popup is cleared. Local data is not changed here.
     */
    private void confirmGiftApply() {

        ClientPlayNetworking.send(
                new ApplyGiftPacket(pendingGiftStat.name()));
        pendingGiftStat = null;
    }

    /**
     * Only closes the popup, and costs no points. Switching pages calls it as well.
     */
    private void cancelGiftApply() {
        pendingGiftStat = null;
    }

    /**
     * Draws the horizontal switch strip for the tier and slot in openTierTab. Every skill in the
     * tier is shown, sorted by rarity then name, with selected, equipped-elsewhere, unlocked and
     * locked looks. It rebuilds the frame, close, entry and scrollbar hit data.
     */
    private void renderTierTab(GuiGraphicsExtractor graphics, Font font, PlayerData data,
                               int panelX, int panelY, int panelWidth, int panelHeight) {
        int tabX = panelX + 4;
        int tabWidth = panelWidth - 8;
        int tabY = panelY + panelHeight - TAB_HEIGHT - 4;
        tabFrameBounds = new int[]{tabX, tabY, tabWidth, TAB_HEIGHT};

        graphics.fill(tabX - 1, tabY - 1, tabX + tabWidth + 1, tabY + TAB_HEIGHT + 1, COLOR_TAB_BORDER);
        graphics.fillGradient(tabX, tabY, tabX + tabWidth, tabY + TAB_HEIGHT,
                COLOR_TAB_BG_BOTTOM, COLOR_TAB_BG_TOP);

        // Splits the stored key back into tier and slot. For example 14 opens tier 4, slot B.
        int tier = tierOf(openTierTab);
        int slot = slotOf(openTierTab);
        List<Skill> tierSkills = allSkillsForTier(tier);
        Set<Skill> unlocked = data.getUnlockedForTier(tier);
        Skill equipped = data.getSkillForSlot(tier, slot);
        int unlockedCount = unlocked != null ? unlocked.size() : 0;

        // Only the dual-slot tiers 2 and 4 get an (A) or (B) suffix in the header.
        String[] tierLabels = {"", "Tier 1 Skill", "Tier 2 Spell", "Tier 3 Skill", "Tier 4 Spell", "Tier 5 Skill"};
        String slotSuffix = (tier == 2 || tier == 4) ? (slot == 1 ? " (B)" : " (A)") : "";
        String header = tierLabels[tier] + slotSuffix + " switch";
        String countText = unlockedCount + " / " + tierSkills.size() + " learned";
        int headerY = tabY + 4;
        graphics.text(font, header, tabX + 8, headerY, COLOR_TAB_HEADER_TEXT, false);
        int countW = font.width(countText);
        // The count is right-aligned with an extra 16 px so it stays clear of the close glyph.
        graphics.text(font, countText, tabX + tabWidth - 8 - countW - 16, headerY, COLOR_TAB_COUNT_TEXT, false);

        String closeText = "\u00d7";
        int closeW = font.width(closeText);
        int closeX = tabX + tabWidth - 8 - closeW;
        graphics.text(font, closeText, closeX, headerY, COLOR_TAB_CLOSE_TEXT, true);
        // The close box is padded 3 px left and right and 2 px above and below the glyph.
        tabCloseBounds = new int[]{closeX - 3, headerY - 2, closeW + 6, lineHeightSafe(font) + 4};

        int stripX = tabX + TAB_SIDE_INSET;
        int stripY = tabY + TAB_HEADER_H + 6;
        int stripWidth = tabWidth - TAB_SIDE_INSET * 2;

        // Five skills need 5 × 94 - 6 = 464 px. On a 300-px strip that gives tabMaxScroll 164, and
        // the thumb is 300 × 300 / 464 = 193 px wide.
        int contentWidth = tierSkills.isEmpty()
                ? 0
                : tierSkills.size() * (TAB_ENTRY_WIDTH + TAB_ENTRY_GAP) - TAB_ENTRY_GAP;
        tabMaxScroll = Math.max(0, contentWidth - stripWidth);
        tabScrollX = Math.max(0, Math.min(tabScrollX, tabMaxScroll));

        int stripRight = stripX + stripWidth;
        int entryX = stripX - tabScrollX;
        boolean dualSlotTier = (tier == 2 || tier == 4);
        // 1 - slot picks the other slot of a dual tier. Single-slot tiers have no other slot, so
        // nothing is marked as equipped elsewhere.
        Skill otherSlotSkill = dualSlotTier ? data.getSkillForSlot(tier, 1 - slot) : null;
        for (Skill skill : tierSkills) {
            boolean isUnlocked = unlocked != null && unlocked.contains(skill);
            boolean isSelected = (skill == equipped);

            boolean isEquippedOtherSlot = (otherSlotSkill != null && otherSlotSkill == skill);

            int entryRight = entryX + TAB_ENTRY_WIDTH;
            // Entries wholly outside the strip are not drawn. Partly visible ones get a background
            // clipped to the strip edges.
            if (!(entryRight <= stripX || entryX >= stripRight)) {
                int drawX1 = Math.max(entryX, stripX);
                int drawX2 = Math.min(entryRight, stripRight);

                int bg = (isSelected || isEquippedOtherSlot)
                        ? COLOR_TAB_SELECTED_BG
                        : (isUnlocked ? COLOR_TAB_UNLOCKED_BG : COLOR_TAB_LOCKED_BG);

                graphics.fill(drawX1, stripY, drawX2, stripY + TAB_ENTRY_HEIGHT, bg);

                if (isSelected || isEquippedOtherSlot) {
                    graphics.fill(drawX1, stripY, drawX2, stripY + 1, COLOR_TAB_BORDER);
                    graphics.fill(drawX1, stripY + TAB_ENTRY_HEIGHT - 1, drawX2, stripY + TAB_ENTRY_HEIGHT, COLOR_TAB_BORDER);
                }

                // Names and tags are drawn only for fully visible entries, since text cannot be
                // clipped here. An entry equipped in the other slot shows its rarity colour even
                // when it is not unlocked.
                boolean fullyVisible = entryX >= stripX && entryRight <= stripRight;
                if (fullyVisible) {
                    int nameColor = isUnlocked || isEquippedOtherSlot ? rarityHudColor(skill) : COLOR_TAB_LOCKED_TEXT;

                    String fittedName = truncateToWidth(font, skill.displayName, TAB_ENTRY_WIDTH - 6);
                    drawCentered(graphics, font, fittedName, entryX, TAB_ENTRY_WIDTH, stripY + 6, nameColor);
                    if (isSelected) {
                        drawCentered(graphics, font, "Selected", entryX, TAB_ENTRY_WIDTH, stripY + TAB_ENTRY_HEIGHT - lineHeightSafe(font) - 4, COLOR_TAB_SELECTED_TEXT);
                    } else if (isEquippedOtherSlot) {
                        drawCentered(graphics, font, "Equipped", entryX, TAB_ENTRY_WIDTH, stripY + TAB_ENTRY_HEIGHT - lineHeightSafe(font) - 4, COLOR_TAB_SELECTED_TEXT);
                    }
                }
            }
            // Every entry is recorded, scrolled-out ones included, with its full unclipped box.
            tabEntryBounds.add(new TabEntry(entryX, stripY, TAB_ENTRY_WIDTH, TAB_ENTRY_HEIGHT, skill, isUnlocked, isEquippedOtherSlot));

            entryX += TAB_ENTRY_WIDTH + TAB_ENTRY_GAP;
        }

        // The track sits 6 px below the entries. The thumb maths is the quest list's, rotated to
        // horizontal. A positive tabMaxScroll already means contentWidth is above zero.
        int barY = stripY + TAB_ENTRY_HEIGHT + TAB_SCROLLBAR_GAP;
        graphics.fill(stripX, barY, stripRight, barY + TAB_SCROLLBAR_HEIGHT, COLOR_TAB_SCROLLBAR_TRACK);
        if (tabMaxScroll > 0) {
            int thumbWidth = (int) ((long) stripWidth * stripWidth / contentWidth);
            thumbWidth = Math.max(14, Math.min(thumbWidth, stripWidth));
            int scrollRange = stripWidth - thumbWidth;
            int thumbX = stripX + (scrollRange <= 0 ? 0 : (int) ((long) tabScrollX * scrollRange / tabMaxScroll));
            graphics.fill(thumbX, barY, thumbX + thumbWidth, barY + TAB_SCROLLBAR_HEIGHT, COLOR_TAB_SCROLLBAR_THUMB);
            tabScrollBarBounds = new int[]{stripX, barY - 2, stripWidth, TAB_SCROLLBAR_HEIGHT + 4};
        } else {
            tabScrollBarBounds = null;
        }
    }

    /**
     * Simply returns font.lineHeight. It exists so strip layout reads line height in one place.
     */
    private static int lineHeightSafe(Font font) {
        return font.lineHeight;
    }

    /**
     * Sorted by rarity ordinal and then display name. This order fixes the strip's left-to-right
     * layout and scroll positions.
     */
    private static List<Skill> allSkillsForTier(int tier) {
        List<Skill> list = new ArrayList<>();
        for (Skill s : Skill.values()) {
            if (s.grimTier == tier) list.add(s);
        }
        list.sort(Comparator
                .comparingInt((Skill s) -> s.rarity.ordinal())
                .thenComparing(s -> s.displayName));
        return list;
    }

    /**
     * Keeps Skill declaration order, which the grimoire list uses.
     */
    private static List<Skill> orderedSkillsForTier(int tier) {
        List<Skill> list = new ArrayList<>();
        for (Skill s : Skill.values()) {
            if (s.grimTier == tier) list.add(s);
        }
        return list;
    }

    /**
     * Maps the pointer X across the slider to a percent from 1 to 100. On a 100-px slider, x + 25
     * gives 1 + round(24.75) = 26. The value is written to the local data at once, so the next
     * frame shows it, and sent to the server with every call, including every drag step.
     */
    private void setLimiterFromMouseX(PlayerData.LimiterStat stat, int[] bounds, double mouseX) {
        double frac = (mouseX - bounds[0]) / bounds[2];
        frac = Math.max(0, Math.min(1, frac));
        int pct = 1 + (int) Math.round(frac * 99);

        ClientPlayerData.get().setLimiterPct(stat, pct);
        ClientPlayNetworking.send(
                new LimiterPacket(stat.name(), pct));
    }

    /**
     * Both edges are inclusive, so a box is effectively one pixel wider and taller than its size.
     * Null bounds never match, which lets callers pass fields that may be null.
     */
    private static boolean contains(int[] bounds, double mouseX, double mouseY) {
        return bounds != null
                && mouseX >= bounds[0] && mouseX <= bounds[0] + bounds[2]
                && mouseY >= bounds[1] && mouseY <= bounds[1] + bounds[3];
    }

    /**
     * Integer division shifts odd leftover widths half a pixel to the left.
     */
    private static void drawCentered(GuiGraphicsExtractor graphics, Font font, String text, int areaX, int areaWidth, int y, int color) {
        int textWidth = font.width(text);
        graphics.text(font, text, areaX + (areaWidth - textWidth) / 2, y, color, false);
    }

    /**
     * Plays the UI click at CLICK_SOUND_VOLUME. Every handled click calls this before changing
     * state.
     */
    private static void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, CLICK_SOUND_VOLUME));
    }

    /**
     * Keeps characters while text plus ".." still fits, trims trailing spaces, and then adds "..".
     * Text that already fits is returned unchanged, so only overlong strings get the ellipsis.
     */
    private static String truncateToWidth(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "..";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder fitted = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (font.width(fitted.toString() + c) + ellipsisWidth > maxWidth) break;
            fitted.append(c);
        }
        while (!fitted.isEmpty() && fitted.charAt(fitted.length() - 1) == ' ') {
            fitted.setLength(fitted.length() - 1);
        }
        return fitted + ellipsis;
    }

    /**
     * Centres text at the given scale by translating to the scaled start X and scaling the pose,
     * which push/pop keep local. It returns y + round(baseLineHeight × scale), so a caller can
     * chain lines.
     */
    private static int drawCenteredScaled(GuiGraphicsExtractor graphics, Font font, String text, int areaX, int areaWidth, int y, int color, float scale, int baseLineHeight) {
        int textWidth = font.width(text);
        float scaledWidth = textWidth * scale;
        float drawX = areaX + (areaWidth - scaledWidth) / 2f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(drawX, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, 0, 0, color, true);
        graphics.pose().popMatrix();
        return y + Math.round(baseLineHeight * scale);
    }

    /**
     * Clamps the fraction into 0 to 1 and rounds the fill width, so a 0.5 fraction on a 41-px bar
     * fills 21 px. A zero fill draws only the background.
     */
    private static void drawBar(GuiGraphicsExtractor graphics, int x, int y, int width, int height, float fraction, int bgColor, int fillColor) {
        fraction = Math.max(0f, Math.min(1f, fraction));
        graphics.fill(x, y, x + width, y + height, bgColor);
        int filled = Math.round(width * fraction);
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + height, fillColor);
        }
    }

    /**
     * A max of zero or less draws a full bar rather than dividing by zero. The "current / max"
     * text always shows the raw values, even when the fill is clamped.
     */
    private static void drawXpBar(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height, int current, int max, int fillColor, int bgColor, int borderColor, int textColor) {
        float fraction = max <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) current / max));
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, borderColor);
        graphics.fill(x, y, x + width, y + height, bgColor);
        int filled = Math.round(width * fraction);
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + height, fillColor);
        }
        String text = current + " / " + max;
        int textWidth = font.width(text);
        int textX = x + (width - textWidth) / 2;
        int textY = y + (height - font.lineHeight) / 2;
        graphics.text(font, text, textX, textY, textColor, true);
    }

    /**
     * Level mana is a fixed 2.5% per level, so level 8 shows +20.0% total mana. Damage reduction
     * and damage bonus come from LevelBonusApplier.
     */
    private static String getLevelBonuses(int level) {
        float dmgReductionPct = LevelBonusApplier.getDamageReduction(level) * 100f;
        float dmgBonusPct = (LevelBonusApplier.getDamageBonus(level) - 1f) * 100f;
        float manaBonusPct = level * 0.025f * 100f;
        return String.format("+%.1f%% dmg reduction, +%.1f%% dmg, +%.1f%% total mana", dmgReductionPct, dmgBonusPct, manaBonusPct);
    }

    private static boolean isSpellTier(int tier) {
        return tier == 2 || tier == 4;
    }

    /**
     * A last-switch time of 0 means the slot was never switched, so no cooldown applies. Otherwise
     * it returns the remaining wall-clock milliseconds, floored at 0. A spell switched 30 s ago
     * has 90,000 ms left.
     */
    private static long getSwitchCooldownRemainingMillis(PlayerData data, int tier, int slot) {
        boolean isSpell = isSpellTier(tier);
        long cooldownMs = (isSpell ? SPELL_SWITCH_COOLDOWN_SECONDS : SKILL_SWITCH_COOLDOWN_SECONDS) * 1000L;
        long lastSwitch = data.getLastSwitchTime(tier, slot);
        if (lastSwitch == 0L) return 0L;
        long elapsed = System.currentTimeMillis() - lastSwitch;
        return Math.max(0L, cooldownMs - elapsed);
    }

    /**
     * Rounds up to whole seconds and shows only minutes once any minute remains. 125,400 ms gives
     * 126 s, shown as "2m". 59,001 ms gives 60 s, shown as "1m". 4,200 ms gives "5s".
     */
    private static String formatCooldownShort(long remainingMillis) {
        long totalSeconds = (remainingMillis + 999L) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes > 0L ? (minutes + "m") : (seconds + "s");
    }

    /**
     * Exhaustive over rarity. Adding a rarity needs a colour here before the code compiles.
     */
    private static int rarityHudColor(Skill skill) {
        return switch (skill.rarity) {
            case COMMON -> 0xFFAAAAAA;
            case UNCOMMON -> 0xFF55DD55;
            case RARE -> 0xFF6C9BFF;
            case EPIC -> 0xFFD07CFF;
            case LEGENDARY -> 0xFFFFC94D;
        };
    }

    /**
     * getTier, getTierMax, getTierMin and getTierIndex use the same XP bands and must be changed
     * together. For example 7500 gives B, 8000, 7001 and 8. From 15000 upward min and max are both
     * 15000.
     */
    private static String getTier(int xp) {
        if (xp >= 15000) return "SSS";
        if (xp >= 10000) return "SS";
        if (xp >= 9001) return "S";
        if (xp >= 8001) return "A";
        if (xp >= 7001) return "B";
        if (xp >= 6001) return "C";
        if (xp >= 5001) return "D";
        if (xp >= 4001) return "E";
        if (xp >= 3001) return "F";
        if (xp >= 2001) return "G";
        if (xp >= 1001) return "H";
        if (xp >= 501) return "I";
        return "J";
    }

    private static int getTierMax(int xp) {
        if (xp >= 15000) return 15000;
        if (xp >= 10000) return 15000;
        if (xp >= 9001) return 10000;
        if (xp >= 8001) return 9000;
        if (xp >= 7001) return 8000;
        if (xp >= 6001) return 7000;
        if (xp >= 5001) return 6000;
        if (xp >= 4001) return 5000;
        if (xp >= 3001) return 4000;
        if (xp >= 2001) return 3000;
        if (xp >= 1001) return 2000;
        if (xp >= 501) return 1000;
        return 500;
    }

    private static int getTierMin(int xp) {
        if (xp >= 15000) return 15000;
        if (xp >= 10000) return 10000;
        if (xp >= 9001) return 9001;
        if (xp >= 8001) return 8001;
        if (xp >= 7001) return 7001;
        if (xp >= 6001) return 6001;
        if (xp >= 5001) return 5001;
        if (xp >= 4001) return 4001;
        if (xp >= 3001) return 3001;
        if (xp >= 2001) return 2001;
        if (xp >= 1001) return 1001;
        if (xp >= 501) return 501;
        return 0;
    }

    /**
     * Returns 0 to 12, one step per band. The per-tier bonus maths multiplies by this index, so J
     * gives no bonus.
     */
    private static int getTierIndex(int xp) {
        if (xp >= 15000) return 12;
        if (xp >= 10000) return 11;
        if (xp >= 9001) return 10;
        if (xp >= 8001) return 9;
        if (xp >= 7001) return 8;
        if (xp >= 6001) return 7;
        if (xp >= 5001) return 6;
        if (xp >= 4001) return 5;
        if (xp >= 3001) return 4;
        if (xp >= 2001) return 3;
        if (xp >= 1001) return 2;
        if (xp >= 501) return 1;
        return 0;
    }

    /**
     * Effective tier times each per-tier config value, scaled by the strength limiter. Percent
     * values are multiplied by 100 for display.
     */
    private static String getStrengthBonuses(PlayerData data) {
        int tier = getTierIndex(data.strengthXp) + data.getGiftTierBonus(PlayerData.GiftStat.STRENGTH);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.STRENGTH);
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("+%.2f dmg, +%.2f%% dmg, +%.0f%% mining eff",
                tier * t.strengthDamageFlatPerTier * limiter,
                tier * t.strengthDamagePctPerTier * 100.0 * limiter,
                tier * t.strengthMiningPerTier * 100.0 * limiter);
    }

    private static String getAgilityBonuses(PlayerData data) {
        int tier = getTierIndex(data.agilityXp) + data.getGiftTierBonus(PlayerData.GiftStat.AGILITY);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.AGILITY);
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("+%.1f%% spd, +%.0f%% atk spd, +%.0f%% swim, +%.1f safe fall",
                tier * t.agilitySpeedPerTier * 100.0 * limiter,
                tier * t.agilityAttackSpeedPerTier * 100.0 * limiter,
                tier * t.agilitySwimSpeedPerTier * 100.0 * limiter,
                tier * t.agilitySafeFallPerTier * limiter);
    }

    /**
     * Defence reduction here is capped at 0.75 on its own. The totals overlay caps the sum of
     * level, defence and brooch reduction instead.
     */
    private static String getDefenceBonuses(PlayerData data) {
        int tier = getTierIndex(data.defenceXp) + data.getGiftTierBonus(PlayerData.GiftStat.DEFENCE);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.DEFENCE);
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;
        float rawReduction = tier * t.defenceDamageReductionPerTier * limiter;
        float cappedReduction = Math.min(rawReduction, 0.75f);
        String reductionText = rawReduction > 0.75f
                ? String.format("+%.1f%% dmg reduction (capped from +%.1f%%)", cappedReduction * 100.0, rawReduction * 100.0)
                : String.format("+%.1f%% dmg reduction", cappedReduction * 100.0);
        return String.format("%s, +%.1f%% mitigation, +%.1f%% kb resist, +%.1f%% magic resist",
                reductionText,
                tier * t.defenceMitigationPerTier * 100.0 * limiter,
                tier * t.defenceKbResistancePerTier * 100.0 * limiter,
                tier * t.defenceMagicResistPerTier * 100.0 * limiter);
    }

    /**
     * Magic has no limiter. Mana is base plus tier × per-tier, and the regen interval gets shorter
     * by the per-tier amount at each tier.
     */
    private static String getMagicBonuses(PlayerData data) {
        int tier = getTierIndex(data.magicXp) + data.getGiftTierBonus(PlayerData.GiftStat.MAGIC);
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;
        return String.format("%d max mana, regen 1/%d ticks",
                t.magicBaseMana + tier * t.magicManaPerTier,
                t.magicBaseManaRegenInterval - tier * t.magicManaRegenReductionPerTier);
    }

    /**
     * Greedy word wrap on single spaces. A word wider than maxWidth takes its own line without
     * being cut. An empty string gives an empty list, which renderMasteryBlock checks for.
     */
    private static List<String> wrapText(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) <= maxWidth) {
                current = new StringBuilder(candidate);
            } else {
                if (!current.isEmpty()) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(word);
            }
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    /**
     * The key that opens the codex also closes it, through onClose, so the scale lock is released.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (AdventurerKeybindings.CODEX_KEY.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Left clicks only, and they are handled in priority order so covering layers receive clicks
     * first. Other buttons go straight to the parent.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (button != 0) {
            return super.mouseClicked(event, doubleClick);
        }

        // Toggling the totals overlay closes the grimoire overlay when opening, and always resets
        // its scroll and drag state. The grimoire button below does the same in mirror.
        if (totalsButtonBounds != null && contains(totalsButtonBounds, mouseX, mouseY)) {
            playClickSound();
            totalsOverlayOpen = !totalsOverlayOpen;

            if (totalsOverlayOpen) grimoireOverlayOpen = false;

            totalsScrollY = 0;
            draggingTotalsScrollBar = false;
            return true;
        }

        if (grimoireButtonBounds != null && contains(grimoireButtonBounds, mouseX, mouseY)) {
            playClickSound();
            grimoireOverlayOpen = !grimoireOverlayOpen;
            if (grimoireOverlayOpen) totalsOverlayOpen = false;
            grimoireScrollY = 0;
            draggingGrimoireScrollBar = false;
            return true;
        }

        // While the totals overlay is open it takes every click. Anything outside its close box or
        // scrollbar is ignored, so the page behind cannot be clicked.
        if (totalsOverlayOpen) {
            if (totalsCloseBounds != null && contains(totalsCloseBounds, mouseX, mouseY)) {
                playClickSound();
                totalsOverlayOpen = false;
                return true;
            }
            if (totalsScrollBarBounds != null && contains(totalsScrollBarBounds, mouseX, mouseY)) {
                playClickSound();
                // Clicking on the track jumps the scroll in proportion to the click position and
                // starts a drag. A click halfway down with max scroll 200 gives offset 100.
                double frac = (mouseY - totalsScrollBarBounds[1]) / totalsScrollBarBounds[3];
                frac = Math.max(0, Math.min(1, frac));
                totalsScrollY = (int) Math.round(frac * totalsMaxScroll);
                draggingTotalsScrollBar = true;
                return true;
            }

            return true;
        }

        if (grimoireOverlayOpen) {
            if (grimoireCloseBounds != null && contains(grimoireCloseBounds, mouseX, mouseY)) {
                playClickSound();
                grimoireOverlayOpen = false;
                return true;
            }
            if (grimoireScrollBarBounds != null && contains(grimoireScrollBarBounds, mouseX, mouseY)) {
                playClickSound();
                double frac = (mouseY - grimoireScrollBarBounds[1]) / grimoireScrollBarBounds[3];
                frac = Math.max(0, Math.min(1, frac));
                grimoireScrollY = (int) Math.round(frac * grimoireMaxScroll);
                draggingGrimoireScrollBar = true;
                return true;
            }
            // Set.add returns false when the tier was already open, and the tier is then removed,
            // so one click toggles it.
            for (Map.Entry<Integer, int[]> e : grimoireTierHeaderBounds.entrySet()) {
                if (contains(e.getValue(), mouseX, mouseY)) {
                    playClickSound();
                    int tier = e.getKey();
                    if (!openGrimoireTiers.add(tier)) openGrimoireTiers.remove(tier);
                    return true;
                }
            }

            return true;
        }

        // Clicking the current page's tab only plays the sound. Changing page also closes the
        // switch strip and cancels a pending gift, so neither carries over to another page.
        for (Map.Entry<Integer, int[]> e : pageTabBounds.entrySet()) {
            if (contains(e.getValue(), mouseX, mouseY)) {
                playClickSound();
                if (activePage != e.getKey()) {
                    activePage = e.getKey();
                    closeTierTab();
                    cancelGiftApply();
                }
                return true;
            }
        }

        // The quest page's only clickable control is its scrollbar.
        if (activePage == PAGE_QUESTS) {
            if (questScrollBarBounds != null && contains(questScrollBarBounds, mouseX, mouseY)) {
                playClickSound();

                double frac = (mouseY - questScrollBarBounds[1]) / questScrollBarBounds[3];
                frac = Math.max(0, Math.min(1, frac));
                questScrollY = (int) Math.round(frac * questMaxScroll);
                draggingQuestScrollBar = true;
                return true;
            }

            return super.mouseClicked(event, doubleClick);
        }

        // The mastery page has nothing clickable.
        if (activePage != PAGE_MAIN) {
            return super.mouseClicked(event, doubleClick);
        }

        // While the popup is up, any click resolves it. Confirm sends the gift, and Cancel or any
        // click elsewhere dismisses it without sending.
        if (pendingGiftStat != null) {
            if (contains(giftConfirmBounds, mouseX, mouseY)) {
                playClickSound();
                confirmGiftApply();
            } else if (contains(giftCancelBounds, mouseX, mouseY)) {
                playClickSound();
                cancelGiftApply();
            } else {

                cancelGiftApply();
            }
            return true;
        }

        // While the strip is open the column rows beneath are out of reach. A click goes to close,
        // scrollbar, an entry, or the frame, or closes the strip when it lands outside.
        if (openTierTab != 0) {
            if (contains(tabCloseBounds, mouseX, mouseY)) {
                playClickSound();
                closeTierTab();
                return true;
            }
            if (tabScrollBarBounds != null && contains(tabScrollBarBounds, mouseX, mouseY)) {
                playClickSound();

                double frac = (mouseX - tabScrollBarBounds[0]) / tabScrollBarBounds[2];
                frac = Math.max(0, Math.min(1, frac));
                tabScrollX = (int) Math.round(frac * tabMaxScroll);
                draggingTabScrollBar = true;
                return true;
            }
            // Uses each entry's unclipped bounds from the last frame, with inclusive edges like
            // contains().
            for (TabEntry entry : tabEntryBounds) {
                if (mouseX >= entry.x() && mouseX <= entry.x() + entry.w()
                        && mouseY >= entry.y() && mouseY <= entry.y() + entry.h()) {
                    playClickSound();
                    // Locked entries and entries equipped in the other slot only play the click.
                    // An eligible entry sends an equip packet only when it differs from the
                    // current skill, and the strip closes either way.
                    if (entry.unlocked() && !entry.equippedOtherSlot()) {
                        int tier = tierOf(openTierTab);
                        int slot = slotOf(openTierTab);
                        Skill current = ClientPlayerData.get().getSkillForSlot(tier, slot);
                        if (entry.skill() != current) {
                            ClientPlayNetworking.send(
                                    new EquipSkillPacket(entry.skill().name(), slot));
                        }
                        closeTierTab();
                    }
                    return true;
                }
            }
            // Clicks on empty parts of the open strip are consumed so they do not close it.
            if (contains(tabFrameBounds, mouseX, mouseY)) {
                return true;
            }
            closeTierTab();
            return true;
        }

        // Opens the strip for the clicked row. tierForBounds returns the row's tier-slot key, not
        // just its tier, so B rows open their own slot.
        for (int[] bounds : tierRowBounds.values()) {
            if (contains(bounds, mouseX, mouseY)) {
                playClickSound();
                int tier = tierForBounds(bounds);
                openTierTab = tier;
                tabScrollX = 0;
                return true;
            }
        }

        // Only stats with bounds, meaning gift-eligible ones, can open the confirm popup.
        for (Map.Entry<PlayerData.GiftStat, int[]> e : statBlockBounds.entrySet()) {
            if (contains(e.getValue(), mouseX, mouseY)) {
                playClickSound();
                pendingGiftStat = e.getKey();
                return true;
            }
        }

        // A click sets the limiter at once and starts a drag, so moving the pointer keeps updating
        // the same slider.
        for (Map.Entry<PlayerData.LimiterStat, int[]> e : limiterSliderBounds.entrySet()) {
            if (contains(e.getValue(), mouseX, mouseY)) {
                playClickSound();
                setLimiterFromMouseX(e.getKey(), e.getValue(), mouseX);
                draggingLimiter = e.getKey();
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Finds the key whose stored array is this exact instance. It returns 0 when none matches,
     * which would leave the strip closed.
     */
    private int tierForBounds(int[] bounds) {
        for (Map.Entry<Integer, int[]> e : tierRowBounds.entrySet()) {
            if (e.getValue() == bounds) return e.getKey();
        }
        return 0;
    }

    /**
     * Resets the strip to closed, with scroll at 0 and no drag, so the next open starts at the
     * left.
     */
    private void closeTierTab() {
        openTierTab = 0;
        tabScrollX = 0;
        draggingTabScrollBar = false;
    }

    /**
     * Checked in order: totals list, open strip, quest list, grimoire list. Each wheel step moves
     * 20 px vertically or 24 px across the strip. A positive scroll value lowers the offset,
     * moving toward the top or left.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (totalsOverlayOpen && totalsListBounds != null && contains(totalsListBounds, mouseX, mouseY)) {
            totalsScrollY -= (int) (scrollY * 20);
            totalsScrollY = Math.max(0, Math.min(totalsScrollY, totalsMaxScroll));
            return true;
        }
        if (openTierTab != 0 && contains(tabFrameBounds, mouseX, mouseY)) {
            tabScrollX -= (int) (scrollY * 24);
            tabScrollX = Math.max(0, Math.min(tabScrollX, tabMaxScroll));
            return true;
        }
        if (activePage == PAGE_QUESTS && questListBounds != null && contains(questListBounds, mouseX, mouseY)) {
            questScrollY -= (int) (scrollY * 20);
            questScrollY = Math.max(0, Math.min(questScrollY, questMaxScroll));
            return true;
        }
        if (grimoireOverlayOpen && grimoireListBounds != null && contains(grimoireListBounds, mouseX, mouseY)) {
            grimoireScrollY -= (int) (scrollY * 20);
            grimoireScrollY = Math.max(0, Math.min(grimoireScrollY, grimoireMaxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Only one drag flag is set by a single press, so at most one branch applies. Scrollbar drags
     * set the offset from the pointer's position along the bar, not from the drag delta.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (event.button() == 0) {
            double mouseX = event.x();
            double mouseY = event.y();
            if (draggingTotalsScrollBar && totalsScrollBarBounds != null) {
                double frac = (mouseY - totalsScrollBarBounds[1]) / totalsScrollBarBounds[3];
                frac = Math.max(0, Math.min(1, frac));
                totalsScrollY = (int) Math.round(frac * totalsMaxScroll);
                return true;
            }
            if (draggingTabScrollBar && tabScrollBarBounds != null) {
                double frac = (mouseX - tabScrollBarBounds[0]) / tabScrollBarBounds[2];
                frac = Math.max(0, Math.min(1, frac));
                tabScrollX = (int) Math.round(frac * tabMaxScroll);
                return true;
            }
            if (draggingQuestScrollBar && questScrollBarBounds != null) {

                double frac = (mouseY - questScrollBarBounds[1]) / questScrollBarBounds[3];
                frac = Math.max(0, Math.min(1, frac));
                questScrollY = (int) Math.round(frac * questMaxScroll);
                return true;
            }
            if (draggingLimiter != null) {
                int[] bounds = limiterSliderBounds.get(draggingLimiter);
                if (bounds != null) {
                    setLimiterFromMouseX(draggingLimiter, bounds, mouseX);
                    return true;
                }
            }
            if (draggingGrimoireScrollBar && grimoireScrollBarBounds != null) {
                double frac = (mouseY - grimoireScrollBarBounds[1]) / grimoireScrollBarBounds[3];
                frac = Math.max(0, Math.min(1, frac));
                grimoireScrollY = (int) Math.round(frac * grimoireMaxScroll);
                return true;
            }
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    /**
     * Any left release ends every drag, whichever control began it.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            draggingTabScrollBar = false;
            draggingQuestScrollBar = false;
            draggingTotalsScrollBar = false;
            draggingGrimoireScrollBar = false;
            draggingLimiter = null;
        }
        return super.mouseReleased(event);
    }
}
