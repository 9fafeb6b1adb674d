// Stand-in for the Paper API: only the members the plugin calls, and setType for placing blocks.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.BoundingBox;

public interface Block {
    boolean isCollidable();

    boolean isPassable();

    BoundingBox getBoundingBox();

    byte getLightFromSky();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Location getLocation();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();
}
