// Stand-in for Minecraft's Fluid: a kind of fluid, registered by id; fluids do not flow here.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
