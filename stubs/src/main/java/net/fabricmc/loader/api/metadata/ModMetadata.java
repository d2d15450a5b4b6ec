// Stand-in for Fabric Loader's ModMetadata: what a mod's fabric.mod.json says of it (its version only).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
