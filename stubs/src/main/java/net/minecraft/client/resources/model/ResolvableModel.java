// Stand-in for Minecraft's ResolvableModel: a model that names the models it depends on.
package net.minecraft.client.resources.model;

public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    /** Told each dependency; nothing is resolved here. */
    interface Resolver {
    }
}
