// Stand-in for Minecraft's CollisionContext: who asks for a block's shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        // A new object each call, whereas the game returns one shared instance.
        return new CollisionContext() { };
    }
}
