/*
 * Holds fixed spawn tables for structures: each family pairs a structure id string and a
 * description with a list of weighted inhabitants, and every inhabitant is built by the private
 * helper under the majestic_bestiary namespace. ALL gathers the three families in a fixed order.
 * The class only holds this data and does no selection itself.
 */
package com.mivolia.majesticstructures.worldgen;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/*
 * MajesticBestiary integration — structure inhabitants.
 *
 * Each family names a structure and the weighted Bestiary entities that live there.
 */
public final class BestiaryRoster {

    /** One weighted spawn candidate. */
    public record Inhabitant(ResourceLocation entity, int weight, int minCount, int maxCount) {
        /**
         * Drops the namespace and keeps only the path, so an entity of majestic_bestiary:goblin
         * gives "goblin".
         */
        public String id() { return entity.getPath(); }
    }

    /** One structure family: its structure id, flavor, and who lives there. */
    public record Family(String structure, String description, List<Inhabitant> inhabitants) {}

    /**
     * Weight and counts are passed through unchecked, so a minimum above the maximum or a zero
     * weight is kept as given.
     */
    private static Inhabitant of(String path, int weight, int min, int max) {
        return new Inhabitant(ResourceLocation.fromNamespaceAndPath("majestic_bestiary", path), weight, min, max);
    }

    // ── The mineshaft families ──

    public static final Family MINESHAFT_NORMAL = new Family("majestic_structures:mineshaft",
            "The Order's old workings. Corridors, two-level crossings and the odd collapsed hall.",
            List.of(
                    of("undead",   3, 2, 4),
                    of("goblin",   3, 2, 4),
                    of("wolf",     2, 2, 3),
                    of("satyr",    2, 1, 2),
                    of("gnome",    1, 1, 1),
                    of("centaur",  1, 1, 1)
            ));

    public static final Family MINESHAFT_MESA = new Family("majestic_structures:mineshaft_mesa",
            "The mesa workings, cut in daylight out of the badlands.",
            List.of(
                    of("undead",  3, 2, 3),
                    of("tauren",  2, 1, 2),
                    of("goblin",  2, 2, 3),
                    of("giant",   1, 1, 1),
                    of("satyr",   2, 1, 2)
            ));

    /**
     * The weights here total 6, so gnome carries 3 of the 6.
     */
    public static final Family MINESHAFT_ABANDONED = new Family("majestic_structures:mineshaft_abandoned",
            "A side passage the Order sealed and forgot. Cobwebs, cave spider eggs, one lit lamp.",
            List.of(
                    of("gnome", 3, 1, 2),
                    of("elf",   2, 1, 2),
                    of("draconid", 1, 1, 1)
            ));

    /** All families. */
    public static final List<Family> ALL = List.of(MINESHAFT_NORMAL, MINESHAFT_MESA, MINESHAFT_ABANDONED);

    /**
     * Private so the class is never instantiated; all members are static.
     */
    private BestiaryRoster() {}
}
