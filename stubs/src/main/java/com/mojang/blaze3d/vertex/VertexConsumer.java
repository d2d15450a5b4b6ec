// Stand-in for Blaze3D's vertex consumer: the vertex calls the mod makes; nothing is drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);
}
