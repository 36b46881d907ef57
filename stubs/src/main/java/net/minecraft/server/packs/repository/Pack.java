// Stand-in for Minecraft's pack: its identity, pack.mcmeta description and selection.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public record Pack(PackLocationInfo location, Component description, PackSelectionConfig selectionConfig) {

    public enum Position {
        TOP
    }

    /** Null when the pack has no pack.mcmeta with a "pack" section. */
    public static Pack readMetaAndCreate(PackLocationInfo location, PathPackResources.PathResourcesSupplier resources,
            PackType type, PackSelectionConfig selection) throws IOException {
        Path meta = resources.content().resolve("pack.mcmeta");
        if (!Files.isRegularFile(meta)) return null;
        try (Reader reader = Files.newBufferedReader(meta)) {
            JsonObject pack = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack");
            if (pack == null) return null;
            // The type argument and pack_format go unread here, so no compatibility check is made,
            // unlike in Minecraft.
            return new Pack(location, Component.literal(pack.get("description").getAsString()), selection);
        }
    }
}
