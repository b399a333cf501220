// Stand-in for Minecraft's PlayerList: the view distance, in chunks.
package net.minecraft.server.players;

public record PlayerList(int getViewDistance) {
}
