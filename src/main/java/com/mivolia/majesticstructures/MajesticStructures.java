/*
 * Entry point of the mod: the constructor registers the common config and three listeners, and
 * each listener then works on its own. When server data packs are gathered and the vanilla
 * mineshafts are being replaced, it writes a takeover pack into the config folder and adds it as a
 * built-in data pack. When the server starts, it writes the takeover state and the configured
 * depth into the world's data. Commands are registered for changing both by hand.
 */
package com.mivolia.majesticstructures;

import com.mojang.logging.LogUtils;
import com.mivolia.majesticstructures.command.StructuresCommand;
import com.mivolia.majesticstructures.config.StructuresConfig;
import com.mivolia.majesticstructures.worldgen.StructureTakeover;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(MajesticStructures.MOD_ID)
public class MajesticStructures {

    public static final String MOD_ID = "majestic_structures";

    private static final Logger LOGGER = LogUtils.getLogger();

    public MajesticStructures(IEventBus modEventBus, ModContainer modContainer) {
        // The StructuresConfig getters used by every listener below read their values from this
        // spec.
        modContainer.registerConfig(ModConfig.Type.COMMON, StructuresConfig.SPEC);

        // AddPackFindersEvent is fired on the mod bus, so this listener goes there; the command
        // and server events are on the game bus.
        modEventBus.addListener(MajesticStructures::addTakeoverPack);

        // The event class is given explicitly because StructuresCommand has two register
        // overloads, and the method reference would be ambiguous without it.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, StructuresCommand::register);
        NeoForge.EVENT_BUS.addListener(MajesticStructures::onServerStarting);
    }

    /**
     * Writes the takeover pack into the config folder and registers it as a built-in server data
     * pack, so it is loaded together with the world.
     */
    private static void addTakeoverPack(AddPackFindersEvent event) {
        // The event fires for client resources as well as server data; the takeover only makes
        // sense as a data pack.
        if (event.getPackType() != PackType.SERVER_DATA) return;

        // Only registered while the vanilla mineshafts are being replaced.
        if (!StructuresConfig.replaceVanillaMineshafts()) return;

        // Any failure while writing files or building the pack is logged, and the world then loads
        // without the early pack instead of failing.
        try {
            // Lives in the config folder, outside any world save.
            Path root = FMLPaths.CONFIGDIR.get().resolve("majestic_structures").resolve("takeover_pack");

            // The files must exist under root before Pack.readMetaAndCreate reads pack.mcmeta from
            // there. The badlands flag is already false whenever vanilla replacement is off.
            StructureTakeover.writeEarlyPack(root, StructuresConfig.replaceBadlandsMineshaft(),
                    StructuresConfig.mineshaftDepthOffset());

            PackLocationInfo info = new PackLocationInfo("majestic_structures_takeover",
                    Component.literal("Majestic Structures — mineshaft takeover"),
                    PackSource.BUILT_IN, Optional.empty());

            // Always enabled, fixed at the top of the pack list.
            Pack pack = Pack.readMetaAndCreate(info,
                    new PathPackResources.PathResourcesSupplier(root),
                    PackType.SERVER_DATA,
                    new PackSelectionConfig(true, Pack.Position.TOP, true));
            // readMetaAndCreate gives null when the metadata cannot be read; the pack is then
            // skipped rather than added broken.
            if (pack == null) {
                LOGGER.error("The mineshaft takeover pack at {} has no readable pack.mcmeta", root);
                return;
            }

            // Each time the repository is scanned, this source hands over the same Pack instance.
            event.addRepositorySource(consumer -> consumer.accept(pack));

            LOGGER.info("Mineshaft takeover pack registered from {}", root);
        } catch (Exception e) {
            LOGGER.error("Could not register the early mineshaft takeover pack", e);
        }
    }

    /**
     * Writes the configured takeover and mineshaft depth into the world's data.
     */
    private static void onServerStarting(ServerStartingEvent event) {
        // Read once, so the takeover call and the log line use the same value.
        boolean wanted = StructuresConfig.replaceVanillaMineshafts();

        try {
            // Also called when the config is off, with false, the same path the takeover off
            // command uses.
            StructureTakeover.Result result = StructureTakeover.apply(event.getServer(), wanted);

            LOGGER.info("Mineshaft takeover {}: {}", wanted ? "enabled" : "disabled", result);
        } catch (Exception e) {
            LOGGER.error("Could not write the mineshaft takeover datapack into the world", e);
        }

        // Kept in its own try block so the depth is still applied when the takeover step has
        // thrown.
        try {
            int offset = StructuresConfig.mineshaftDepthOffset();
            int touched = StructureTakeover.applyDepth(event.getServer(), offset);

            LOGGER.info("Mineshaft depth {} ({} file(s) written or removed)", offset, touched);
        } catch (Exception e) {
            LOGGER.error("Could not apply the configured mineshaft depth", e);
        }

        LOGGER.info("Majestic Structures ready. Run /majestic_structures status for the current state.");
    }
}
