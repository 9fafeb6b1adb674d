/*
 * Turns a morph's icon string into a menu item. A string that Material.matchMaterial recognises,
 * such as CREEPER_HEAD, yields a plain stack of that material. Any other string is treated as a
 * skin texture id and placed on a player head through a Paper profile with a textures property.
 * That property holds Base64-encoded JSON pointing at the game's texture server.
 */
package me.beltaza.spideyzmorphs.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Builds menu icons from {@code MorphType.icon()}: a material name gives
 * that item, anything else is a skin texture hash shown on a player head.
 */
public final class Heads {

    private Heads() {
    }

    public static ItemStack of(String icon) {
        // matchMaterial returns null for unknown names, and this null check is what selects the
        // textured-head branch.
        Material material = Material.matchMaterial(icon);
        if (material != null) {
            return new ItemStack(material);
        }
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // A name-based UUID built from the icon string, so the same texture id always gets the
        // same profile id and identical heads.
        PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(icon.getBytes(StandardCharsets.UTF_8)));
        // The JSON shape the client reads from a profile's "textures" property. It is
        // Base64-encoded on the next line, as the property value requires.
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + icon + "\"}}}";
        profile.setProperty(new ProfileProperty("textures",
                Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));
        meta.setPlayerProfile(profile);
        head.setItemMeta(meta);
        return head;
    }
}
