// Stand-in for Minecraft's pack origins.
package net.minecraft.server.packs.repository;

public enum PackSource {
    BUILT_IN
}
