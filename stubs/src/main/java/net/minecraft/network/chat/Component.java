// Stand-in for Minecraft's Component: chat text; translatable text shows its key and arguments.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) {
            text.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return new MutableComponent(text.toString());
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    default MutableComponent copy() {
        return new MutableComponent(getString()).setStyle(getStyle());
    }
}
