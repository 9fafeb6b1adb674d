// Stand-in server: the console start. Reads player actions and the passing of time, prints what players get.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Console {
    static final String HELP = """
            Actions, one a line:
              join NAME | quit NAME | tick N (20 a second) | stop
              spawn TYPE [X Y Z]            a mob (zombie, cow...) or an item, 3 blocks in front of the spawn by default
              place X Y Z [MATERIAL]        a block (stone by default; air removes it)
              storm on|off | time TICKS     weather and time of day of the world
              console /COMMAND              the server console types a command
              NAME /COMMAND                 the player types a command
              NAME swap                     presses the swap-hand key (F): swaps the hands unless cancelled
              NAME click SLOT | NAME drag SLOT   in the open inventory
              NAME item SLOT                prints that item of the open inventory
              NAME attack TARGET            hits a player (by name) or the nearest entity of a type; a TYPE attacks too
              NAME damage AMOUNT            takes damage
              NAME gamemode MODE | NAME world WORLD | NAME respawn
              NAME op | NAME deop | NAME perm NODE true|false
              NAME tp X Y Z [YAW PITCH] | NAME look YAW PITCH | NAME input forward|jump|sneak|none
              NAME effect TYPE SECONDS [AMPLIFIER] | NAME helmet MATERIAL|none
              NAME show                     prints the player's state""";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File(args.length > 0 ? args[0] : "run/plugins"));
        server.out = System.out;
        server.start();
        System.out.println("Stand-in server running " + server.plugin().getName() + ". Type help for the actions.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                try {
                    run(server, line.trim());
                } catch (RuntimeException e) {
                    System.out.println("? " + e.getMessage());
                }
            }
        }
        server.stop();
        System.out.println("Stopped.");
    }

    public static void run(StandinServer server, String line) {
        String[] w = line.split("\\s+");
        StandinWorld world = server.world("world");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "help" -> System.out.println(HELP);
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(server, w[1]));
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.tick(1);
                    sleep(50L);
                }
            }
            case "storm" -> world.setStorm(w[1].equals("on"));
            case "time" -> world.setTime(Long.parseLong(w[1]));
            case "place" -> world.setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                    w.length > 4 ? Material.valueOf(w[4].toUpperCase(Locale.ROOT)) : Material.STONE);
            case "spawn" -> {
                Location at = w.length > 4 ? new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4])) : new Location(world, 0.5, StandinWorld.GROUND, 3.5);
                Entity e = w[1].equalsIgnoreCase("item") ? world.spawn(at, Item.class, null)
                        : world.spawn(at, type(w[1]).getEntityClass(), null);
                System.out.println("spawned " + e);
            }
            case "console" -> server.dispatch(new ConsoleSender(), line.substring(line.indexOf('/') + 1));
            default -> {
                if (w.length > 1 && server.player(w[0]) == null && w[1].equals("attack")) {
                    Entity target = target(server, null, w[2]);
                    attack(server, nearest(target, type(w[0])), target);
                } else {
                    act(server, player(server, w[0]), w, line);
                }
            }
        }
    }

    private static void act(StandinServer server, Player p, String[] w, String line) {
        PlayerImpl impl = (PlayerImpl) EntityImpl.of(p);
        if (w[1].startsWith("/")) {
            server.dispatch(p, line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (w[1]) {
            case "swap" -> {
                // When the event is not cancelled, the two hands are simply swapped, while the
                // server puts in the items the event holds, which listeners may change.
                if (!server.call(new PlayerSwapHandItemsEvent(p)).isCancelled()) {
                    ItemStack main = p.getEquipment().getItem(EquipmentSlot.HAND);
                    p.getEquipment().setItem(EquipmentSlot.HAND, p.getEquipment().getItem(EquipmentSlot.OFF_HAND));
                    p.getEquipment().setItem(EquipmentSlot.OFF_HAND, main);
                }
            }
            case "click" -> {
                impl.clicking = true;
                server.call(new InventoryClickEvent(view(impl), Integer.parseInt(w[2])));
                impl.clicking = false;
            }
            case "drag" -> server.call(new InventoryDragEvent(view(impl)));
            case "item" -> System.out.println(describe(view(impl).getTopInventory().getItem(Integer.parseInt(w[2])), true));
            case "attack" -> attack(server, p, target(server, p, w[2]));
            case "damage" -> p.damage(Double.parseDouble(w[2]), DamageSource.builder(DamageType.GENERIC).build());
            case "gamemode" -> impl.setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "world" -> p.teleport(server.world(w[2]).spawnLocation());
            case "respawn" -> impl.respawn();
            case "op", "deop" -> p.setOp(w[1].equals("op"));
            case "perm" -> impl.permissions.put(w[2], Boolean.parseBoolean(w[3]));
            case "tp" -> p.teleport(new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    Double.parseDouble(w[4]), w.length > 6 ? Float.parseFloat(w[5]) : p.getLocation().getYaw(),
                    w.length > 6 ? Float.parseFloat(w[6]) : p.getLocation().getPitch()));
            case "look" -> {
                Location at = p.getLocation();
                at.setYaw(Float.parseFloat(w[2]));
                at.setPitch(Float.parseFloat(w[3]));
                p.teleport(at);
            }
            case "input" -> {
                impl.forward = w[2].equals("forward");
                impl.jump = w[2].equals("jump");
                impl.sneaking = w[2].equals("sneak");
            }
            case "effect" -> p.addPotionEffect(new PotionEffect(effect(w[2]), Integer.parseInt(w[3]) * 20,
                    w.length > 4 ? Integer.parseInt(w[4]) : 0));
            case "helmet" -> p.getInventory().setHelmet(w[2].equals("none") ? null
                    : new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT))));
            case "show" -> System.out.println(show(impl));
            default -> throw new IllegalArgumentException("unknown action, type help");
        }
    }

    /**
     * The damage is fixed at 1.0 from a player and 3.0 from any other attacker, where the game
     * would use the attacker's attack damage.
     */
    static void attack(StandinServer server, Entity attacker, Entity target) {
        if (attacker instanceof Player p) {
            server.call(new PlayerAnimationEvent(p, PlayerAnimationType.ARM_SWING));
        }
        ((LivingEntity) target).damage(attacker instanceof Player ? 1.0 : 3.0,
                DamageSource.builder(attacker instanceof Player ? DamageType.PLAYER_ATTACK : DamageType.MOB_ATTACK)
                        .withCausingEntity(attacker).withDirectEntity(attacker).build());
    }

    /** Ticks pass at the server's 20 a second, as the plugin's cooldowns count real time. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Entity target(StandinServer server, Player from, String name) {
        Player p = server.player(name);
        return p != null ? p : nearest(from != null ? from : server.getOnlinePlayers().get(0), type(name));
    }

    private static Entity nearest(Entity from, EntityType type) {
        Entity best = null;
        for (Entity e : from.getWorld().getEntities()) {
            if (e.getType() == type && e != from && (best == null || e.getLocation().distanceSquared(from.getLocation())
                    < best.getLocation().distanceSquared(from.getLocation()))) {
                best = e;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no " + type.name().toLowerCase(Locale.ROOT) + " in the world");
        }
        return best;
    }

    private static Player player(StandinServer server, String name) {
        Player p = server.player(name);
        if (p == null || !p.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    private static EntityType type(String name) {
        return EntityType.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static PotionEffectType effect(String name) {
        try {
            return (PotionEffectType) PotionEffectType.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no effect " + name);
        }
    }

    private static InventoryView view(PlayerImpl p) {
        InventoryView view = p.getOpenInventory();
        if (view == null) {
            throw new IllegalArgumentException(p.getName() + " has no inventory open");
        }
        return view;
    }

    static String describe(ItemStack item, boolean lore) {
        if (item == null) {
            return "empty";
        }
        ItemMeta meta = item.getItemMeta();
        StringBuilder out = new StringBuilder(item.getType().name());
        if (meta.displayName() != null) {
            out.append(" \"").append(EntityImpl.plain(meta.displayName())).append('"');
        }
        if (meta.getEnchantmentGlintOverride()) {
            out.append(" (glint)");
        }
        if (meta instanceof Meta m && m.getPlayerProfile() != null) {
            out.append(" (textured head)");
        }
        for (int i = 0; lore && meta.lore() != null && i < meta.lore().size(); i++) {
            out.append("\n    ").append(EntityImpl.plain(meta.lore().get(i)));
        }
        return out.toString();
    }

    static String show(PlayerImpl p) {
        Location at = p.getLocation();
        StringBuilder out = new StringBuilder(String.format(Locale.ROOT,
                "%s: health %.1f/%.1f, scale %.2f, %s, in %s at %.1f %.1f %.1f yaw %.0f%n  flight: allowed %s, flying %s, speed %.2f, velocity y %.2f%n  effects:",
                p.getName(), p.getHealth(), p.getAttribute(Attribute.MAX_HEALTH).getValue(), p.scale(),
                p.getGameMode().name().toLowerCase(Locale.ROOT), at.getWorld().getName(), at.getX(), at.getY(), at.getZ(),
                at.getYaw(), p.getAllowFlight(), p.isFlying(), p.getFlySpeed(), p.getVelocity().getY()));
        for (PotionEffect e : p.getActivePotionEffects()) {
            out.append(' ').append(e).append(',');
        }
        out.append(p.fireTicks > 0 ? "\n  on fire (" + p.fireTicks + " ticks)" : "").append("\n  entities near:");
        for (Entity e : p.getNearbyEntities(8, 8, 8)) {
            if (!(e instanceof Player)) {
                EntityImpl impl = EntityImpl.of(e);
                out.append("\n    ").append(impl).append(p.canSee(e) ? ", seen by " : ", hidden from ").append(p.getName());
                if (impl instanceof LivingImpl living) {
                    out.append(String.format(Locale.ROOT, ", health %.1f", living.getHealth()));
                    out.append(living.target != null ? ", targets " + living.target.getName() : "");
                }
            }
        }
        InventoryView view = p.getOpenInventory();
        if (view != null) {
            Inventory top = view.getTopInventory();
            out.append("\n  open inventory: ").append(EntityImpl.plain(view.title()));
            List<String> slots = new ArrayList<>();
            for (int i = 0; i < top.getSize(); i++) {
                if (top.getItem(i) != null) {
                    slots.add(i + ": " + describe(top.getItem(i), false));
                }
            }
            out.append("\n    ").append(String.join("\n    ", slots));
        }
        return out.toString();
    }

    /** The server console as a command sender: what it is sent is printed. */
    static final class ConsoleSender implements CommandSender {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        /**
         * Ignores the value, while the server's console sender throws
         * UnsupportedOperationException on setOp.
         */
        @Override
        public void setOp(boolean value) {
        }

        @Override
        public void sendMessage(net.kyori.adventure.text.Component message) {
            System.out.println("[console] " + EntityImpl.plain(message));
        }
    }
}
