// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface CopperGolem extends Mob {
    void setOxidizing(Oxidizing oxidizing);

    interface Oxidizing {
        Oxidizing WAXED = new Oxidizing() {
        };

        static Oxidizing waxed() {
            return WAXED;
        }
    }
}
