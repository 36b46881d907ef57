// Stand-in for a NeoForge 21.1 dedicated server: it does the host's part for one mod, no more, in
// the order the real server does it. It finds the mod through META-INF/neoforge.mods.toml and its
// @Mod class, loads the mod's configs and English text, offers the server data packs the mod bus
// finds, then starts the world in the game folder's world/ and runs console lines as commands.
package net.minecraft.server;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * Unlike Minecraft's server Main, this one reads no server properties, generates no world and
 * loads no other mods.
 */
public final class Main {

    private static final Logger LOGGER = LogUtils.getLogger();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = loadMod(modBus);
        container.loadConfigs();
        loadLanguage(container.getModId());

        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, Main::logPacks));

        MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));

        // The console runs commands at the highest permission level.
        CommandSourceStack console = new CommandSourceStack(server, 4,
                message -> System.out.println(message.getString()));
        LOGGER.info("Done. Type a command, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                dispatcher.execute(line.trim().replaceFirst("^/", ""), console);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
        LOGGER.info("Stopping the server");
    }

    /** Finds the mod that neoforge.mods.toml names and constructs it with the mod bus. */
    public static ModContainer loadMod(IEventBus modBus) throws Exception {
        URL toml = Main.class.getResource("/META-INF/neoforge.mods.toml");
        CommentedConfig mods = new TomlParser().parse(toml);
        // Only the first mods entry is used, while NeoForge constructs every mod the file lists.
        String modId = mods.<List<CommentedConfig>>get("mods").get(0).get("modId");

        URI uri = toml.toURI();
        if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
        Path root = Path.of(uri).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    ModContainer container = new ModContainer(modId);
                    // Only a public constructor taking (IEventBus, ModContainer) is found here,
                    // while NeoForge also accepts other parameter sets, such as none.
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                    LOGGER.info("Constructed mod {} ({})", modId, type.getName());
                    return container;
                }
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId + " under " + root);
    }

    /** Loads the mod's English text, which a dedicated server uses for console messages. */
    public static void loadLanguage(String modId) throws IOException {
        try (Reader lang = new InputStreamReader(Main.class.getResourceAsStream(
                "/assets/" + modId + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            Component.loadLanguage(new Gson().fromJson(lang, new TypeToken<Map<String, String>>() { }.getType()));
        }
    }

    private static void logPacks(RepositorySource source) {
        source.loadPacks(pack -> LOGGER.info("Found pack {} ({}): {}; required {}, position {}, fixed {}",
                pack.location().id(), pack.location().title().getString(), pack.description().getString(),
                pack.selectionConfig().required(), pack.selectionConfig().defaultPosition(),
                pack.selectionConfig().fixedPosition()));
    }
}
