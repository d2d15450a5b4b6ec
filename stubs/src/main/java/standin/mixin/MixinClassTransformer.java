// Stand-in for Fabric Loader's Knot class loading: each game and mod class passes through Mixin's transformer.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Hands the bytes of each class of the game stand-in and the mods (the classes Knot would load) to Mixin, which
 * applies the mixins that target the class and leaves the others as they are. A failure stops the process, as a
 * failed required mixin crashes the game; the JVM would otherwise ignore it and load the class unmixed.
 */
final class MixinClassTransformer implements ClassFileTransformer {
    private static final String[] GAME_PACKAGES = {"net/minecraft/", "com/mojang/", "net/fabricmc/", "com/example/"};

    private final IMixinTransformer transformer;

    MixinClassTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null || redefined != null || !isGameClass(className)) {
            return null;
        }
        String name = className.replace('/', '.');
        try {
            byte[] mixed = transformer.transformClassBytes(name, name, bytes);
            return mixed == bytes ? null : mixed;
        } catch (Throwable t) {
            System.out.flush();
            System.err.println("Mixin could not transform " + name + "; stopping, as the game would crash:");
            t.printStackTrace();
            System.err.flush();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }

    private static boolean isGameClass(String className) {
        for (String prefix : GAME_PACKAGES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
