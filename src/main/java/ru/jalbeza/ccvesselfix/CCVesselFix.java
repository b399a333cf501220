/*
 * Mod entry point that subscribes itself to the NeoForge game event bus and passes every chunk
 * unload on to the notifier.
 */
package ru.jalbeza.ccvesselfix;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

@Mod(CCVesselFix.MOD_ID)
public final class CCVesselFix {
    public static final String MOD_ID = "ccvesselfix";

    public CCVesselFix() {
        // Registering the instance makes the annotated method below receive ChunkEvent.Unload.
        NeoForge.EVENT_BUS.register(this);
        System.out.println("[" + MOD_ID + "] Loaded Create Connected Vessel Fix");
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        CCVesselFixNotifier.onChunkUnload(event);
    }
}
