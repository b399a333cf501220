// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * No equals or hashCode, unlike Minecraft's, which compares x and z.
 */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(BlockPos pos) {
        // A chunk is 16 blocks wide
        this.x = pos.getX() >> 4;
        this.z = pos.getZ() >> 4;
    }
}
