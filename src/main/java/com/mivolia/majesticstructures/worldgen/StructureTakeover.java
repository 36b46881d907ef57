package com.mivolia.majesticstructures.worldgen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivolia.majesticstructures.config.StructuresConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Datapack override that makes OUR mineshaft the only mineshaft in the world: the
 * {@code minecraft:mineshafts} structure set is overridden with an EMPTY structure list,
 * and the mineshaft biome tags are emptied too. Our own structure and set are untouched.
 *
 * The pack folder is written into the world save, so disabling removes it for that world.
 */
public final class StructureTakeover {

    /**
     * apply and isInstalled look only under this folder name, so renaming it leaves the old folder
     * behind in existing worlds.
     */
    public static final String PACK_NAME = "majestic_structures_takeover";

    /**
     * Same location as the vanilla file, so the pack's copy takes its place.
     */
    private static final String MINESHAFT_SET = "data/minecraft/worldgen/structure_set/mineshafts.json";
    /** Our structure, relative to this mod's own resources. */
    private static final String OUR_STRUCTURE = "/data/majestic_structures/worldgen/structure/mineshaft.json";
    /** Our structure, relative to the takeover pack's root. */
    private static final String OUR_STRUCTURE_IN_PACK =
            "data/majestic_structures/worldgen/structure/mineshaft.json";
    /** The shipping depth. Reproducing it needs no file at all — removing ours restores it. */
    public static final int DEFAULT_DEPTH_OFFSET = -45;
    /**
     * Tag files at these paths replace the vanilla biome tags of the same name.
     */
    private static final String MINESHAFT_TAG = "data/minecraft/tags/worldgen/biome/has_structure/mineshaft.json";
    private static final String MINESHAFT_MESA_TAG = "data/minecraft/tags/worldgen/biome/has_structure/mineshaft_mesa.json";

    private StructureTakeover() {}

    /** What {@link #apply} actually did. */
    public record Result(boolean written, boolean removed, int filesWritten) {}

