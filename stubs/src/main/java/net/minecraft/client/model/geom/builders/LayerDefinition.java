// Stand-in for Minecraft's LayerDefinition: a model layer's definition; members are added as the mod's models need them.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
