// Stand-in for Minecraft's named folders of a world save.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {

    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
}
