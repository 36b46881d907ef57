// Stand-in for Minecraft's pack selection: always on, where it sits, and whether it may be moved.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
