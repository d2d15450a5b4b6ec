// Stand-in for Minecraft's ParticleRenderType: a named render group for particles.
package net.minecraft.client.particle;

public class ParticleRenderType {
    static final ParticleRenderType SINGLE_QUADS = new ParticleRenderType("SINGLE_QUADS", null);

    private final String name;
    private final String label;

    public ParticleRenderType(String name, String label) {
        this.name = name;
        this.label = label;
    }

    @Override
    public String toString() {
        return name;
    }
}
