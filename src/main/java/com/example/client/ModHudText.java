package com.example.client;

import com.example.network.ModHudTextPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Client-side HUD text overlay. Displays a single timed message at the
 * bottom-center of the screen, above the hotbar.
 *
 * <p>Text color is controlled by the caller by embedding Minecraft color codes
 * ({@code §} + hex-digit) in the string.
 */
public final class ModHudText {

    /**
     * Null means nothing is on screen. show and render both read and write these fields, so they
     * are only touched on the client thread.
     */
    private static String currentText = null;
    /**
     * Absolute level game time. The message stays visible through this tick and is dropped on the
     * first tick after it.
     */
    private static long expiresAtTick = 0L;

    /** Priority of the message currently on screen. */
    private static int currentPriority = Integer.MIN_VALUE;
    /** Source that last set currentText. Empty = anonymous. */
    private static String currentSource = "";
    /** Distance (blocks) from the player to currentSource when the message was last set. */
    private static float currentDistance = Float.MAX_VALUE;

    private ModHudText() {}

    /**
     * The network handler defers to the client thread through execute, so show never runs
     * concurrently with render.
     */
    public static void register() {
        // Receive messages sent from the server.
        ClientPlayNetworking.registerGlobalReceiver(ModHudTextPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        show(payload.text(), payload.durationTicks(), payload.priority(), payload.source(), payload.distance())));

        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "hud_text"),
                ModHudText::render
        );
    }

    /**
     * Show a message at the HUD. The caller embeds color via § codes in
     * {@code coloredText}. Duration is in ticks.
     * Uses priority 10 and an anonymous source.
     */
    public static void show(String coloredText, int durationTicks) {
        // Distance 0 with an anonymous source: at equal priority, an anonymous message always
        // replaces, and is always replaceable.
        show(coloredText, durationTicks, 10, "", 0f);
    }

    /**
     * Show a message at the HUD with an explicit priority and source.
     */
    public static void show(String coloredText, int durationTicks, int priority, String source) {
        show(coloredText, durationTicks, priority, source, 0f);
    }

    /**
     * Show a message at the HUD.
     *
     * @param source identifier of the sender, used for spam-prevention when priorities are equal.
     *               Two different sources at the same priority are compared on distance instead.
     * @param distance distance (blocks) from the player to the source at creation time.
     *               Ignored when either source is empty.
     */
    public static void show(String coloredText, int durationTicks, int priority, String source, float distance) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, expiry is counted from tick 0.
        long gameTime = (mc.level != null) ? mc.level.getGameTime() : 0L;

        // Once expired, any message wins, even one of lower priority. render may not have cleared
        // the old state yet.
        boolean pastExpiry        = currentText == null || gameTime > expiresAtTick;
        boolean higherPriority    = priority > currentPriority;
        boolean samePriority      = priority == currentPriority;
        // An empty source on either side counts as matching. Anonymous messages are therefore
        // never blocked by the source or distance rules at equal priority.
        boolean sameOrAnonSource  = currentSource.isEmpty() || source.isEmpty() || source.equals(currentSource);
        // allow replace if equal priority, both sources known and different, and new source is closer.
        boolean closerSource      = samePriority && !sameOrAnonSource && distance < currentDistance;

        // Higher priority wins. Equal priority allowed if same source (update), anonymous, or closer source.
        // Past expiry always wins (message is gone).
        if (!pastExpiry && !higherPriority && !(samePriority && (sameOrAnonSource || closerSource))) {
            // A rejected message is dropped, not queued.
            return;
        }

        currentText      = coloredText;
        // Example: at game time 1000, 60 ticks gives expiry 1060. The addition is done in long, so
        // an int duration cannot overflow it.
        expiresAtTick    = gameTime + durationTicks;
        currentPriority  = priority;
        currentSource    = source;
        currentDistance  = distance;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        // With no level loaded, the message is neither drawn nor cleared; it waits for a level.
        if (currentText == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Clearing resets priority to Integer.MIN_VALUE and the source to empty, so the next show
        // always succeeds.
        if (mc.level.getGameTime() > expiresAtTick) {
            currentText     = null;
            currentPriority = Integer.MIN_VALUE;
            currentSource   = "";
            currentDistance = Float.MAX_VALUE;
            return;
        }

        // Width and position are in reference-scale units because the text is drawn inside
        // HudScaleUtil.push. Mixing in the window's own scaled size would misplace it.
        int width  = mc.font.width(currentText);
        int screenW = HudScaleUtil.referenceScaledWidth(mc);
        int screenH = HudScaleUtil.referenceScaledHeight(mc);
        int x = (screenW / 2) - (width / 2);
        // The offset is also in reference-scale units, so the gap above the bottom edge stays the
        // same at every GUI scale.
        int y = screenH - 68;

        HudScaleUtil.push(graphics, mc);
        // Opaque white is only the base color; § codes inside currentText override it. The final
        // argument draws a shadow.
        graphics.text(mc.font, currentText, x, y, 0xFFFFFFFF, true);
        HudScaleUtil.pop(graphics);
    }
}
