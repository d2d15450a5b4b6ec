// Stand-in for Minecraft's texture atlas: only the atlas locations the mod names.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private TextureAtlas() {}
}
