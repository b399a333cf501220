/*
 * Brackets each FluidTransportBehaviour tick with calls to CCVesselFixNotifier: the head passes
 * the behaviour itself before any fill runs, and the return clears it.
 */
package ru.jalbeza.ccvesselfix.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.jalbeza.ccvesselfix.CCVesselFixNotifier;

// The tick tells the guard which level and position a refused fill warns about
@Mixin(targets = "com.simibubi.create.content.fluids.FluidTransportBehaviour", remap = false)
public abstract class FluidTransportBehaviourTickMixin {
    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void ccvesselfix$enterTick(CallbackInfo ci) {
        CCVesselFixNotifier.enterFluidTransportTick(this);
    }

    /**
     * An exception thrown out of tick skips this call, since RETURN injects only before normal
     * returns.
     */
    @Inject(method = "tick", at = @At("RETURN"), remap = false)
    private void ccvesselfix$exitTick(CallbackInfo ci) {
        CCVesselFixNotifier.exitFluidTransportTick();
    }
}
