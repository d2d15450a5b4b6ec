// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling (block breaking) overlay type, passed as null here.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** The break progress drawn over a block or model. */
    public record CrumblingOverlay(int progress) {
    }
}
