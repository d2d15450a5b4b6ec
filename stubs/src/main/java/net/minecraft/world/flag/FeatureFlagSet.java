// Stand-in for Minecraft's FeatureFlagSet: the experimental features a content piece needs; none here.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
