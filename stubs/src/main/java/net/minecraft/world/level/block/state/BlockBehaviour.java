// Stand-in for Minecraft's BlockBehaviour: the properties a block is built with.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        boolean solid = true;
        boolean air;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() {
            solid = false;
            return this;
        }

        public Properties air() {
            air = true;
            solid = false;
            return this;
        }
    }
}
