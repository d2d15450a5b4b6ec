// Stand-in for Minecraft's KeyMapping: a named key binding that counts presses until the mod consumes them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** The translation key, e.g. "key.adventurermod.dash". */
    public String getName() {
        return name;
    }

    /** Presses (true) or releases (false) the key; each press counts one click. */
    public void setDown(boolean down) {
        if (down) {
            clickCount++;
        }
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    /** True once for each press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Whether the key event is this mapping's key. */
    public boolean matches(KeyEvent event) {
        return keyCode != -1 && event.key() == keyCode;
    }

    /** Stand-in hook for the console's `key` line while a screen is open: the event of pressing this key. */
    public KeyEvent standin$keyEvent() {
        return new KeyEvent(keyCode, 0, 0);
    }

    @Override
    public String toString() {
        return name;
    }

    /** A group of key mappings in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
