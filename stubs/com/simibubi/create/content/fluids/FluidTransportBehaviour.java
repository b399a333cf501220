// Stand-in for Create's pipe behaviour: a tick fills the handler it feeds.
package com.simibubi.create.content.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidTransportBehaviour {
    private final Level world;
    private final BlockPos pos;
    private final IFluidHandler target;

    public FluidTransportBehaviour(Level world, BlockPos pos, IFluidHandler target) {
        this.world = world;
        this.pos = pos;
        this.target = target;
    }

    public Level getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Fills a fixed 1000 once, unlike Create's tick, which moves fluid along pipe flows.
     */
    public void tick() {
        target.fill(new FluidStack(1000), IFluidHandler.FluidAction.EXECUTE);
    }
}
