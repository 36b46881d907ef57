// Stand-in for NeoForge's config kinds.
package net.neoforged.fml.config;

public final class ModConfig {

    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
