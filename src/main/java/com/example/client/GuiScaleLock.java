package com.example.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.FloatBuffer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;

/**
 * While locked, forces the GUI scale to a value derived from the framebuffer
 * size and the content scale reported by GLFW, and restores the previous
 * scale when the last lock is released.
 *
 * <h2>Scale formula</h2>
 * <pre>
 *   target = clamp(round(DEFAULT_SCALE * contentScale), 1, MAX_SCALE)
 *   while target &gt; 1 and  (fbWidth / target &lt; MIN_LOGICAL_WIDTH
 *                          or fbHeight / target &lt; MIN_LOGICAL_HEIGHT):
 *       target -= 1
 *   while target &lt; MAX_SCALE and (fbWidth / (target + 1) &gt;= MIN_STEP_UP_WIDTH
 *                                 and fbHeight / (target + 1) &gt;= MIN_STEP_UP_HEIGHT):
 *       target += 1
 * </pre>
 *
 * <p>{@link #onEndClientTick} re-polls the window each tick while locked and
 * calls {@link #enforce()} whenever the framebuffer size, content scale or
 * GUI scale differs from what the last enforcement recorded.
 */
public final class GuiScaleLock {
    /** Base GUI scale at a content scale of 1.0. */
    private static final int DEFAULT_SCALE = 2;

    /**
     * Minimum logical GUI resolution. The scale steps down while the
     * resulting logical size is smaller than this.
     */
    private static final int MIN_LOGICAL_WIDTH = 640;
    private static final int MIN_LOGICAL_HEIGHT = 360;

    /** Upper bound on the chosen scale. */
    private static final int MAX_SCALE = 4;

    /**
     * Logical size the next higher scale must still provide for the scale to
     * step up to it.
     */
    private static final int MIN_STEP_UP_WIDTH = 1280;
    private static final int MIN_STEP_UP_HEIGHT = 720;

    /** Saved scale, restored when the last lock is released. */
    private static int savedGuiScale = -1;

    /** Number of outstanding {@link #lock()} calls. */
    private static int depth = 0;

    /**
     * State from the most recent {@link #enforce()} call. {@link #onEndClientTick}
     * compares the current state against this to decide whether to re-apply.
     */
    private static int lastEnforcedScale = -1;
    private static int lastFbWidth = -1;
    private static int lastFbHeight = -1;
    private static float lastContentScale = -1.0f;

    private static boolean tickHookRegistered = false;

    private GuiScaleLock() {}

    /** Acquire the lock; the outermost call saves the current scale and enforces the target. */
    public static void lock() {
        registerTickHookOnce();
        // Nested locks only increment depth. Only the outermost call saves the user's scale and
        // enforces.
        if (depth++ > 0) return;

        Minecraft mc = Minecraft.getInstance();
        savedGuiScale = mc.options.guiScale().get();
        enforce();
    }

    /** Release the lock; the outermost release restores the saved scale. */
    public static void unlock() {
        // Extra unlocks are ignored, so depth never goes negative.
        if (depth <= 0) return;
        if (--depth > 0) return;

        Minecraft mc = Minecraft.getInstance();
        // -1 means nothing was saved. The scale is only reset and re-laid-out if it actually
        // changed.
        if (savedGuiScale >= 0 && mc.options.guiScale().get() != savedGuiScale) {
            mc.options.guiScale().set(savedGuiScale);
            mc.resizeGui();
        }
        savedGuiScale = -1;
        // Clears the recorded state so the next lock session starts without stale comparisons.
        lastEnforcedScale = -1;
        lastFbWidth = -1;
        lastFbHeight = -1;
        lastContentScale = -1.0f;
    }

    private static void registerTickHookOnce() {
        if (tickHookRegistered) return;
        // The hook stays registered for the client's lifetime; after release it just returns on
        // depth 0.
        tickHookRegistered = true;
        ClientTickEvents.END_CLIENT_TICK.register(GuiScaleLock::onEndClientTick);
    }

    /**
     * Runs once per client tick. If the lock is engaged, poll the current
     * framebuffer size, content scale and {@code options.guiScale()}, and
     * re-call {@link #enforce()} if any of them have drifted from the last
     * values applied.
     */
    private static void onEndClientTick(Minecraft mc) {
        if (depth <= 0) return;

        Window w = mc.getWindow();
        int fbWidth = w.getWidth();
        int fbHeight = w.getHeight();
        float contentScale = getContentScale(w);
        // A manual change to the GUI scale in options also fails this check, so it is overridden
        // on the next tick while locked.
        if (fbWidth == lastFbWidth
                && fbHeight == lastFbHeight
                && contentScale == lastContentScale
                && mc.options.guiScale().get() == lastEnforcedScale) {
            return;
        }
        enforce();
    }

    /**
     * Read the content scale from the GLFW window — the larger of the X and
     * Y axes.
     */
    private static float getContentScale(Window w) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer xScale = stack.mallocFloat(1);
            FloatBuffer yScale = stack.mallocFloat(1);
            GLFW.glfwGetWindowContentScale(w.handle(), xScale, yScale);
            // Uses the larger axis, so a non-uniform content scale picks the bigger GUI scale.
            return Math.max(xScale.get(0), yScale.get(0));
        }
    }

    /**
     * Compute the target {@code options.guiScale} based on the current
     * framebuffer size and the reported content scale, then apply it —
     * firing {@code resizeGui} only if the target differs from the current
     * value.
     */
    private static void enforce() {
        Minecraft mc = Minecraft.getInstance();
        Window w = mc.getWindow();
        int fbWidth = w.getWidth();
        int fbHeight = w.getHeight();
        float contentScale = getContentScale(w);

        int target = computeTargetScale(fbWidth, fbHeight, contentScale);
        // resizeGui is only fired on a real change, to avoid re-laying out the GUI on every
        // re-enforce.
        if (mc.options.guiScale().get() != target) {
            mc.options.guiScale().set(target);
            mc.resizeGui();
        }

        // Recorded even when nothing changed, so onEndClientTick can stop re-enforcing until
        // something moves.
        lastEnforcedScale = target;
        lastFbWidth = fbWidth;
        lastFbHeight = fbHeight;
        lastContentScale = contentScale;
    }

    private static int computeTargetScale(int fbWidth, int fbHeight, float contentScale) {
        // Math.round rounds half up: content scale 1.25 gives round(2.5) = 3, and 1.5 gives 3.
        int baseScale = Math.max(1, Math.min(MAX_SCALE,
                Math.round(DEFAULT_SCALE * contentScale)));

        // Floor: step down from baseScale while the resulting logical size is
        // below the minimum logical resolution.
        int target = baseScale;
        // Integer division. At 1600x900, scale 3 gives 533x300, below 640x360, so it steps down to
        // 2 (800x450).
        while (target > 1 && (fbWidth / target < MIN_LOGICAL_WIDTH
                || fbHeight / target < MIN_LOGICAL_HEIGHT)) {
            target--;
        }

        // Boost-up: step up only while the next scale still yields at least
        // the step-up logical size.
        while (target < MAX_SCALE
                && fbWidth / (target + 1) >= MIN_STEP_UP_WIDTH
                && fbHeight / (target + 1) >= MIN_STEP_UP_HEIGHT) {
            target++;
        }
        return target;
    }
}
