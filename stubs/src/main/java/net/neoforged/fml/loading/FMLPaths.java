// Stand-in for NeoForge's game paths. The game folder is the system property fml.gameDir, run/ by
// default, read on each call so that tests can point it at a folder of their own.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("fml.gameDir", "run")).toAbsolutePath();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
