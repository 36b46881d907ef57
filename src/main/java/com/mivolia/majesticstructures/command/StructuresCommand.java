/*
 * Registers the operator command majestic_structures with three branches. status reads the world
 * and the config, takeover on or off calls StructureTakeover.apply, and depth calls
 * StructureTakeover.applyDepth with a given or configured offset. Each branch reports through
 * translatable messages. On success a branch returns Command.SINGLE_SUCCESS; the two branches that
 * write files catch any exception, log it, send a failure and return 0.
 */
package com.mivolia.majesticstructures.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;
import com.mivolia.majesticstructures.config.StructuresConfig;
import com.mivolia.majesticstructures.worldgen.StructureTakeover;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/**
 * {@code /majestic_structures} — shows and changes the mineshaft takeover and depth.
 *
 * <p>The takeover (see {@link StructureTakeover}) is written as files into the save directory. The
 * files only take effect after a reload, so the command says so rather than promising the change
 * is live.
 */
public final class StructuresCommand {

    private static final Logger LOGGER = LogUtils.getLogger();

    private StructuresCommand() {}

    /**
     * Bridge from the game event to the dispatcher overload, which takes only the dispatcher.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so it guards every subcommand. The blocks
        // argument accepts only -64 to -8, the same range as the depthOffset config value. Because
        // of this, both depth paths hand applyDepth an offset in that range.
        dispatcher.register(Commands.literal("majestic_structures")
                .requires(source -> source.hasPermission(2))

                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))

                .then(Commands.literal("takeover")
                        .then(Commands.literal("on")
                                .executes(context -> takeover(context.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(context -> takeover(context.getSource(), false))))

                // Without an argument, the configured depth is applied again.
                .then(Commands.literal("depth")
                        .executes(context -> depth(context.getSource(),
                                StructuresConfig.mineshaftDepthOffset()))
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(-64, -8))
                                .executes(context -> depth(context.getSource(),
                                        IntegerArgumentType.getInteger(context, "blocks"))))));
    }

    /**
     * Message flow, traced: for offset -30 it sends set, written and reload. For -45 with 2 files
     * removed it sends set, removed and reload. For -45 with nothing to remove it sends only set
     * and reload.
     */
    private static int depth(CommandSourceStack source, int offset) {
        try {
            int touched = StructureTakeover.applyDepth(source.getServer(), offset);

            source.sendSuccess(() -> Component.translatable(
                    "command.majestic_structures.depth.set", offset), false);

            // -45 is the default depth: nothing is written, only a removal is reported.
            if (offset != StructureTakeover.DEFAULT_DEPTH_OFFSET) {
                // Any offset other than the default is reported as written, whatever the touched
                // count is.
                source.sendSuccess(() -> Component.translatable(
                        "command.majestic_structures.depth.written"), false);
            } else if (touched > 0) {
                source.sendSuccess(() -> Component.translatable(
                        "command.majestic_structures.depth.removed"), false);
            }

            // Sent on every success, because the changed files only act after a reload.
            source.sendSuccess(() -> Component.translatable(
                    "command.majestic_structures.takeover.reload"), false);
            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            LOGGER.error("Could not change the mineshaft depth", e);

            // String.valueOf turns a null exception message into the text "null", so the argument
            // itself is never null.
            source.sendFailure(Component.translatable(
                    "command.majestic_structures.depth.failed", String.valueOf(e.getMessage())));
            return 0;
        }
    }

    private static int status(CommandSourceStack source) {
        // The installed line reflects the files in the world, while the remaining lines are config
        // values. They are read separately and can disagree, for example after a takeover was
        // switched by command.
        boolean installed = StructureTakeover.isInstalled(source.getServer());

        source.sendSuccess(() -> Component.translatable(
                "command.majestic_structures.status.title"), false);
        source.sendSuccess(() -> Component.translatable(installed
                ? "command.majestic_structures.status.takeover.installed"
                : "command.majestic_structures.status.takeover.absent"), false);
        // The value is passed as a translation argument, so the message shows true or false.
        source.sendSuccess(() -> Component.translatable(
                "command.majestic_structures.status.config.replace",
                StructuresConfig.replaceVanillaMineshafts()), false);
        // This shows false whenever vanilla replacement is off, whatever
        // alsoReplaceBadlandsMineshaft holds, because the getter combines both.
        source.sendSuccess(() -> Component.translatable(
                "command.majestic_structures.status.config.badlands",
                StructuresConfig.replaceBadlandsMineshaft()), false);
        source.sendSuccess(() -> Component.translatable(
                "command.majestic_structures.status.config.seal",
                StructuresConfig.sealStructures()), false);

        source.sendSuccess(() -> Component.translatable(
                "command.majestic_structures.status.depth",
                StructuresConfig.mineshaftDepthOffset()), false);

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Result tells whether files were written or removed. When neither happened, the requested
     * state is reported as unchanged and no reload hint is sent.
     */
    private static int takeover(CommandSourceStack source, boolean enable) {
        try {
            StructureTakeover.Result result = StructureTakeover.apply(source.getServer(), enable);

            if (result.written() || result.removed()) {
                // The message key follows the requested direction, not the result flags, with the
                // pack name as argument.
                source.sendSuccess(() -> Component.translatable(
                        enable
                                ? "command.majestic_structures.takeover.written"
                                : "command.majestic_structures.takeover.removed",
                        StructureTakeover.PACK_NAME), false);

                source.sendSuccess(() -> Component.translatable(
                        "command.majestic_structures.takeover.reload"), false);
            } else {
                source.sendSuccess(() -> Component.translatable(
                        "command.majestic_structures.takeover.unchanged", enable), false);
            }

            return Command.SINGLE_SUCCESS;
        } catch (Exception e) {
            LOGGER.error("Could not change the mineshaft takeover", e);
            // Unlike the depth failure, this message is literal text built by concatenation, so a
            // null message appears as "null".
            source.sendFailure(Component.literal("Could not change the takeover: " + e.getMessage()));
            return 0;
        }
    }
}
