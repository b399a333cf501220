/*
 * Injects at the head of fill in a Create Connected fluid vessel mounted-storage handler and
 * returns 0 when the handler's geniusFluidTank field is null, so the original fill body never
 * runs. Before refusing, it calls the notifier, which warns players only while a fluid transport
 * tick context is set on the current thread. The field is looked up by reflection once and cached
 * in static fields. If the lookup or the read fails, the guard lets fill run normally. With
 * require = 0, a missing fill method does not stop loading.
 */
package ru.jalbeza.ccvesselfix.mixin;

import java.lang.reflect.Field;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.jalbeza.ccvesselfix.CCVesselFixNotifier;

@Mixin(
    targets = "com.hlysine.create_connected.content.fluidvessel.FluidVesselMountedStorage$Handler",
    remap = false,
    priority = 2000
)
public abstract class FluidVesselHandlerGuardMixin {
    @Unique
    private static Field ccvesselfix$geniusFluidTankField;

    @Unique
    private static boolean ccvesselfix$fieldLookupDone;

    // Refuses to fill when the backing tank is missing, instead of crashing
    @Inject(method = "fill", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ccvesselfix$stopCrashWhenGeniusTankIsNull(
        FluidStack resource,
        IFluidHandler.FluidAction action,
        CallbackInfoReturnable<Integer> cir
    ) {
        if (ccvesselfix$isGeniusFluidTankNull()) {
            CCVesselFixNotifier.notifyNearbyPlayersOncePerLoad();
            // Cancels the call with 0, meaning nothing was filled, for both simulate and execute
            // actions.
            cir.setReturnValue(0);
        }
    }

    @Unique
    private boolean ccvesselfix$isGeniusFluidTankNull() {
        try {
            Field field = ccvesselfix$getGeniusFluidTankField();
            return field != null && field.get(this) == null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Looks the field up once; later calls reuse the result
    @Unique
    private static Field ccvesselfix$getGeniusFluidTankField() {
        if (ccvesselfix$fieldLookupDone) {
            return ccvesselfix$geniusFluidTankField;
        }

        // The flag is set before the lookup is tried, so a failed lookup is never retried and
        // later calls get null, which switches the guard off.
        ccvesselfix$fieldLookupDone = true;

        try {
            Class<?> handlerClass = Class.forName("com.hlysine.create_connected.content.fluidvessel.FluidVesselMountedStorage$Handler");
            Field field = handlerClass.getDeclaredField("geniusFluidTank");
            field.setAccessible(true);
            ccvesselfix$geniusFluidTankField = field;
            return field;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
