// Stand-in for Fabric API's KeyMappingHelper: adds the mod's key mappings to the game's list.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static synchronized KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        if (KEY_MAPPINGS.contains(keyMapping)) {
            throw new IllegalArgumentException("Key mapping is already registered: " + keyMapping);
        }
        KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }

    /** Stand-in hook for the console's `key` line: the registered mappings in order. */
    public static synchronized List<KeyMapping> standin$keyMappings() {
        return Collections.unmodifiableList(new ArrayList<>(KEY_MAPPINGS));
    }
}
