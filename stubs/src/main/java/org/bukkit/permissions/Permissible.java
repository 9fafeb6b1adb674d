// Stand-in for the Paper API: permission checks, and the op flag (ServerOperator in Paper) folded in.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
