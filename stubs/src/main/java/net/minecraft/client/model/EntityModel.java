// Stand-in for Minecraft's EntityModel: the base of entity models; members are added as the mod's models need them.
package net.minecraft.client.model;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
}
