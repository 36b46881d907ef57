/*
 * Tests load the mod once onto a private mod bus, then load its English text and register its
 * commands into one shared dispatcher. Before each test, a fresh temporary game folder is set, a
 * server is made for its world/ folder and the config is reset to an empty file so that defaults
 * apply. Tests change settings by rewriting the TOML and reloading it. They make the mod write its
 * early pack by posting AddPackFindersEvent on the mod bus, and its world pack by posting
 * ServerStartingEvent on NeoForge's bus. Commands run at a chosen permission level, and their
 * messages come back as strings. Assertions look at the files under
 * config/majestic_structures/takeover_pack and world/datapacks/majestic_structures_takeover.
 */
package com.mivolia.majesticstructures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivolia.majesticstructures.worldgen.BestiaryRoster;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod the way the server joins it: its buses, its config file and its commands. */
class MajesticStructuresTest {

    /**
     * Paths relative to a pack root, resolved against either the early pack folder or the world
     * pack folder.
     */
    private static final String TAG = "data/minecraft/tags/worldgen/biome/has_structure/mineshaft.json";
    private static final String MESA_TAG = "data/minecraft/tags/worldgen/biome/has_structure/mineshaft_mesa.json";
    private static final String SET = "data/minecraft/worldgen/structure_set/mineshafts.json";
    private static final String STRUCTURE = "data/majestic_structures/worldgen/structure/mineshaft.json";
    private static final String STATUS = "majestic_structures status";
    /**
     * Expected as the last message of every command that changes the world pack.
     */
    private static final String RELOAD = "Run /reload or restart the server for this to take effect.";

    // The mod registers on the static NeoForge bus, so it is constructed once for all tests.
    private static final IEventBus MOD_BUS = BusBuilder.builder().build();
    /**
     * Shared by all tests because commands are registered into it only once, in loadMod; each run
     * builds its own source.
     */
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    /**
     * Set once by loadMod; config() uses it to reload the settings, so loadMod must run before any
     * test setup.
     */
    private static ModContainer container;

    /**
     * JUnit gives each test a new empty directory, so files written by one test never reach the
     * next.
     */
    @TempDir
    Path game;
    private MinecraftServer server;