    /** The takeover pack's folder in a given world's save. */
    public static Path packRoot(MinecraftServer server) {
        // One pack per world: it lives in that save's datapacks folder.
        return server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_NAME);
    }

    public static boolean isInstalled(MinecraftServer server) {
        // Only the folder's presence counts, so a partial pack still reports as installed.
        return Files.isDirectory(packRoot(server));
    }

    /** Create the pack when {@code enabled}, delete it when disabled. Idempotent. */
    public static Result apply(MinecraftServer server, boolean enabled) throws IOException {
        Path root = packRoot(server);
        if (enabled) {
            // Already fully installed → don't touch it; only a missing/partial pack is rewritten.
            if (Files.isDirectory(root) && hasAllFiles(root)) return new Result(false, false, 0);
            Files.createDirectories(root);
            int n = 0;
            // The file count ends at 3, or at 4 with badlands enabled.
            n += write(root.resolve("pack.mcmeta"), packMeta());
            n += write(root.resolve(MINESHAFT_TAG), emptyTag());
            // Badlands mineshafts are only replaced when the config asks for it.
            if (StructuresConfig.replaceBadlandsMineshaft()) {
                // The early return above skips this, so enabling badlands after install adds
                // nothing until the pack is removed or incomplete.
                n += write(root.resolve(MINESHAFT_MESA_TAG), emptyTag());
            }
            n += write(root.resolve(MINESHAFT_SET), emptiedStructureSet());
            return new Result(true, false, n);
        } else {
            if (!Files.isDirectory(root)) return new Result(false, false, 0);
            // The count includes every directory and the root itself, not only files.
            int n = deleteTree(root);
            return new Result(false, true, n);
        }
    }

    /** True when the pack's three required files exist; a partial pack fails this and gets rewritten. */
    private static boolean hasAllFiles(Path root) {
        // The mesa tag and the depth override are not checked here.
        return Files.isRegularFile(root.resolve("pack.mcmeta"))
                && Files.isRegularFile(root.resolve(MINESHAFT_TAG))
                && Files.isRegularFile(root.resolve(MINESHAFT_SET));
    }

    /** Write the whole pack, including the depth override, directly into {@code root}.
     *  Write failures propagate to the caller. */
    public static void writeEarlyPack(Path root, boolean badlands, int depthOffset) throws IOException {
        // Files are overwritten every time; write creates root and any missing parent folders.
        write(root.resolve("pack.mcmeta"), packMeta());
        write(root.resolve(MINESHAFT_TAG), emptyTag());
        if (badlands) {
            write(root.resolve(MINESHAFT_MESA_TAG), emptyTag());
        } else {
            // Remove a mesa tag left over from an earlier run with badlands enabled.
            Files.deleteIfExists(root.resolve(MINESHAFT_MESA_TAG));
        }
        write(root.resolve(MINESHAFT_SET), emptiedStructureSet());
        // At the default depth no structure override is kept.
        Path structure = root.resolve(OUR_STRUCTURE_IN_PACK);
        if (depthOffset == DEFAULT_DEPTH_OFFSET) {
            Files.deleteIfExists(structure);
        } else {
            JsonObject json = readShippedStructure();
            // The shipped file must hold start_height as an object; otherwise this line or the
            // next throws instead of raising IOException.
            JsonObject height = json.getAsJsonObject("start_height");
            height.remove("offset");
            // For example, -30 turns start_height into one with "absolute": -30, and any other
            // keys it had are kept.
            height.addProperty("absolute", depthOffset);
            write(structure, json.toString());
        }
    }

    /** Our structure, parsed fresh out of the mod's own resources. */
    private static JsonObject readShippedStructure() throws IOException {
        // The leading slash resolves from the classpath root; a missing resource gives null rather
        // than an exception.
        try (InputStream in = StructureTakeover.class.getResourceAsStream(OUR_STRUCTURE)) {
            if (in == null) {
                throw new IOException("Missing " + OUR_STRUCTURE + " in the mod's own resources");
            }
            // A fresh parse on each call, so the edits callers make never carry over between
            // calls.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    // ── Depth: a pack-local override of our own structure file ─────────────────────

    /** Writes a pack-local copy of our structure with start_height set to the absolute
     *  {@code depthOffset}. At the default depth the override file is deleted instead.
     *  Returns the number of files written or deleted. */
    public static int applyDepth(MinecraftServer server, int depthOffset) throws IOException {
        // The pack need not exist already, because write creates the missing folders.
        Path root = packRoot(server);
        Path target = root.resolve(OUR_STRUCTURE_IN_PACK);
        if (depthOffset == DEFAULT_DEPTH_OFFSET) {
            // Returns 1 only when a file was actually deleted.
            return Files.deleteIfExists(target) ? 1 : 0;
        }
        JsonObject json = readShippedStructure();
        JsonObject height = json.getAsJsonObject("start_height");
        // Replace the shipped offset with an absolute height.
        height.remove("offset");
        height.addProperty("absolute", depthOffset);
        return write(target, json.toString());
    }

    // ── Pack contents (minimal vanilla 1.21 datapack) ──────────────────────────────

    /** {@code {"replace": true, "values": []}} — replaces the tag with an empty one, so no
     *  biome is listed. */
    private static String emptyTag() {
        // "replace": true discards entries from vanilla and from lower packs, so the tag ends up
        // empty.
        return """
                {
                  "replace": true,
                  "values": []
                }
                """;
    }

    /** A complete mineshafts structure-set override with an EMPTY structure list. It
     *  must stay structurally valid so loading it cannot error. */
    private static String emptiedStructureSet() {
        // The placement block is kept in full so the file parses; the empty list is what stops any
        // mineshaft from placing.
        return """
                {
                  "placement": {
                    "type": "minecraft:random_spread",
                    "frequency": 0.004,
                    "frequency_reduction_method": "legacy_type_3",
                    "salt": 0,
                    "separation": 0,
                    "spacing": 1
                  },
                  "structures": []
                }
                """;
    }

    // ── Filesystem ─────────────────────────────────────────────────────────────────

    private static String packMeta() {
        // pack_format must suit the game's data format, or the pack may be flagged as
        // incompatible.
        return "{\n" +
                "  \"pack\": {\n" +
                "    \"pack_format\": 48,\n" +
                "    \"description\": \"Majestic Structures"
                        + " \u2014 mineshaft takeover (safe to delete)\"\n" +
                "  }\n" +
                "}\n";
    }

    /**
     * Always returns 1, so callers can add up the results; any existing file is replaced.
     */
    private static int write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
        return 1;
    }

    private static int deleteTree(Path root) throws IOException {
        int count = 0;
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse order puts children ahead of their parents, so each directory is already
            // empty when it is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
                // The count goes up even when the path was already gone.
                count++;
            }
        }
        return count;
    }
}
