// Stand-in for Minecraft's folder-backed pack resources.
package net.minecraft.server.packs;

import java.nio.file.Path;

public final class PathPackResources {

    private PathPackResources() {
    }

    /** Opens the pack from its root folder. */
    public record PathResourcesSupplier(Path content) {
    }
}
