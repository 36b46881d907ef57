/*
 * Builds the mod's common config spec in two sections, takeover and mineshafts, inside a static
 * initializer. It exposes the values as public handles. The getters read the current value on
 * every call. Only the three takeover flags and the depth offset have getters here.
 */
package com.mivolia.majesticstructures.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class StructuresConfig {

    /**
     * Assigned last in the static block, after every value has been defined; the mod constructor
     * registers it as COMMON.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue REPLACE_VANILLA_MINESHAFTS;
    public static final ModConfigSpec.BooleanValue REPLACE_BADLANDS_MINESHAFT;
    public static final ModConfigSpec.BooleanValue SEAL_STRUCTURES;

    public static final ModConfigSpec.IntValue MINESHAFT_SPACING;
    public static final ModConfigSpec.IntValue MINESHAFT_SEPARATION;
    public static final ModConfigSpec.IntValue MINESHAFT_ISOLATION_CHUNKS;
    public static final ModConfigSpec.IntValue MINESHAFT_DEPTH_OFFSET;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push opens the takeover section, so the following keys are stored under it; each push
        // needs its matching pop before build.
        builder.comment("Worldgen takeover").push("takeover");

        REPLACE_VANILLA_MINESHAFTS = builder
                .comment(
                        "Replace the vanilla mineshafts with the Order's old workings.",
                        "The vanilla mineshafts in 1.21.1 are hardcoded, not data-driven, so they are switched",
                        "off with a world datapack and our own structure set takes their place.",
                        "Default true from 0.0.0-beta.2, now that the eight pieces are in."
                )
                .define("replaceVanillaMineshafts", true);

        // The key in the file is alsoReplaceBadlandsMineshaft, which differs from the field name.
        REPLACE_BADLANDS_MINESHAFT = builder
                .comment(
                        "Also replace the badlands variant (minecraft:mineshaft_mesa, dark oak).",
                        "Ignored while replaceVanillaMineshafts is false."
                )
                .define("alsoReplaceBadlandsMineshaft", true);

        SEAL_STRUCTURES = builder
                .comment(
                        "Wrap our structures in expedition_core's StructureProtection, so they cannot be",
                        "mined or built in until their key is used. Off means players may freely dig the mines."
                )
                .define("sealStructures", true);

        builder.pop();

        builder.comment("Mineshaft placement (expedition_core:isolated_spread)").push("mineshafts");

        // defineInRange keeps the value between 8 and 128 chunks with a default of 24; a value
        // outside that range in the file is replaced by the default.
        MINESHAFT_SPACING = builder
                .comment("Average distance between mineshaft attempts, in chunks. Vanilla is one attempt per chunk.")
                .defineInRange("spacing", 24, 8, 128);

        // The default of 8 stays below the default spacing of 24.
        MINESHAFT_SEPARATION = builder
                .comment("Minimum distance between two mineshafts, in chunks.")
                .defineInRange("separation", 8, 0, 64);

        MINESHAFT_ISOLATION_CHUNKS = builder
                .comment("A mineshaft is never placed within this many chunks of another one.")
                .defineInRange("isolationChunks", 3, 0, 32);

        // Its default of -45 matches StructureTakeover.DEFAULT_DEPTH_OFFSET, which the depth
        // command compares against. Its range of -64 to -8 is the same one the command argument
        // enforces.
        MINESHAFT_DEPTH_OFFSET = builder
                .comment(
                        "How deep below the surface the mineshaft sits, in blocks. Negative is down.",
                        "",
                        "This is the knob for the one problem we cannot solve in code: a mineshaft that lands",
                        "inside solid rock generates and you never find it, because there is no open space to",
                        "find. Lower it and the mineshafts come closer to caves and to ravines, and are easier",
                        "to reach. -45 is where the workshop drew them.",
                        "",
                        "Applied on the next /reload or restart, and only to chunks generated after that."
                )
                .defineInRange("depthOffset", -45, -64, -8);

        builder.pop();

        // build is called only after the second pop, so both sections are closed.
        SPEC = builder.build();
    }

    private StructuresConfig() {
    }

    public static boolean replaceVanillaMineshafts() {
        return REPLACE_VANILLA_MINESHAFTS.get();
    }

    public static boolean replaceBadlandsMineshaft() {
        // Badlands replacement needs both flags. With the badlands flag true and the vanilla flag
        // false, true && false gives false.
        return REPLACE_BADLANDS_MINESHAFT.get() && REPLACE_VANILLA_MINESHAFTS.get();
    }

    public static boolean sealStructures() {
        return SEAL_STRUCTURES.get();
    }

    /**
     * Always within -64 to -8, because the spec corrects out-of-range values.
     */
    public static int mineshaftDepthOffset() {
        return MINESHAFT_DEPTH_OFFSET.get();
    }
}
