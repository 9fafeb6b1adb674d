// Stand-in server: the item meta of every ItemStack (skull and potion parts included).
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionType;

/**
 * Every item gets this one class, so any meta here passes both SkullMeta and PotionMeta checks,
 * unlike Bukkit, where the meta class depends on the material.
 */
public class Meta implements SkullMeta, PotionMeta {
    private Component displayName;
    private List<Component> lore;
    private Boolean glintOverride;
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean hideTooltip;
    private OfflinePlayer owner;
    private PlayerProfile profile;
    private PotionType potionType;

    public Meta copy() {
        Meta m = new Meta();
        m.displayName = displayName;
        m.lore = lore == null ? null : new ArrayList<>(lore);
        m.glintOverride = glintOverride;
        m.flags.addAll(flags);
        m.hideTooltip = hideTooltip;
        m.owner = owner;
        m.profile = profile;
        m.potionType = potionType;
        return m;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean getEnchantmentGlintOverride() {
        return Boolean.TRUE.equals(glintOverride);
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glintOverride = override;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public PotionType getBasePotionType() {
        return potionType;
    }

    @Override
    public void setBasePotionType(PotionType type) {
        potionType = type;
    }
}
