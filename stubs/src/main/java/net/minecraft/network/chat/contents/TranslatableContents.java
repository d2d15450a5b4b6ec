// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments (never translated here).
package net.minecraft.network.chat.contents;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }
}
