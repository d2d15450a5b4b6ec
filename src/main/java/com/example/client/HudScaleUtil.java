package com.example.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws HUD elements as if the GUI scale were {@link #REFERENCE_GUI_SCALE}, so their
 * size stays the same across GUI scale settings.
 */
public final class HudScaleUtil {
    /**
     * Elements drawn with push are sized as they would be at GUI scale 2, whatever the user's
     * setting.
     */
    public static final double REFERENCE_GUI_SCALE = 2.0;

    private HudScaleUtil() {}

    private static double actualGuiScale(Minecraft mc) {
        double scale = mc.getWindow().getGuiScale();
        // A non-positive scale falls back to 1, so factor never divides by zero.
        return scale > 0 ? scale : 1.0;
    }

    /** Matrix scale that maps reference-scale coordinates to the actual GUI scale. */
    public static float factor(Minecraft mc) {
        // At GUI scale 4 the factor is 0.5; at GUI scale 1 it is 2.0. Either way, reference
        // coordinates land on the same physical pixels.
        return (float) (REFERENCE_GUI_SCALE / actualGuiScale(mc));
    }

    public static int referenceScaledWidth(Minecraft mc) {
        // Physical width divided by the reference scale, e.g. 1920 pixels gives 960 units. This is
        // the coordinate space that matches push's matrix.
        return (int) Math.round(mc.getWindow().getScreenWidth() / REFERENCE_GUI_SCALE);
    }

    public static int referenceScaledHeight(Minecraft mc) {
        return (int) Math.round(mc.getWindow().getScreenHeight() / REFERENCE_GUI_SCALE);
    }

    /** Push the reference-scale matrix. Pair with {@link #pop}. Returns the factor used. */
    public static float push(GuiGraphicsExtractor graphics, Minecraft mc) {
        float factor = factor(mc);
        // Every push must be matched by pop on the same graphics object, or later HUD drawing
        // inherits the scale.
        graphics.pose().pushMatrix();
        graphics.pose().scale(factor, factor);
        return factor;
    }

    public static void pop(GuiGraphicsExtractor graphics) {
        graphics.pose().popMatrix();
    }
}
