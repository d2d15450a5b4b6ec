package com.example.mixin;

import com.example.spells.NoGriefLightning;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@link Entity#thunderHit} for dropped items struck by a
 * {@link NoGriefLightning} bolt flagged as no-grief, so the items aren't
 * destroyed. Non-item entities still take the regular damage path.
 */
@Mixin(Entity.class)
public abstract class ItemLightningProtectionMixin {

    /**
     * Cancelling at HEAD skips the whole of thunderHit for protected items.
     */
    @Inject(method = "thunderHit", at = @At("HEAD"), cancellable = true)
    private void lightningNoGrief$ignoreLightningDamage(ServerLevel level,
                                                        LightningBolt lightning,
                                                        CallbackInfo ci) {
        // Only short-circuit on items. Other entities still take the lightning.
        if (!((Object)this instanceof ItemEntity)) return;
        // Ordinary bolts and bolts without the flag fall through to vanilla handling.
        if (lightning instanceof NoGriefLightning ngl
            && ngl.lightningNoGrief$isNoGrief()) {
            ci.cancel();
        }
    }
}
