// Stand-in for Minecraft's Component: chat text; translatable text shows its key and arguments.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    String getString();

    /** The literal text or translation this component was made from (its appended siblings aside). */
    ComponentContents getContents();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) {
            text.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return new MutableComponent(new TranslatableContents(key, args), text.toString());
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), getString()).setStyle(getStyle());
    }
}
