/*
 * Weaves the mod once through StandInLoader, then ticks pipes into a vessel handler whose tank is
 * null and reads the chat each player kept. The tests check the fill guard alone, which players a
 * warning reaches and in which language, that repeated refusals warn once, and that only unloading
 * the vessel's own chunk in the same level lets the warning come again.
 */
package ru.jalbeza.ccvesselfix;

import static loader.StandInLoader.level;
import static loader.StandInLoader.pipe;
import static loader.StandInLoader.player;
import static loader.StandInLoader.unload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hlysine.create_connected.content.fluidvessel.FluidVesselMountedStorage.Handler;
import loader.StandInLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Handler stays out of fields and signatures: JUnit would load it before the loader weaves it
class CCVesselFixTest {
    private static final BlockPos VESSEL = new BlockPos(5, 64, 5);
    private static final FluidStack WATER = new FluidStack(1000);

    /**
     * Runs once before any test, so Handler is woven before a test body first names it.
     */
    @BeforeAll
    static void loadMod() throws Exception {
        StandInLoader.load();
    }

    @Test
    void guardRefusesFillOnlyWhenTheTankIsNull() {
        // The woven Handler gives 0 for a null tank rather than dereferencing it, and passes a
        // present tank's 250 through unchanged.
        assertEquals(0, new Handler(null).fill(WATER, FluidAction.EXECUTE));
        assertEquals(250, new Handler((resource, action) -> 250).fill(WATER, FluidAction.EXECUTE));
    }

    @Test
    void refusedFillDuringTickWarnsPlayersInViewDistanceOnce() {
        ServerLevel level = level("warn", 2);
        // Chunk (2, -2) is two chunks from the vessel's chunk (0, 0) on each axis, just inside
        // view distance 2, and the mixed-case "RU_ru" must still select Russian.
        ServerPlayer russian = player(level, new BlockPos(32, 0, -32), "RU_ru");
        ServerPlayer english = player(level, VESSEL, "en_us");
        // Chunk (3, 0) lies three chunks out, past view distance 2.
        ServerPlayer beyond = player(level, new BlockPos(48, 0, 0), "ru_ru");
        Runnable tick = pipe(level, VESSEL);
        // Two refusals in two ticks, yet the assertions below expect a single message.
        tick.run();
        tick.run();
        assertEquals(1, russian.received.size());
        assertTrue(russian.received.get(0).getString().contains("Перекачка жидкостей остановлена"));
        assertTrue(english.received.get(0).getString().contains("Fluid transfer has been stopped"));
        assertTrue(beyond.received.isEmpty());
    }

    @Test
    void unloadOfTheVesselChunkLetsTheNextRefusalInATickWarnAgain() {
        ServerLevel level = level("unload", 2);
        ServerPlayer player = player(level, VESSEL, "en_us");
        Runnable tick = pipe(level, VESSEL);
        tick.run();
        // Block (16, 64, 5) is in chunk (1, 0), next to the vessel's chunk (0, 0), so this unload
        // and the one in another level must not re-arm the warning.
        unload(level, new BlockPos(16, 64, 5));
        unload(level("other", 2), VESSEL);
        tick.run();
        assertEquals(1, player.received.size());
        unload(level, VESSEL);
        tick.run();
        assertEquals(2, player.received.size());
        // This re-arms the warning, so the fill below would warn if refusals outside a tick
        // counted.
        unload(level, VESSEL);
        // Outside a tick, a refused fill warns nobody
        new Handler(null).fill(WATER, FluidAction.EXECUTE);
        assertEquals(2, player.received.size());
    }
}
