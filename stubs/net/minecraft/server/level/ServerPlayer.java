// Stand-in for Minecraft's ServerPlayer: keeps the chat it was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer {
    public final List<Component> received = new ArrayList<>();
    private final ChunkPos chunkPosition;
    private final ClientInformation clientInformation;

    public ServerPlayer(ChunkPos chunkPosition, ClientInformation clientInformation) {
        this.chunkPosition = chunkPosition;
        this.clientInformation = clientInformation;
    }

    public ChunkPos chunkPosition() {
        return chunkPosition;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    /**
     * Only records the message, unlike Minecraft, which sends it to the player's client.
     */
    public void sendSystemMessage(Component message) {
        received.add(message);
    }
}
