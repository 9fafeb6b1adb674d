// Stand-in server: one block position of a flat world.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.BoundingBox;

public record BlockImpl(StandinWorld world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    @Override
    public boolean isCollidable() {
        return getType().isSolid();
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public BoundingBox getBoundingBox() {
        return isCollidable() ? new BoundingBox(x, y, z, x + 1, y + 1, z + 1) : new BoundingBox(x, y, z, x, y, z);
    }

    /**
     * Gives only 0 or 15, so any occluding block above cuts off all sky light, with none of the
     * game's light spreading.
     */
    @Override
    public byte getLightFromSky() {
        for (int up = y + 1; up < StandinWorld.SKY; up++) {
            if (world.typeAt(x, up, z).isOccluding()) {
                return 0;
            }
        }
        return 15;
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new BlockImpl(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public BlockData getBlockData() {
        return getType().createBlockData();
    }
}
