// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255);
    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255)
            throw new IllegalArgumentException("RGB out of range: " + red + "," + green + "," + blue);
        return new Color(red, green, blue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.red == red && c.green == green && c.blue == blue;
    }

    @Override
    public int hashCode() {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Bukkit's Color prints its value in hex; this bracketed decimal form exists only here.
     */
    @Override
    public String toString() {
        return "Color[" + red + "," + green + "," + blue + "]";
    }
}
