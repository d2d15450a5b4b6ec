// Stand-in for Minecraft's AvatarRenderer: the player model with the default skin; fills the avatar's entity id.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class AvatarRenderer<T extends Player> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private static final Identifier DEFAULT_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public AvatarRenderer(EntityRendererProvider.Context context, boolean useSlimModel) {
        // useSlimModel is ignored; the game bakes the slim layer when it is set.
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.id = entity.getId();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Always this skin, unlike the game's per-avatar skin.
        return DEFAULT_SKIN;
    }
}
