// Stand-in for NeoForge's loader: weaves the mixins with the real Mixin, then constructs the mod.
package loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hlysine.create_connected.content.fluidvessel.FluidVesselMountedStorage;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

import ru.jalbeza.ccvesselfix.CCVesselFix;

public class StandInLoader extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
    // Static, since Mixin makes another instance for global properties
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();

    public static void load() throws Exception {
        System.setProperty("mixin.service", StandInLoader.class.getName());
        MixinBootstrap.init();
        Mixins.addConfiguration("ccvesselfix.mixins.json");
        var gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        var transformer = ((StandInLoader) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Weaves through a Java agent installed at run time, unlike NeoForge, which
                // transforms classes in its own class loader.
                return name == null ? null : transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            }
        });
        // Constructs the mod directly with no arguments, unlike NeoForge, which finds @Mod classes
        // and constructs them itself.
        new CCVesselFix();
    }

    // The game's part: a pipe ticks into a horizontal vessel, its chunk unloads, it ticks again
    public static void main(String[] args) throws Exception {
        load();
        ServerLevel level = level("overworld", 10);
        BlockPos pos = new BlockPos(3, 64, 3);
        ServerPlayer player = player(level, pos, "ru_ru");
        Runnable tick = pipe(level, pos);
        tick.run();
        tick.run();
        unload(level, pos);
        tick.run();
        player.received.forEach(message -> System.out.println("Chat: " + message.getString()));
    }

    public static ServerLevel level(String dimension, int viewDistance) {
        return new ServerLevel(new MinecraftServer(new PlayerList(viewDistance)),
                new ResourceKey<>(new ResourceLocation("minecraft", dimension)));
    }

    public static ServerPlayer player(ServerLevel level, BlockPos pos, String language) {
        ServerPlayer player = new ServerPlayer(new ChunkPos(pos), new ClientInformation(language));
        level.players().add(player);
        return player;
    }

    // A pipe at pos filling a horizontal vessel, whose tank is null
    public static Runnable pipe(ServerLevel level, BlockPos pos) {
        return new FluidTransportBehaviour(level, pos, new FluidVesselMountedStorage.Handler(null))::tick;
    }

    public static void unload(ServerLevel level, BlockPos pos) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level, new ChunkAccess(new ChunkPos(pos))));
    }

    public String getName() {
        return "StandInLoader";
    }

    public boolean isValid() {
        return true;
    }

    public IClassProvider getClassProvider() {
        return this;
    }

    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    public IClassTracker getClassTracker() {
        return null;
    }

    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    public InputStream getResourceAsStream(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public URL[] getClassPath() {
        return new URL[0];
    }

    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, getClass().getClassLoader());
    }

    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    public ClassNode getClassNode(String name) throws IOException {
        return getClassNode(name, true, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers) throws IOException {
        return getClassNode(name, runTransformers, 0);
    }

    // ClassReader throws IOException on the null stream of a missing class
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws IOException {
        // The runTransformers flag is ignored here: the bytes are read as stored, so even a caller
        // asking for transformed bytes gets the plain class.
        try (InputStream bytes = getResourceAsStream(name.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, readerFlags);
            return node;
        }
    }

    public IPropertyKey resolveKey(String name) {
        return new PropertyKey(name);
    }

    public <T> T getProperty(IPropertyKey key) {
        return (T) PROPERTIES.get(key);
    }

    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(key, value);
    }

    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    public String getPropertyString(IPropertyKey key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    private record PropertyKey(String name) implements IPropertyKey {
    }
}
