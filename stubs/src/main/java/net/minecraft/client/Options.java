// Stand-in for Minecraft's client options: the GUI scale and the game's own key mappings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(Identifier.withDefaultNamespace("gameplay"));
    private static final KeyMapping.Category INVENTORY = new KeyMapping.Category(Identifier.withDefaultNamespace("inventory"));

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, MOVEMENT); // W
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, MOVEMENT); // A
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, MOVEMENT); // S
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, MOVEMENT); // D
    /** Toggles sneaking on each press. */
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, MOVEMENT); // left shift
    /** The right mouse button in the game; no key code here. */
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.KEYSYM, -1, GAMEPLAY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, INVENTORY); // E
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    /** Stand-in hook for the console's `key` line: the game's own key mappings. */
    public KeyMapping[] standin$keyMappings() {
        return new KeyMapping[] {keyUp, keyLeft, keyDown, keyRight, keyShift, keyUse, keyInventory};
    }
}
