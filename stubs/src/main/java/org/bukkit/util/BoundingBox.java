// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.util;

public class BoundingBox {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); maxX = Math.max(x1, x2);
        minY = Math.min(y1, y2); maxY = Math.max(y1, y2);
        minZ = Math.min(z1, z2); maxZ = Math.max(z1, z2);
    }

    /**
     * Negative amounts can leave min above max here, which Paper's expand prevents.
     */
    public BoundingBox expand(double x, double y, double z) {
        minX -= x; maxX += x;
        minY -= y; maxY += y;
        minZ -= z; maxZ += z;
        return this;
    }

    public boolean overlaps(BoundingBox o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }
}
