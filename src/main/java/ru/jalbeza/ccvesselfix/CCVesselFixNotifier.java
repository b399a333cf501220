/*
 * Warns nearby players, once per vessel position and chunk load, when a fluid vessel fill is
 * refused. enterFluidTransportTick stores the ticking behaviour's server level and position in a
 * thread-local, and exitFluidTransportTick clears it. notifyNearbyPlayersOncePerLoad must run
 * between those two calls, because it reads that context to message players within view distance
 * and to log to stderr. A shared concurrent set of WarnKeys blocks repeat warnings for a position
 * until onChunkUnload drops the keys for its chunk. Each player gets the Russian or English text
 * according to their language setting.
 */
package ru.jalbeza.ccvesselfix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class CCVesselFixNotifier {
    // Level and position of the fluid transport behaviour currently ticking on this thread
    private static final ThreadLocal<TickContext> CURRENT_FLUID_TRANSPORT_TICK = new ThreadLocal<>();
    // Positions already warned about; cleared when their chunk unloads
    private static final Set<WarnKey> WARNED_POSITIONS = ConcurrentHashMap.newKeySet();

    private static final String RU_MESSAGE = "[CC Vessel Fix] Перекачка жидкостей остановлена для горизонтальных жидкостных баков на Create штуковинах. Замените баки на обычные для нормальной работы.";
    private static final String EN_MESSAGE = "[CC Vessel Fix] Fluid transfer has been stopped for horizontal Fluid Vessels on Create contraptions. Replace them with regular tanks for normal operation.";

    private CCVesselFixNotifier() {
    }

    /**
     * Uses reflection, so getWorld and getPos must be public methods (getMethod only finds public
     * ones). A context is stored only when they return a ServerLevel and a BlockPos. Any exception
     * clears the thread's context, so an older position is not reported.
     */
    public static void enterFluidTransportTick(Object fluidTransportBehaviour) {
        try {
            Method getWorld = fluidTransportBehaviour.getClass().getMethod("getWorld");
            Method getPos = fluidTransportBehaviour.getClass().getMethod("getPos");

            Object worldObject = getWorld.invoke(fluidTransportBehaviour);
            Object posObject = getPos.invoke(fluidTransportBehaviour);

            if (worldObject instanceof ServerLevel level && posObject instanceof BlockPos pos) {
                if (!level.isClientSide) {
                    // immutable() stops a mutable position from changing under the stored context
                    // after this call returns.
                    CURRENT_FLUID_TRANSPORT_TICK.set(new TickContext(level, pos.immutable()));
                }
            }
        } catch (Throwable ignored) {
            CURRENT_FLUID_TRANSPORT_TICK.remove();
        }
    }

    public static void exitFluidTransportTick() {
        CURRENT_FLUID_TRANSPORT_TICK.remove();
    }

    /**
     * Returns at once when no tick context is set. Set.add both tests and records the key in one
     * atomic step, so concurrent calls for the same position send and log only one warning.
     */
    public static void notifyNearbyPlayersOncePerLoad() {
        TickContext context = CURRENT_FLUID_TRANSPORT_TICK.get();
        if (context == null) {
            return;
        }

        WarnKey key = WarnKey.from(context.level(), context.pos());
        if (!WARNED_POSITIONS.add(key)) {
            return;
        }

        // The server's view distance, in chunks, sets how far from the source chunk players are
        // notified.
        int viewDistance = context.level().getServer().getPlayerList().getViewDistance();
        ChunkPos sourceChunk = new ChunkPos(context.pos());
        boolean sentToAnyPlayer = false;

        for (ServerPlayer player : context.level().players()) {
            if (!isPlayerWithinLoadedChunkRadius(player, sourceChunk, viewDistance)) {
                continue;
            }

            player.sendSystemMessage(localizedMessageFor(player));
            sentToAnyPlayer = true;
        }

        // This log line is written for each new key, even when no player was in range.
        System.err.println("[" + CCVesselFix.MOD_ID + "] Prevented Create: Connected fluid vessel crash at "
                + context.level().dimension().location() + " " + context.pos()
                + ". Fluid transfer was stopped. Notified players: " + sentToAnyPlayer);
    }

    /**
     * Removes every key in the same dimension and chunk as the unloaded chunk, so a vessel there
     * warns again after the chunk reloads. Non-server levels are ignored.
     */
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ChunkPos pos = event.getChunk().getPos();
        ResourceLocation dimension = level.dimension().location();
        WARNED_POSITIONS.removeIf(key -> key.dimension().equals(dimension)
                && key.chunkX() == pos.x
                && key.chunkZ() == pos.z);
    }

    /**
     * Checks a square of chunks, not a circle. With view distance 10 and the source in chunk (12,
     * 4), a player in chunk (5, -3) gives dx 7 and dz 7 and is included. A player in chunk (23, 4)
     * gives dx 11 and is excluded.
     */
    private static boolean isPlayerWithinLoadedChunkRadius(ServerPlayer player, ChunkPos sourceChunk, int viewDistance) {
        ChunkPos playerChunk = player.chunkPosition();
        int dx = Math.abs(playerChunk.x - sourceChunk.x);
        int dz = Math.abs(playerChunk.z - sourceChunk.z);
        return dx <= viewDistance && dz <= viewDistance;
    }

    private static Component localizedMessageFor(ServerPlayer player) {
        String language = getPlayerLanguage(player);
        String text = isRussian(language) ? RU_MESSAGE : EN_MESSAGE;
        return Component.literal(text).withStyle(ChatFormatting.RED);
    }

    private static boolean isRussian(String language) {
        // Matches codes such as ru_ru or RU_RU without regard to case. A null language falls back
        // to English.
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("ru");
    }

    // Tries several accessors so the lookup works across game versions
    private static String getPlayerLanguage(ServerPlayer player) {
        // First tries clientInformation().language(). Exceptions and non-String results fall
        // through to the next attempt.
        try {
            Method clientInformationMethod = player.getClass().getMethod("clientInformation");
            Object clientInformation = clientInformationMethod.invoke(player);
            if (clientInformation != null) {
                Method languageMethod = clientInformation.getClass().getMethod("language");
                Object language = languageMethod.invoke(clientInformation);
                if (language instanceof String string) {
                    return string;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Method languageMethod = player.getClass().getMethod("getLanguage");
            Object language = languageMethod.invoke(player);
            if (language instanceof String string) {
                return string;
            }
        } catch (Throwable ignored) {
        }

        // Last resort. getDeclaredField only searches the player's runtime class itself, not its
        // superclasses, and any failure yields en_us.
        try {
            Field languageField = player.getClass().getDeclaredField("language");
            languageField.setAccessible(true);
            Object language = languageField.get(player);
            return language instanceof String string ? string : "en_us";
        } catch (Throwable ignored) {
            return "en_us";
        }
    }

    private record TickContext(ServerLevel level, BlockPos pos) {
    }

    /**
     * Holds the chunk coordinates next to the block position, so onChunkUnload can match keys by
     * chunk without recomputing them.
     */
    private record WarnKey(ResourceLocation dimension, int chunkX, int chunkZ, int blockX, int blockY, int blockZ) {
        private static WarnKey from(Level level, BlockPos pos) {
            ChunkPos chunkPos = new ChunkPos(pos);
            return new WarnKey(level.dimension().location(), chunkPos.x, chunkPos.z, pos.getX(), pos.getY(), pos.getZ());
        }
    }
}
