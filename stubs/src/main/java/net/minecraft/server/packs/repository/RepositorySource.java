// Stand-in for Minecraft's pack finder.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {

    void loadPacks(Consumer<Pack> onLoad);
}
