// Stand-in for Minecraft's PartDefinition: a part's boxes, pose and named children, baked into a ModelPart.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose partPose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.cubes), partPose);
        // Replacing a child here drops the old child's own children, while the game carries them
        // over to the new child.
        children.put(name, child);
        return child;
    }

    /** Stand-in hook for baking: a new ModelPart tree of this definition, for a texture of the given size. */
    public ModelPart standin$bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeListBuilder.CubeDefinition cube : cubes) {
            baked.add(new ModelPart.Cube(cube.texU(), cube.texV(), cube.originX(), cube.originY(), cube.originZ(),
                    cube.dimensionX(), cube.dimensionY(), cube.dimensionZ(), cube.deformation().growX,
                    cube.deformation().growY, cube.deformation().growZ, cube.mirror(), texWidth, texHeight));
        }
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        children.forEach((name, child) -> bakedChildren.put(name, child.standin$bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(List.copyOf(baked), bakedChildren);
        part.standin$setInitialPose(partPose);
        return part;
    }
}
