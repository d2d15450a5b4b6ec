package com.example.mixin;

import com.example.spells.NoGriefLightning;

import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a per-instance "don't grief" flag to {@link LightningBolt}. When the
 * flag is set we cancel {@link LightningBolt#spawnFire} so the bolt strikes
 * without setting fires.
 */
@Mixin(LightningBolt.class)
public abstract class LightningBoltMixin implements NoGriefLightning {

    /**
     * Defaults to false, so a bolt behaves as vanilla unless the setter is called.
     */
    @Unique
    private boolean lightningNoGrief$noGrief = false;

    /**
     * Must be set before spawnFire runs for the cancel below to take effect.
     */
    @Override
    public void lightningNoGrief$setNoGrief(boolean value) {
        this.lightningNoGrief$noGrief = value;
    }

    @Override
    public boolean lightningNoGrief$isNoGrief() {
        return lightningNoGrief$noGrief;
    }

    /**
     * Cancelling at HEAD skips all fire placement, including the additional sources.
     */
    @Inject(method = "spawnFire", at = @At("HEAD"), cancellable = true)
    private void lightningNoGrief$cancelFire(int additionalSources, CallbackInfo ci) {
        if (this.lightningNoGrief$noGrief) {
            ci.cancel();
        }
    }
}