    /**
     * The order matters: the mod id comes from loadMod and is needed for the language file, and
     * commands are registered after the mod has subscribed to NeoForge's bus.
     */
    @BeforeAll
    static void loadMod() throws Exception {
        container = Main.loadMod(MOD_BUS);
        Main.loadLanguage(container.getModId());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @BeforeEach
    void newGameFolder() throws IOException {
        // config() writes through FMLPaths.CONFIGDIR while the assertions look under game/config,
        // so the tests rely on this property to root those paths in the temporary folder.
        System.setProperty("fml.gameDir", game.toString());
        // The world folder is game/world, which is what worldPack() resolves under.
        server = new MinecraftServer(game.resolve("world"));
        // The config values live in static state that outlives a test, so an empty file is loaded
        // to bring every setting back to its default.
        config("");
    }

    @Test
    void packDiscoveryWritesAndOffersTheEarlyPackForServerDataOnly() throws IOException {
        Path early = game.resolve("config/majestic_structures/takeover_pack");
        // Checked with the takeover at its default (on), so the empty result comes from the pack
        // type, not from the config.
        assertTrue(findPacks(PackType.CLIENT_RESOURCES).isEmpty());
        config("[takeover]\nreplaceVanillaMineshafts = false\n");
        assertTrue(findPacks(PackType.SERVER_DATA).isEmpty());
        // With the takeover off, nothing is offered and the early folder is not even created.
        assertFalse(Files.exists(early));

        config("");
        List<Pack> packs = findPacks(PackType.SERVER_DATA);
        assertEquals(1, packs.size());
        assertEquals("majestic_structures_takeover", packs.get(0).location().id());
        // Required, placed at the top and fixed in place.
        assertEquals(new PackSelectionConfig(true, Pack.Position.TOP, true), packs.get(0).selectionConfig());
        assertTrue(Files.isRegularFile(early.resolve(SET)));
    }

    @Test
    void theEarlyPackFollowsBadlandsAndDepth() throws IOException {
        Path early = game.resolve("config/majestic_structures/takeover_pack");
        // Called only so that the mod writes the early pack; the packs it returns are not needed
        // here.
        findPacks(PackType.SERVER_DATA);
        assertTrue(Files.isRegularFile(early.resolve(MESA_TAG)));
        // At the default depth of -45 no structure override is written.
        assertFalse(Files.exists(early.resolve(STRUCTURE)));

        config("[takeover]\nalsoReplaceBadlandsMineshaft = false\n[mineshafts]\ndepthOffset = -30\n");
        findPacks(PackType.SERVER_DATA);
        assertFalse(Files.exists(early.resolve(MESA_TAG)));
        // The whole JSON object is compared, so any change besides start_height.absolute would
        // fail.
        assertEquals(shippedStructureAt(-30), json(early.resolve(STRUCTURE)));
    }

    @Test
    void configFileIsWrittenWithDefaultsAndItsValuesAreChecked() throws Exception {
        Path file = game.resolve("config/majestic_structures-common.toml");
        // Deleting the file makes loadConfigs write it again with the defaults and the option
        // comments.
        Files.delete(file);
        container.loadConfigs();
        String written = Files.readString(file);
        assertTrue(written.contains("[takeover]") && written.contains("[mineshafts]"), written);
        assertTrue(written.contains("#Ignored while replaceVanillaMineshafts is false."), written);

        // Badlands counts only with the takeover on; an out-of-range depth falls back to -45.
        config("[takeover]\nreplaceVanillaMineshafts = false\nalsoReplaceBadlandsMineshaft = true\n"
                + "[mineshafts]\ndepthOffset = -100\n");
        // subList(2, 6) keeps the four setting lines and drops the header and the pack-installed
        // line.
        assertEquals(List.of("Replace vanilla mineshafts: false", "Also replace the badlands mineshaft: false",
                "Seal structures: true", "Configured mineshaft depth: -45 blocks"),
                run(4, STATUS).subList(2, 6));
        // The out-of-range value is also corrected in the file itself, not only in memory.
        assertTrue(Files.readString(file).contains("depthOffset = -45"));
    }

    @Test
    void serverStartWritesTheWorldPackAndRemovesItWhenOff() throws IOException {
        Path pack = startServer();
        for (String file : List.of("pack.mcmeta", TAG, MESA_TAG, SET)) {
            assertTrue(Files.isRegularFile(pack.resolve(file)), file);
        }
        // The world pack empties the vanilla mineshafts structure set.
        assertEquals(0, json(pack.resolve(SET)).getAsJsonArray("structures").size());

        config("[takeover]\nreplaceVanillaMineshafts = false\n");
        startServer();
        // A start with the takeover off deletes the whole pack folder.
        assertFalse(Files.exists(pack));
    }

    @Test
    void aPartialWorldPackIsRewrittenWhileACompleteOneIsLeftAlone() throws IOException {
        Path pack = startServer();
        // The pack is left untouched while all of its files exist, even if their content was
        // edited.
        Files.writeString(pack.resolve("pack.mcmeta"), "edited");
        startServer();
        assertEquals("edited", Files.readString(pack.resolve("pack.mcmeta")));

        // With one file missing, the next start rewrites the pack, pack.mcmeta included.
        Files.delete(pack.resolve(SET));
        startServer();
        assertTrue(Files.isRegularFile(pack.resolve(SET)));
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("pack_format"));
    }

    @Test
    void statusSaysWhetherThePackIsInstalled() throws Exception {
        assertEquals(List.of("Majestic Structures status:", "Mineshaft takeover pack: not installed in this world",
                "Replace vanilla mineshafts: true", "Also replace the badlands mineshaft: true",
                "Seal structures: true", "Configured mineshaft depth: -45 blocks"), run(4, STATUS));
        startServer();
        // Only the second line depends on whether the world pack exists.
        assertEquals("Mineshaft takeover pack: installed in this world", run(4, STATUS).get(1));
    }

