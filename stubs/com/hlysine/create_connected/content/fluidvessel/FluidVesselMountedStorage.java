// Stand-in for Create: Connected's mounted vessel with Destroy: a horizontal one has no tank.
package com.hlysine.create_connected.content.fluidvessel;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidVesselMountedStorage {
    public static class Handler implements IFluidHandler {
        private final IFluidHandler geniusFluidTank;

        public Handler(IFluidHandler geniusFluidTank) {
            this.geniusFluidTank = geniusFluidTank;
        }

        public int fill(FluidStack resource, FluidAction action) {
            return geniusFluidTank.fill(resource, action);
        }
    }
}
