// Stand-in for Blaze3D's GPU sampler: a filter mode and clamp flag, no GPU object.
package com.mojang.blaze3d.textures;

public class GpuSampler {
    private final FilterMode filter;
    private final boolean clampToEdge;

    public GpuSampler(FilterMode filter, boolean clampToEdge) {
        this.filter = filter;
        this.clampToEdge = clampToEdge;
    }
}
