// Stand-in for NeoForge's FluidStack: an amount alone.
package net.neoforged.neoforge.fluids;

public record FluidStack(int amount) {
}
