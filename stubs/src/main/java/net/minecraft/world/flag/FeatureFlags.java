// Stand-in for Minecraft's FeatureFlags.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /**
     * No flags here, unlike the game's vanilla set.
     */
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;

    private FeatureFlags() {
    }
}