    @Test
    void takeoverWritesThenLeavesThenRemovesThePack() throws Exception {
        assertEquals(List.of("Wrote the datapack majestic_structures_takeover into this world.", RELOAD),
                run(4, "majestic_structures takeover on"));
        // A second "on" writes nothing and adds no reload line.
        assertEquals(List.of("Nothing changed: the takeover is already true."),
                run(4, "majestic_structures takeover on"));
        assertEquals(List.of("Removed the datapack majestic_structures_takeover from this world.", RELOAD),
                run(4, "majestic_structures takeover off"));
        assertFalse(Files.exists(worldPack()));
    }

    @Test
    void depthWritesOurStructureRemovesItAtTheDefaultAndFallsBackToTheConfig() throws Exception {
        Path override = worldPack().resolve(STRUCTURE);
        // An explicit depth overrides the config and writes the structure into the world pack.
        run(4, "majestic_structures depth -30");
        assertEquals(shippedStructureAt(-30), json(override));

        assertEquals(List.of("Mineshaft depth: -45 blocks.",
                "Removed the mineshaft structure override; the shipped depth applies.", RELOAD),
                run(4, "majestic_structures depth -45"));
        assertFalse(Files.exists(override));

        config("[mineshafts]\ndepthOffset = -20\n");
        // Without an argument, the depth is taken from the config, here -20.
        run(4, "majestic_structures depth");
        assertEquals(shippedStructureAt(-20), json(override));
    }

    @Test
    void theCommandNeedsLevelTwoAndADepthInRange() throws Exception {
        // At level 1 the source fails the requirement, so the dispatcher finds no node and throws.
        assertThrows(CommandSyntaxException.class, () -> run(1, "majestic_structures takeover on"));
        assertEquals(6, run(2, STATUS).size());
        // -100 is rejected by the argument's range before any command runs, so no pack is written.
        assertThrows(CommandSyntaxException.class, () -> run(4, "majestic_structures depth -100"));
        assertFalse(Files.exists(worldPack()));
    }

    @Test
    void theRosterListsEveryFamily() {
        assertEquals(List.of(BestiaryRoster.MINESHAFT_NORMAL, BestiaryRoster.MINESHAFT_MESA,
                BestiaryRoster.MINESHAFT_ABANDONED), BestiaryRoster.ALL);
    }

    /**
     * Replaces the whole file, so any setting left out goes back to its default; createDirectories
     * is needed because each temporary folder starts empty.
     */
    private static void config(String toml) throws IOException {
        Path file = FMLPaths.CONFIGDIR.get().resolve("majestic_structures-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, toml);
        container.loadConfigs();
    }

    /**
     * Collects every pack the mod's finders offer for this type; the list is empty if none is
     * offered.
     */
    private static List<Pack> findPacks(PackType type) {
        List<Pack> packs = new ArrayList<>();
        MOD_BUS.post(new AddPackFindersEvent(type, source -> source.loadPacks(packs::add)));
        return packs;
    }

    /**
     * Returns the world pack path whether or not the start left a folder there.
     */
    private Path startServer() {
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return worldPack();
    }

    private Path worldPack() {
        return game.resolve("world/datapacks/majestic_structures_takeover");
    }

    /**
     * Messages are captured in order as plain strings; a CommandSyntaxException is not caught
     * here, so tests can assert on it.
     */
    private List<String> run(int permissionLevel, String command) throws CommandSyntaxException {
        List<String> said = new ArrayList<>();
        DISPATCHER.execute(command, new CommandSourceStack(server, permissionLevel, m -> said.add(m.getString())));
        return said;
    }

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Reads the structure the mod ships and sets only start_height.absolute, for example to -30,
     * which is the exact file the mod should write for that depth.
     */
    private static JsonObject shippedStructureAt(int depth) {
        JsonObject ours = JsonParser.parseReader(new InputStreamReader(
                MajesticStructuresTest.class.getResourceAsStream("/" + STRUCTURE), StandardCharsets.UTF_8))
                .getAsJsonObject();
        ours.getAsJsonObject("start_height").addProperty("absolute", depth);
        return ours;
    }
}
