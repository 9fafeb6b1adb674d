// Stand-in server: an open inventory view (top inventory over the player's own).
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class ViewImpl implements InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public ViewImpl(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public Component title() {
        // Tops that are not InventoryImpl get an empty title, where a server view shows the
        // container's own title.
        return top instanceof InventoryImpl impl ? impl.title() : Component.empty();
    }
}
