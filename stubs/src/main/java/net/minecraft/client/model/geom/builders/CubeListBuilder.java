// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes with texture offset and mirroring.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
        this.xTexOffs = xTexOffs;
        this.yTexOffs = yTexOffs;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimensionX, float dimensionY,
                                  float dimensionZ, CubeDeformation deformation) {
        // Unlike the game's builder, this stub records no texture scale or set of visible faces
        // with each box.
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, originX, originY, originZ, dimensionX, dimensionY, dimensionZ,
                deformation, mirror));
        return this;
    }

    /** One box as defined. */
    record CubeDefinition(int texU, int texV, float originX, float originY, float originZ, float dimensionX,
                          float dimensionY, float dimensionZ, CubeDeformation deformation, boolean mirror) {
    }
}
