// Stand-in server: a player, with game mode, permissions, flight, what it sees and everything it is sent.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public final class PlayerImpl extends LivingImpl {
    private final String name;
    boolean online;
    public boolean op, allowFlight, flying, forward, jump;
    public final Map<String, Boolean> permissions = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private float flySpeed = 0.1f;
    private final Set<UUID> hidden = new HashSet<>(), shown = new HashSet<>();
    private final InventoryImpl inventory;
    private InventoryView view;
    /** True while an InventoryClickEvent runs: the platform forbids opening or closing a view from it. */
    boolean clicking;
    private int food = 20;
    private float saturation = 5f;
    public final List<String> messages = new ArrayList<>(), actionBars = new ArrayList<>(), titles = new ArrayList<>(),
            sounds = new ArrayList<>();
    /** The equipment this player was last sent for each entity. */
    public final Map<UUID, Map<EquipmentSlot, ItemStack>> seenEquipment = new HashMap<>();

    PlayerImpl(StandinWorld world, String name) {
        super(world, world.spawnLocation(), EntityType.PLAYER,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.inventory = new InventoryImpl(player(), 41, Component.text("Inventory"));
    }

    public Player player() {
        return (Player) self();
    }

    public boolean canSee(Entity e) {
        UUID id = e.getUniqueId();
        return !hidden.contains(id) && (of(e).visibleByDefault || shown.contains(id));
    }

    private void print(String kind, List<String> into, String text) {
        into.add(text);
        if (world.server.out != null) {
            world.server.out.println("[" + name + "] " + kind + ": " + text);
        }
    }

    public void setGameMode(GameMode mode) {
        if (mode == gameMode || world.server.call(new PlayerGameModeChangeEvent(player(), mode)).isCancelled()) {
            return;
        }
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
    }

    public void respawn() {
        dead = false;
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
        for (var e : getActivePotionEffects()) {
            removePotionEffect(e.getType());
        }
        fireTicks = 0;
        // The player always respawns at the spawn of the world named world. The respawn event
        // fires only after that move, so a listener's setRespawnLocation has no effect here,
        // unlike Bukkit.
        teleport(world.server.world("world").spawnLocation());
        world.server.call(new PlayerRespawnEvent(player()));
    }

    @Override
    public boolean hurt(double amount, DamageCause cause, DamageSource source) {
        return gameMode != GameMode.CREATIVE && gameMode != GameMode.SPECTATOR && super.hurt(amount, cause, source);
    }

    @Override
    void die() {
        dead = true;
        // The death event carries no drops here, unlike Bukkit, which lists the items the player
        // drops.
        world.server.call(new PlayerDeathEvent(player(), new ArrayList<>(), 0));
    }

    @Override
    public boolean teleport(Location to) {
        World from = world;
        // No PlayerTeleportEvent is fired, unlike Bukkit, so a listener cannot cancel or redirect
        // the move.
        super.teleport(to);
        if (from != world) {
            world.server.call(new PlayerChangedWorldEvent(player(), from));
        }
        return true;
    }

    @Override
    public Location getEyeLocation() {
        return location.clone().add(0, 1.62 * scale(), 0);
    }

    // ---- CommandSender, Audience

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : world.server.permissionDefault(node, op);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    public void sendMessage(Component message) {
        print("chat", messages, plain(message));
    }

    public void sendActionBar(Component message) {
        print("action bar", actionBars, plain(message));
    }

    public void showTitle(Title title) {
        print("title", titles, plain(title.title()) + " | " + plain(title.subtitle()));
    }

    // ---- HumanEntity, Player

    public boolean isOnline() {
        return online;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, unlike Bukkit.
        inClick();
        return view = new ViewImpl(inventory, this.inventory, player());
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public void closeInventory() {
        inClick();
        // No InventoryCloseEvent is fired here, unlike Bukkit.
        view = null;
    }

    private void inClick() {
        if (clicking) throw new IllegalStateException("inventory opened or closed inside InventoryClickEvent; schedule a task");
    }

    public int getFoodLevel() {
        return food;
    }

    public void setFoodLevel(int value) {
        food = value;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying &= flight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float value) {
        if (value < -1f || value > 1f) {
            throw new IllegalArgumentException(value + " is too high");
        }
        flySpeed = value;
    }

    public void showEntity(Plugin plugin, Entity entity) {
        // The plugin argument is ignored, so one call shows the entity even if other plugins hid
        // it. Bukkit keeps it hidden until every plugin that hid it shows it again.
        hidden.remove(entity.getUniqueId());
        shown.add(entity.getUniqueId());
    }

    public void hideEntity(Plugin plugin, Entity entity) {
        shown.remove(entity.getUniqueId());
        hidden.add(entity.getUniqueId());
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        world.spawnParticle(particle, location, count);
    }

    public void sendEquipmentChange(LivingEntity entity, Map<EquipmentSlot, ItemStack> items) {
        seenEquipment.put(entity.getUniqueId(), new EnumMap<>(items));
    }

    public Input getCurrentInput() {
        return new Input() {
            @Override
            public boolean isSneak() {
                return sneaking;
            }

            @Override
            public boolean isForward() {
                return forward;
            }

            @Override
            public boolean isJump() {
                return jump;
            }
        };
    }
}
