// Stand-in for Minecraft's Component: chat text; translatable text shows its English where the stand-in's Language has it, else its key and arguments.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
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
        if (Language.getInstance().has(key)) { // the few keys the stand-in has English for
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            return new MutableComponent(new TranslatableContents(key, args), String.format(Language.getInstance().getOrDefault(key), shown));
        }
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
