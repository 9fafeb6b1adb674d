/*
 * Runs the ability of a player's current morph on request. use() checks, in order, that the player
 * is morphed, that abilities are enabled, the permission and the cooldown, then hands off to
 * execute(), which switches on the morph type's ability and returns whether it fired. A true
 * result starts the cooldown and plays a swing; a false one (no target, nothing to act on) leaves
 * the cooldown untouched. Many abilities schedule BukkitRunnable tasks that act on later ticks and
 * re-check the player each time. Area and gaze targeting go through targets() and lookTarget(),
 * which map disguise entities to their owners and skip the user and players not in survival or
 * adventure. Projectiles are tagged through shoot(), and explosionImmune is shared between the
 * Creeper Blast fuse task and isExplosionImmune().
 */
package me.beltaza.spideyzmorphs.ability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.IntConsumer;

import me.beltaza.spideyzmorphs.SpideyzMorphs;
import me.beltaza.spideyzmorphs.morph.ActiveMorph;
import me.beltaza.spideyzmorphs.morph.MorphManager;
import me.beltaza.spideyzmorphs.morph.MorphType;
import me.beltaza.spideyzmorphs.util.Settings;
import me.beltaza.spideyzmorphs.util.Text;

import org.bukkit.Color;
import org.bukkit.EntityEffect;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.Item;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.LlamaSpit;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.SplashPotion;
import org.bukkit.entity.Trident;
import org.bukkit.entity.WindCharge;
import org.bukkit.entity.WitherSkull;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Executes morph abilities.
 */
public final class AbilityHandler {

  /** Negative effects that Milk Cleanse removes from the user. */
  private static final Set<PotionEffectType> NEGATIVE = Set.of(
      PotionEffectType.POISON, PotionEffectType.WITHER, PotionEffectType.SLOWNESS,
      PotionEffectType.WEAKNESS, PotionEffectType.BLINDNESS, PotionEffectType.NAUSEA,
      PotionEffectType.HUNGER, PotionEffectType.MINING_FATIGUE, PotionEffectType.DARKNESS,
      PotionEffectType.LEVITATION, PotionEffectType.UNLUCK, PotionEffectType.INSTANT_DAMAGE);

  /**
   * Supplies the live settings through s(), the logger, the server scheduler and the owning plugin
   * for every scheduled task.
   */
  private final SpideyzMorphs plugin;
  private final MorphManager morphs;

  /** Tag applied to projectiles fired by abilities. */
  public final NamespacedKey projectileKey;
  /** Players briefly immune to the explosion of their own Creeper Blast. */
  private final Set<UUID> explosionImmune = new HashSet<>();

  public AbilityHandler(SpideyzMorphs plugin, MorphManager morphs) {
    this.plugin = plugin;
    this.morphs = morphs;
    // The key is namespaced to the plugin, and shoot() writes it into each ability projectile's
    // persistent data container.
    this.projectileKey = new NamespacedKey(plugin, "ability_projectile");
  }

  /**
   * Reads plugin.settings() on every call, so a value such as fireSpread is taken when each shot
   * fires, not when the ability starts.
   */
  private Settings s() {
    return plugin.settings();
  }

  /**
   * Returns true only between the Creeper Blast explosion being created and the removal task that
   * runs two ticks later.
   */
  public boolean isExplosionImmune(Player p) {
    return explosionImmune.contains(p.getUniqueId());
  }

  /**
   * Each failed precondition sends its own message and returns before any cooldown lookup, so a
   * refused use never touches the cooldown.
   */
  public void use(Player p) {
    ActiveMorph am = morphs.get(p);
    if (am == null) {
      Text.send(p, "not-morphed");
      return;
    }
    if (!s().abilitiesEnabled) {
      Text.send(p, "ability-disabled");
      return;
    }
    if (!p.hasPermission("spideyzmorphs.ability")) {
      Text.send(p, "no-permission");
      return;
    }
    Ability ability = am.type().ability();
    // A positive remaining time refuses the use: a low bass note plays and the message shows the
    // ability name and the time formatted by Text.seconds.
    long left = morphs.cooldownLeft(p, ability);
    if (left > 0) {
      p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.6f, 0.6f);
      Text.send(p, "ability-cooldown", Text.ph("ability", ability.display()),
          Text.ph("time", Text.seconds(left)));
      return;
    }

    boolean success;
    // Any Throwable from an ability is logged as a warning and treated as a failure, so a broken
    // ability does not start a cooldown and is not rethrown to the caller.
    try {
      success = execute(p, am, ability);
    } catch (Throwable t) {
      plugin.getLogger().warning("Ability " + ability + " failed: " + t);
      success = false;
    }
    // Abilities that schedule later work (laser, sonic boom, creeper fuse, slime landing) report
    // success when scheduled, so the cooldown starts even if their task later cancels without
    // effect.
    if (success) {
      morphs.startCooldown(p, ability);
      am.both(LivingEntity::swingMainHand);
    }
  }

  /**
   * Returns false only from noTarget(), from Item Magnet finding no items, or for an ability with
   * no case below; every other branch returns true.
   */
  private boolean execute(Player p, ActiveMorph am, Ability ability) {
    World w = p.getWorld();
    Location loc = p.getLocation();
    // loc and dir are taken once, so area abilities centre on where the player stood when
    // activating, while delayed shots re-read the look direction themselves.
    Vector dir = loc.getDirection().normalize();
    MorphType type = am.type();

    switch (ability) {
      case POUNCE -> {
        // The upward part is at least 0.55: looking level with dir (1,0,0) gives (1.35, 0.55, 0);
        // looking steeply up with dir.y 0.8 gives y = max(0.55, 0.88) = 0.88.
        p.setVelocity(dir.clone().multiply(1.35).setY(Math.max(0.55, dir.getY() * 1.1)));
        sound(p, type == MorphType.SPIDER ? Sound.ENTITY_SPIDER_AMBIENT : Sound.ENTITY_CAT_HISS,
            1f, 1.2f);
        trail(p, Particle.CLOUD, 10);
        // Pounce deals 3 damage with 0.5 knockback to anything touched over the next 14 ticks,
        // with no trail particle.
        startHitWindow(p, 14, 3.0, 0.5, null);
        return true;
      }
      case VENOM_BITE, STING -> {
        LivingEntity t = lookTarget(p, 5);
        if (t == null) return noTarget(p);
        // Sting deals 3 damage and 100 ticks of Poison II; Venom Bite deals 4 and 120 ticks; both
        // use amplifier 1.
        hurt(t, ability == Ability.STING ? 3 : 4, p);
        t.addPotionEffect(new PotionEffect(PotionEffectType.POISON,
            ability == Ability.STING ? 100 : 120, 1));
        w.spawnParticle(Particle.ITEM_SLIME, t.getLocation().add(0, 1, 0), 15, 0.3, 0.4, 0.3,
            0.05);
        sound(p, ability == Ability.STING ? Sound.ENTITY_BEE_STING : Sound.ENTITY_SPIDER_HURT,
            1f, 1.4f);
        return true;
      }
      case FIREBALL_BURST -> {
        // Three fireballs four ticks apart; the direction is re-read for each shot, so the player
        // can re-aim between them.
        repeat(3, 4, i -> {
          SmallFireball fb = shoot(p, SmallFireball.class,
              p.getLocation().getDirection().multiply(1.6));
          fb.setIsIncendiary(s().fireSpread);
          sound(p, Sound.ENTITY_BLAZE_SHOOT, 1f, 1f);
        });
        return true;
      }
      case GHAST_FIREBALL -> {
        LargeFireball fb = shoot(p, LargeFireball.class, dir.clone().multiply(1.4));
        // Explosion size comes from the ghastPower setting and fire from fireSpread, both read at
        // launch.
        fb.setYield(s().ghastPower);
        fb.setIsIncendiary(s().fireSpread);
        sound(p, Sound.ENTITY_GHAST_WARN, 1f, 1f);
        sound(p, Sound.ENTITY_GHAST_SHOOT, 1f, 1f);
        return true;
      }
      case ENDER_TELEPORT -> {
        // Looks up to 32 blocks ahead; null means the chosen spot lacks two passable blocks, and
        // the use fails without a cooldown.
        Location dest = teleportTarget(p, 32);
        if (dest == null) return noTarget(p);
        w.spawnParticle(Particle.PORTAL, loc.clone().add(0, 1, 0), 60, 0.4, 0.9, 0.4, 0.4);
        w.playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1f, 1f);
        // The destination copies the old yaw and pitch so the player keeps facing the same way
        // after the jump.
        dest.setYaw(loc.getYaw());
        dest.setPitch(loc.getPitch());
        p.teleport(dest);
        // Clears fall distance built up before the teleport, so landing after it does not count
        // the earlier fall.
        p.setFallDistance(0);
        w.spawnParticle(Particle.PORTAL, dest.clone().add(0, 1, 0), 60, 0.4, 0.9, 0.4, 0.4);
        w.playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.PLAYERS, 1f, 1.1f);
        return true;
      }
      case GOLEM_SLAM -> {
        // Hits every resolved target within 5 blocks of the activation spot for 7 damage and
        // throws it up and outward.
        for (LivingEntity t : targets(p, loc, 5)) {
          hurt(t, 7, p);
          Vector away = t.getLocation().toVector().subtract(loc.toVector()).setY(0);
          // A target under 0.1 blocks away horizontally (length squared below 0.01) has no usable
          // direction, so it only gets the 1.1 upward launch instead of a normalized push.
          away = away.lengthSquared() < 0.01 ? new Vector(0, 0, 0) : away.normalize().multiply(0.5);
          t.setVelocity(away.setY(1.1));
        }
        attackAnim(am);
        w.spawnParticle(Particle.EXPLOSION, loc, 3, 1.5, 0.2, 1.5, 0);
        w.spawnParticle(Particle.BLOCK, loc, 80, 2.0, 0.2, 2.0, 0,
            loc.clone().subtract(0, 1, 0).getBlock().getBlockData());
        sound(p, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.2f, 0.8f);
        sound(p, Sound.ENTITY_GENERIC_EXPLODE, 0.5f, 1.4f);
        return true;
      }
      case HOWL -> {
        buff(p, PotionEffectType.SPEED, 200, 1);
        buff(p, PotionEffectType.STRENGTH, 200, 0);
        sound(p, Sound.ENTITY_WOLF_GROWL, 1.2f, 0.8f);
        w.spawnParticle(Particle.ANGRY_VILLAGER, loc.clone().add(0, 1, 0), 8, 0.5, 0.5, 0.5, 0);
        return true;
      }
      case SUPER_HOP -> {
        // The horizontal look is not normalized, so pitch shrinks it: looking level gives 0.5
        // forward and 1.3 up, looking steeply up gives almost a straight vertical hop.
        p.setVelocity(dir.clone().setY(0).multiply(0.5).setY(1.3));
        sound(p, Sound.ENTITY_RABBIT_JUMP, 1.2f, 1f);
        trail(p, Particle.CLOUD, 8);
        return true;
      }
      case GALLOP -> {
        // Unlike Super Hop the horizontal direction is normalized, so the dash is 2.0 forward plus
        // 0.3 up whatever the pitch.
        Vector v = dir.clone().setY(0).normalize().multiply(2.0).setY(0.3);
        p.setVelocity(v);
        buff(p, PotionEffectType.SPEED, 80, 2);
        sound(p, type == MorphType.CAMEL ? Sound.ENTITY_CAMEL_DASH : Sound.ENTITY_HORSE_GALLOP,
            1.2f, 1f);
        // While galloping, touched targets take 4 damage and 0.9 knockback during 12 ticks, with a
        // cloud trail.
        startHitWindow(p, 12, 4.0, 0.9, Particle.CLOUD);
        return true;
      }
      case SPRINT -> {
        buff(p, PotionEffectType.SPEED, 120, 3);
        // Plays the disguise's own ambient sound when it has one; otherwise Sprint is silent.
        mobSound(p, am);
        trail(p, Particle.CLOUD, 15);
        return true;
      }
      case FEAST -> {
        // Food and saturation are each capped at 20: 17 food plus 6 gives 20, not 23.
        p.setFoodLevel(Math.min(20, p.getFoodLevel() + 6));
        p.setSaturation(Math.min(20f, p.getSaturation() + 6f));
        heal(p, 4);
        sound(p, Sound.ENTITY_GENERIC_EAT, 1f, 1f);
        w.spawnParticle(Particle.HEART, loc.clone().add(0, 1.2, 0), 6, 0.4, 0.4, 0.4, 0);
        return true;
      }
      case MILK_CLEANSE -> {
        // Only effect types in NEGATIVE are removed, and infinite ones are kept even when
        // negative.
        for (PotionEffect e : p.getActivePotionEffects()) {
          if (NEGATIVE.contains(e.getType()) && !e.isInfinite()) p.removePotionEffect(e.getType());
        }
        heal(p, 4);
        sound(p, Sound.ENTITY_COW_MILK, 1f, 1f);
        w.spawnParticle(Particle.HEART, loc.clone().add(0, 1.2, 0), 6, 0.4, 0.4, 0.4, 0);
        return true;
      }
      case EGG_BARRAGE -> {
        repeat(6, 2, i -> {
          Vector v = spread(p.getLocation().getDirection(), 0.08).multiply(1.8);
          shoot(p, Egg.class, v);
          sound(p, Sound.ENTITY_CHICKEN_EGG, 0.8f, 1.4f);
        });
        return true;
      }
      case ECHOLOCATION -> {
        int found = 0;
        // The box reaches 28 blocks horizontally and 16 vertically; every living non-disguise
        // entity except the user glows for 200 ticks and is counted.
        for (Entity e : p.getNearbyEntities(28, 16, 28)) {
          if (e instanceof LivingEntity le && !morphs.isDisguise(e) && !e.equals(p)) {
            le.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0, false, false));
            found++;
          }
        }
        // Disguise entities are skipped above; outline other players' disguises here instead.
        for (ActiveMorph other : morphs.all()) {
          // This second pass uses a 28-block sphere instead of the box, skips the user's own
          // disguise, and does not add to the count.
          if (other.disguise() != null && other.disguise().getWorld().equals(w)
              && other.disguise().getLocation().distanceSquared(loc) < 28 * 28
              && !other.owner().equals(p.getUniqueId())) {
            other.disguise()
                .addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0, false, false));
          }
        }
        sound(p, Sound.ENTITY_BAT_TAKEOFF, 1f, 0.6f);
        w.spawnParticle(Particle.SCULK_SOUL, loc.clone().add(0, 1, 0), 20, 1.0, 1.0, 1.0, 0.05);
        // The reported number is only the first pass's count; disguises outlined in the second
        // pass are not included.
        Text.sendRaw(p, "<gray>Echolocation revealed <#FFD500>" + found + "</#FFD500> creatures.");
        return true;
      }
      case TORPEDO -> {
        p.setVelocity(dir.clone().multiply(p.isInWater() ? 2.4 : 1.6));
        sound(p, Sound.ENTITY_DOLPHIN_JUMP, 1f, 1f);
        startHitWindow(p, 14, 5.0, 0.8, p.isInWater() ? Particle.BUBBLE : Particle.SPLASH);
        return true;
      }
      case PLAY_DEAD -> {
        buff(p, PotionEffectType.REGENERATION, 120, 2);
        buff(p, PotionEffectType.RESISTANCE, 120, 1);
        sound(p, Sound.ENTITY_AXOLOTL_HURT, 1f, 1f);
        w.spawnParticle(Particle.HEART, loc.clone().add(0, 1, 0), 8, 0.4, 0.4, 0.4, 0);
        return true;
      }
      case SHELL -> {
        buff(p, PotionEffectType.RESISTANCE, 100, 3);
        buff(p, PotionEffectType.SLOWNESS, 100, 2);
        sound(p, type == MorphType.ARMADILLO ? Sound.ENTITY_ARMADILLO_ROLL
            : Sound.ENTITY_TURTLE_SHAMBLE, 1f, 1f);
        w.spawnParticle(Particle.WAX_ON, loc.clone().add(0, 1, 0), 25, 0.5, 0.6, 0.5, 0);
        return true;
      }
      case INK_CLOUD, GLOW_INK -> {
        boolean glow = ability == Ability.GLOW_INK;
        for (LivingEntity t : targets(p, loc, 6)) {
          t.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, glow ? 60 : 100, 0));
          t.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 1));
          if (glow) t.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));
        }
        buff(p, PotionEffectType.SPEED, 80, 1);
        w.spawnParticle(glow ? Particle.GLOW_SQUID_INK : Particle.SQUID_INK,
            loc.clone().add(0, 0.6, 0), 80, 1.5, 0.8, 1.5, 0.05);
        sound(p, glow ? Sound.ENTITY_GLOW_SQUID_SQUIRT : Sound.ENTITY_SQUID_SQUIRT, 1f, 1f);
        return true;
      }
      case GUARDIAN_LASER -> {
        // Needs a target within 22 blocks, then charges a beam for 20 ticks before the hit lands.
        LivingEntity t = lookTarget(p, 22);
        if (t == null) return noTarget(p);
        sound(p, Sound.ENTITY_GUARDIAN_ATTACK, 1f, 1f);
        new BukkitRunnable() {
          int step = 0;

          @Override
          public void run() {
            // Stops without damage if the user logs out or unmorphs, or the target dies, becomes
            // invalid, changes world or is more than 26 blocks away; the cooldown has already
            // started.
            if (!p.isOnline() || !t.isValid() || t.isDead() || !t.getWorld().equals(p.getWorld())
                || t.getLocation().distanceSquared(p.getLocation()) > 26 * 26
                || !morphs.isMorphed(p)) {
              cancel();
              return;
            }
            // Runs 0 to 17 draw an orange beam and runs 18 and 19 a yellow one, as a cue that the
            // hit is about to land.
            Color c = step < 18 ? Color.fromRGB(255, 160, 40) : Color.fromRGB(255, 230, 80);
            beam(p.getEyeLocation(), t.getLocation().add(0, t.getHeight() / 2, 0),
                new Particle.DustOptions(c, 0.9f));
            // step increases after each drawing, so the 20th run deals 7 indirect-magic damage and
            // ends the task.
            if (++step >= 20) {
              hurt(t, DamageType.INDIRECT_MAGIC, 7, p);
              t.getWorld().spawnParticle(Particle.CRIT, t.getLocation().add(0, 1, 0), 20,
                  0.3, 0.4, 0.3, 0.2);
              cancel();
            }
          }
        }.runTaskTimer(plugin, 0L, 1L);
        return true;
      }
      case ELDER_CURSE -> {
        // Affects players directly, not through targets(): every survival or adventure player in
        // the world within 30 blocks except the user gets Mining Fatigue III for 600 ticks.
        for (Player victim : w.getPlayers()) {
          if (victim.equals(p) || !isValidPlayerTarget(victim)
              || victim.getLocation().distanceSquared(loc) > 30 * 30) continue;
          victim.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 600, 2));
          // The particle and sound are sent only to that victim's client, not played for the
          // world.
          victim.spawnParticle(Particle.ELDER_GUARDIAN, victim.getLocation(), 1);
          victim.playSound(victim.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 1f);
        }
        // Separately from the curse, resolved targets within 8 blocks take 4 indirect-magic
        // damage.
        for (LivingEntity t : targets(p, loc, 8)) {
          hurt(t, DamageType.INDIRECT_MAGIC, 4, p);
        }
        sound(p, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 1f);
        return true;
      }
      case SLIME_BOUNCE, MAGMA_BURST -> {
        if (ability == Ability.MAGMA_BURST) {
          magmaBurst(p);
          return true;
        }
        // Launches 1.5 straight up plus 0.3 times the horizontal look.
        p.setVelocity(new Vector(0, 1.5, 0).add(dir.clone().setY(0).multiply(0.3)));
        sound(p, Sound.ENTITY_SLIME_JUMP, 1.2f, 0.8f);
        // Watches for the landing each tick from one tick after launch and gives up silently after
        // 80 ticks with no landing.
        new BukkitRunnable() {
          int t = 0;

          @Override
          public void run() {
            t++;
            if (!p.isOnline() || t > 80) {
              cancel();
              return;
            }
            // The first six ticks are ignored so the player, still on the ground at launch, does
            // not trigger the slam at once.
            if (t > 6 && (p.isOnGround() || p.isInWater())) {
              Location l = p.getLocation();
              for (LivingEntity e : targets(p, l, 4.5)) {
                hurt(e, 5, p);
                // Each target within 4.5 blocks of the landing spot takes 5 damage and is pushed
                // away from it.
                knock(e, l, 1.0, 0.6);
              }
              l.getWorld().spawnParticle(Particle.ITEM_SLIME, l, 80, 2.0, 0.3, 2.0, 0.1);
              l.getWorld().playSound(l, Sound.ENTITY_SLIME_SQUISH, SoundCategory.PLAYERS, 1.5f, 0.6f);
              cancel();
            }
          }
        }.runTaskTimer(plugin, 1L, 1L);
        return true;
      }
      case POTION_TOSS -> {
        PotionType[] pool = {PotionType.HARMING, PotionType.POISON, PotionType.SLOWNESS,
            PotionType.WEAKNESS};
        ItemStack item = new ItemStack(Material.SPLASH_POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // Picks one of the four harmful potion types at random, each with equal chance.
        meta.setBasePotionType(pool[ThreadLocalRandom.current().nextInt(pool.length)]);
        item.setItemMeta(meta);
        SplashPotion potion = shoot(p, SplashPotion.class,
            dir.clone().multiply(1.1).add(new Vector(0, 0.15, 0)));
        potion.setItem(item);
        sound(p, Sound.ENTITY_WITCH_THROW, 1f, 1f);
        return true;
      }
      case CROSSBOW_VOLLEY -> {
        // Three arrows at -8, 0 and +8 degrees of yaw, each at speed 3.0 with 3.5 damage; pickup
        // is disallowed so they cannot be collected.
        for (int i = -1; i <= 1; i++) {
          Vector v = rotateY(dir.clone(), Math.toRadians(i * 8)).multiply(3.0);
          Arrow a = shoot(p, Arrow.class, v);
          a.setDamage(3.5);
          a.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        }
        sound(p, Sound.ITEM_CROSSBOW_SHOOT, 1f, 1f);
        return true;
      }
      case SKELETON_ARROW, FROST_ARROW, POISON_ARROW -> {
        Arrow a = shoot(p, Arrow.class, dir.clone().multiply(3.0));
        a.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        a.setCritical(true);
        // Skeleton Arrow does 4 damage and the others 3; Frost and Poison add an effect carried to
        // whatever the arrow hits.
        a.setDamage(ability == Ability.SKELETON_ARROW ? 4 : 3);
        if (ability == Ability.FROST_ARROW) {
          a.addCustomEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 1), true);
        }
        if (ability == Ability.POISON_ARROW) {
          a.addCustomEffect(new PotionEffect(PotionEffectType.POISON, 100, 0), true);
        }
        sound(p, Sound.ENTITY_SKELETON_SHOOT, 1f, 1f);
        return true;
      }
      case AXE_FURY -> {
        buff(p, PotionEffectType.STRENGTH, 160, 1);
        buff(p, PotionEffectType.SPEED, 160, 0);
        sound(p, Sound.ENTITY_VINDICATOR_CELEBRATE, 1f, 1f);
        w.spawnParticle(Particle.ANGRY_VILLAGER, loc.clone().add(0, 1.5, 0), 8, 0.4, 0.4, 0.4, 0);
        return true;
      }
      case WAR_CRY -> {
        buff(p, PotionEffectType.STRENGTH, 160, 0);
        buff(p, PotionEffectType.SPEED, 160, 1);
        sound(p, type == MorphType.PIGLIN ? Sound.ENTITY_PIGLIN_ANGRY
            : Sound.ENTITY_ZOMBIFIED_PIGLIN_ANGRY, 1.2f, 1f);
        w.spawnParticle(Particle.ANGRY_VILLAGER, loc.clone().add(0, 1.5, 0), 8, 0.4, 0.4, 0.4, 0);
        return true;
      }
      case EVOKER_FANGS -> {
        if (p.isSneaking()) {
          // Circle of fangs radiating from the player.
          for (int ring = 1; ring <= 2; ring++) {
            int count = ring * 6;
            for (int i = 0; i < count; i++) {
              double a = 2 * Math.PI * i / count;
              Location f = loc.clone().add(Math.cos(a) * ring * 1.5, 0, Math.sin(a) * ring * 1.5);
              fang(p, f, ring * 3);
            }
          }
        } else {
          // Line of fangs ahead of the player.
          Vector flat = dir.clone().setY(0).normalize();
          // Fourteen fangs spaced 1.15 blocks apart out to 16.1 blocks, with delay equal to the
          // index so the bites ripple forward one tick at a time.
          for (int i = 1; i <= 14; i++) {
            fang(p, loc.clone().add(flat.clone().multiply(i * 1.15)), i);
          }
        }
        sound(p, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
        sound(p, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1f);
        return true;
      }
      case SWOOP -> {
        // The full look vector is used, so aiming up or down sends the swoop that way, then a
        // 15-tick hit window deals 5 damage.
        p.setVelocity(dir.clone().multiply(1.9));
        sound(p, type == MorphType.VEX ? Sound.ENTITY_VEX_CHARGE : Sound.ENTITY_PHANTOM_SWOOP,
            1f, 1f);
        startHitWindow(p, 15, 5.0, 0.6, Particle.SMOKE);
        return true;
      }
      case SNOWBALL_BARRAGE -> {
        // Twelve snowballs one tick apart; the sound plays on shots 0, 3, 6 and 9 only.
        repeat(12, 1, i -> {
          shoot(p, Snowball.class, spread(p.getLocation().getDirection(), 0.07).multiply(1.8));
          if (i % 3 == 0) sound(p, Sound.ENTITY_SNOW_GOLEM_SHOOT, 0.8f, 1f);
        });
        return true;
      }
      case MAUL -> {
        for (LivingEntity t : targets(p, loc, 4.5)) {
          Vector to = t.getLocation().toVector().subtract(loc.toVector()).setY(0);
          // Skips targets outside a forward cone: a horizontal dot product below 0.3 means more
          // than about 72.5 degrees off the look. Targets under 0.1 blocks away horizontally are
          // always hit.
          if (to.lengthSquared() > 0.01 && to.normalize().dot(dir.clone().setY(0).normalize()) < 0.3)
            continue;
          hurt(t, 8, p);
          knock(t, loc, 1.2, 0.4);
        }
        w.spawnParticle(Particle.SWEEP_ATTACK,
            loc.clone().add(dir.clone().multiply(1.5)).add(0, 1, 0), 4, 0.6, 0.3, 0.6, 0);
        sound(p, Sound.ENTITY_POLAR_BEAR_WARNING, 1.2f, 1f);
        sound(p, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.8f);
        return true;
      }
      case ROLL, RAM -> {
        boolean ram = ability == Ability.RAM;
        // Ram dashes at 1.8 and hits for 6 with 2.0 knockback; Roll dashes at 1.5 and hits for 4
        // with 1.4, both over 14 ticks.
        p.setVelocity(dir.clone().setY(0).normalize().multiply(ram ? 1.8 : 1.5).setY(0.25));
        sound(p, ram ? Sound.ENTITY_GOAT_LONG_JUMP : Sound.ENTITY_PANDA_PRE_SNEEZE, 1f, 1f);
        startHitWindow(p, 14, ram ? 6.0 : 4.0, ram ? 2.0 : 1.4, Particle.CLOUD);
        return true;
      }
      case TONGUE -> {
        LivingEntity t = lookTarget(p, 10);
        if (t == null) return noTarget(p);
        Vector pull = p.getLocation().toVector().subtract(t.getLocation().toVector());
        double dist = pull.length();
        // Pull speed grows with distance, 0.45 + 0.17 × dist capped at 2.2: a target 4 blocks off
        // moves at 1.13 and one 10 blocks off at 2.15, with a fixed 0.35 lift.
        t.setVelocity(pull.normalize().multiply(Math.min(2.2, 0.45 + dist * 0.17)).setY(0.35));
        hurt(t, 2, p);
        beam(p.getEyeLocation().subtract(0, 0.2, 0),
            t.getLocation().add(0, t.getHeight() / 2, 0),
            new Particle.DustOptions(Color.fromRGB(255, 120, 150), 0.8f));
        sound(p, Sound.ENTITY_FROG_TONGUE, 1.2f, 1f);
        return true;
      }
      case ITEM_MAGNET -> {
        int count = 0;
        // Every dropped item within 15 blocks horizontally and 8 vertically is moved just above
        // the player with no pickup delay.
        for (Entity e : p.getNearbyEntities(15, 8, 15)) {
          if (e instanceof Item item) {
            item.teleport(p.getLocation().add(0, 0.5, 0));
            item.setPickupDelay(0);
            count++;
          }
        }
        // Finding nothing returns false, so the cooldown is not started.
        if (count == 0) {
          Text.send(p, "ability-nothing");
          return false;
        }
        sound(p, Sound.ENTITY_ALLAY_ITEM_GIVEN, 1f, 1.2f);
        w.spawnParticle(Particle.NOTE, loc.clone().add(0, 1.5, 0), 6, 0.5, 0.3, 0.5, 1);
        return true;
      }
      case WING_BOOST -> {
        p.setVelocity(dir.clone().multiply(0.6).setY(1.2));
        buff(p, PotionEffectType.SLOW_FALLING, 100, 0);
        sound(p, Sound.ENTITY_PARROT_FLY, 1.4f, 1f);
        trail(p, Particle.CLOUD, 12);
        return true;
      }
      case MOLTEN_STRIDE -> {
        buff(p, PotionEffectType.SPEED, 200, 2);
        buff(p, PotionEffectType.FIRE_RESISTANCE, 200, 0);
        // Clears any current burning at once, and Fire Resistance keeps it from starting again for
        // 200 ticks.
        p.setFireTicks(0);
        sound(p, Sound.ENTITY_STRIDER_HAPPY, 1f, 1f);
        w.spawnParticle(Particle.LAVA, loc, 15, 0.5, 0.2, 0.5, 0);
        return true;
      }
      case SONIC_BOOM -> {
        // Only the charge sound plays now; the blast fires 20 ticks later along wherever the
        // player is looking then.
        sound(p, Sound.ENTITY_WARDEN_SONIC_CHARGE, 1.5f, 1f);
        new BukkitRunnable() {
          @Override
          public void run() {
            // If the user is gone, dead or unmorphed when the delay ends, the blast is skipped and
            // the cooldown stays spent.
            if (!p.isOnline() || p.isDead() || !morphs.isMorphed(p)) return;
            Location eye = p.getEyeLocation();
            Vector d = eye.getDirection().normalize();
            Set<UUID> hit = new HashSet<>();
            // Samples 22 points one block apart from the eyes and stops at the first occluding
            // block; the hit set makes each entity take the 10 damage once even when several
            // points touch it.
            for (int i = 1; i <= 22; i++) {
              Location point = eye.clone().add(d.clone().multiply(i));
              if (point.getBlock().getType().isOccluding()) break;
              p.getWorld().spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);
              for (LivingEntity t : targets(p, point, 1.4)) {
                if (hit.add(t.getUniqueId())) {
                  hurt(t, DamageType.SONIC_BOOM, 10, p);
                  t.setVelocity(d.clone().multiply(1.6).setY(0.5));
                }
              }
            }
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM,
                SoundCategory.PLAYERS, 3f, 1f);
          }
        }.runTaskLater(plugin, 20L);
        return true;
      }
      case WITHER_SKULLS -> {
        repeat(3, 3, i -> {
          WitherSkull skull = shoot(p, WitherSkull.class,
              spread(p.getLocation().getDirection(), 0.03).multiply(1.4));
          // Three skulls three ticks apart; only the first (i == 0) is charged.
          skull.setCharged(i == 0);
          sound(p, Sound.ENTITY_WITHER_SHOOT, 1f, 1f);
        });
        return true;
      }
      case EMERALD_BLESSING -> {
        // Every player within 8 blocks gets Regeneration and Luck, with no game-mode check and the
        // user included.
        for (Player near : w.getPlayers()) {
          if (near.getLocation().distanceSquared(loc) > 8 * 8) continue;
          near.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0));
          near.addPotionEffect(new PotionEffect(PotionEffectType.LUCK, 1200, 0));
          w.spawnParticle(Particle.HAPPY_VILLAGER, near.getLocation().add(0, 1, 0), 20, 0.5, 0.6, 0.5, 0);
        }
        buff(p, PotionEffectType.HERO_OF_THE_VILLAGE, 1200, 2);
        sound(p, Sound.ENTITY_VILLAGER_CELEBRATE, 1f, 1f);
        return true;
      }
      case LLAMA_SPIT -> {
        repeat(3, 3, i -> {
          shoot(p, LlamaSpit.class, spread(p.getLocation().getDirection(), 0.04).multiply(1.6));
          sound(p, Sound.ENTITY_LLAMA_SPIT, 1f, 1f);
        });
        return true;
      }
      case WIND_BURST -> {
        // Sneaking launches the user upward without a projectile; otherwise a wind charge is fired
        // forward.
        if (p.isSneaking()) {
          p.setVelocity(new Vector(0, 1.6, 0).add(dir.clone().setY(0).multiply(0.4)));
          w.spawnParticle(Particle.GUST, loc, 3, 0.3, 0.1, 0.3, 0);
          w.playSound(loc, Sound.ENTITY_WIND_CHARGE_WIND_BURST, SoundCategory.PLAYERS, 1f, 1f);
        } else {
          shoot(p, WindCharge.class, dir.clone().multiply(1.5));
          sound(p, Sound.ENTITY_BREEZE_SHOOT, 1f, 1f);
        }
        return true;
      }
      case TRIDENT_THROW -> {
        Trident tr = shoot(p, Trident.class, dir.clone().multiply(2.5));
        tr.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        // The trident deals 8 damage and cannot be picked up, so the ability does not hand out a
        // trident.
        tr.setDamage(8);
        sound(p, Sound.ITEM_TRIDENT_THROW, 1f, 1f);
        return true;
      }
      case PLAGUE -> {
        for (LivingEntity t : targets(p, loc, 5)) {
          hurt(t, 3, p);
          t.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 200, 1));
          t.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 160, 0));
        }
        w.spawnParticle(Particle.DUST, loc.clone().add(0, 1, 0), 80, 2.5, 0.6, 2.5, 0,
            new Particle.DustOptions(Color.fromRGB(90, 140, 40), 1.4f));
        mobSound(p, am);
        return true;
      }
      case HOGLIN_TOSS -> {
        LivingEntity t = lookTarget(p, 4.5);
        if (t == null) return noTarget(p);
        hurt(t, 6, p);
        // The target is thrown along the user's horizontal look rather than away from the user's
        // position.
        t.setVelocity(dir.clone().setY(0).multiply(0.4).setY(1.2));
        attackAnim(am);
        sound(p, Sound.ENTITY_HOGLIN_ATTACK, 1.2f, 1f);
        return true;
      }
      case RAVAGER_ROAR -> {
        for (LivingEntity t : targets(p, loc, 6)) {
          hurt(t, 6, p);
          knock(t, loc, 1.6, 0.5);
          t.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
        }
        attackAnim(am);
        w.spawnParticle(Particle.POOF, loc.clone().add(0, 1, 0), 60, 2.5, 0.5, 2.5, 0.1);
        sound(p, Sound.ENTITY_RAVAGER_ROAR, 1.5f, 1f);
        return true;
      }
      case MUSHROOM_STEW -> {
        heal(p, 8);
        p.setFoodLevel(Math.min(20, p.getFoodLevel() + 6));
        p.setSaturation(Math.min(20f, p.getSaturation() + 7f));
        sound(p, Sound.ENTITY_MOOSHROOM_MILK, 1f, 1f);
        sound(p, Sound.ENTITY_GENERIC_EAT, 1f, 1f);
        w.spawnParticle(Particle.HEART, loc.clone().add(0, 1.2, 0), 8, 0.4, 0.4, 0.4, 0);
        return true;
      }
      case SKY_LIFT -> {
        for (Player near : w.getPlayers()) {
          // Every player within 6 blocks, user included, gets 50 ticks of Levitation III then 220
          // ticks of Slow Falling so the drop after lifting is softened.
          if (near.getLocation().distanceSquared(loc) > 6 * 6) continue;
          near.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 50, 2));
          near.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 220, 0));
        }
        w.spawnParticle(Particle.CLOUD, loc, 50, 3.0, 0.3, 3.0, 0.02);
        sound(p, Sound.ENTITY_GHAST_AMBIENT, 1f, 1.6f);
        return true;
      }
      case STATIC_SHOCK -> {
        // An entity within 25 blocks along the gaze is preferred; failing that, the first block
        // hit, ignoring fluids; with neither the use fails.
        LivingEntity t = lookTarget(p, 25);
        Location strike;
        if (t != null) {
          strike = t.getLocation();
        } else {
          RayTraceResult r = p.rayTraceBlocks(25, FluidCollisionMode.NEVER);
          if (r == null || r.getHitBlock() == null) return noTarget(p);
          strike = r.getHitPosition().toLocation(w);
        }
        // The lightning is effect-only, so the 7 lightning-type damage and burning below come only
        // from this code, within 2.8 blocks of the strike.
        w.strikeLightningEffect(strike);
        for (LivingEntity e : targets(p, strike, 2.8)) {
          hurt(e, DamageType.LIGHTNING_BOLT, 7, p);
          // Sets burning to at least 60 ticks, keeping a longer burn the target already has.
          e.setFireTicks(Math.max(e.getFireTicks(), 60));
        }
        w.spawnParticle(Particle.ELECTRIC_SPARK, strike, 40, 0.8, 0.8, 0.8, 0.2);
        return true;
      }
      case ROOT_GRASP -> {
        for (LivingEntity t : targets(p, loc, 7)) {
          hurt(t, 3, p);
          // Amplifier 4 gives Slowness V for 70 ticks, which nearly stops the target.
          t.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 70, 4));
          w.spawnParticle(Particle.BLOCK, t.getLocation(), 30, 0.4, 0.2, 0.4, 0,
              Material.PALE_OAK_LOG.createBlockData());
        }
        sound(p, Sound.ENTITY_CREAKING_ACTIVATE, 1.2f, 0.8f);
        return true;
      }
      case CREEPER_BLAST -> {
        // The fuse runs each tick from one tick on; runs 1 to 29 flash particles, changing colour
        // every three ticks, and run 30 explodes at the player's current spot.
        sound(p, Sound.ENTITY_CREEPER_PRIMED, 1.2f, 1f);
        new BukkitRunnable() {
          int t = 0;

          @Override
          public void run() {
            // Leaving, dying or unmorphing during the fuse cancels it, so no explosion happens.
            if (!p.isOnline() || p.isDead() || !morphs.isMorphed(p)) {
              cancel();
              return;
            }
            Location l = p.getLocation();
            if (++t < 30) {
              l.getWorld().spawnParticle(Particle.DUST, l.clone().add(0, 0.8, 0), 6, 0.4, 0.5, 0.4,
                  0, new Particle.DustOptions(t % 6 < 3 ? Color.WHITE : Color.fromRGB(255, 120, 0), 1.3f));
            } else {
              cancel();
              // The user is marked before the explosion is created and cleared two ticks later, so
              // isExplosionImmune covers the blast's own damage to them.
              explosionImmune.add(p.getUniqueId());
              // Power comes from creeperPower, fire is off, block breaking follows the blockDamage
              // setting, and the user is passed as the explosion's source.
              l.getWorld().createExplosion(l, s().creeperPower, false, s().blockDamage, p);
              plugin.getServer().getScheduler().runTaskLater(plugin,
                  () -> explosionImmune.remove(p.getUniqueId()), 2L);
            }
          }
        }.runTaskTimer(plugin, 1L, 1L);
        return true;
      }
      case WITHER_SLASH -> {
        for (LivingEntity t : targets(p, loc, 4.5)) {
          hurt(t, 4, p);
          t.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 120, 1));
        }
        for (int i = 0; i < 8; i++) {
          // Eight sweep particles on a radius-2 circle, one every 45 degrees.
          double a = 2 * Math.PI * i / 8;
          w.spawnParticle(Particle.SWEEP_ATTACK, loc.clone().add(Math.cos(a) * 2, 1, Math.sin(a) * 2), 1);
        }
        w.spawnParticle(Particle.SMOKE, loc.clone().add(0, 1, 0), 40, 2.0, 0.5, 2.0, 0.02);
        sound(p, Sound.ENTITY_WITHER_SKELETON_AMBIENT, 1f, 0.8f);
        sound(p, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.7f);
        return true;
      }
    }
    // Reached only for an ability without a case above; the false result means no cooldown.
    return false;
  }

  // ---------------------------------------------------------------------
  // Helpers
  // ---------------------------------------------------------------------

  private void magmaBurst(Player p) {
    // The user is lifted 0.7 and targets within 4.5 blocks of where they stood take 4 damage, at
    // least 100 ticks of burning and an outward push.
    Location loc = p.getLocation();
    World w = p.getWorld();
    p.setVelocity(new Vector(0, 0.7, 0));
    for (int i = 0; i < 36; i++) {
      double a = 2 * Math.PI * i / 36;
      // Radii 1.5, 3.0 and 4.5 at 36 angles draw three flame rings, 108 particles in all.
      for (double r = 1.5; r <= 4.5; r += 1.5) {
        w.spawnParticle(Particle.FLAME,
            loc.clone().add(Math.cos(a) * r, 0.2, Math.sin(a) * r), 1, 0, 0.05, 0, 0.01);
      }
    }
    w.spawnParticle(Particle.LAVA, loc, 20, 1.5, 0.3, 1.5, 0);
    for (LivingEntity t : targets(p, loc, 4.5)) {
      hurt(t, 4, p);
      t.setFireTicks(Math.max(t.getFireTicks(), 100));
      knock(t, loc, 0.9, 0.5);
    }
    sound(p, Sound.ENTITY_MAGMA_CUBE_JUMP, 1.2f, 0.7f);
    sound(p, Sound.ENTITY_BLAZE_SHOOT, 1f, 0.6f);
  }

  /** Damages targets the user touches while a leap or charge is in progress. */
  private void startHitWindow(Player p, int ticks, double damage, double knockback, Particle trail) {
    // Runs each tick from one tick on; with ticks 14, runs 1 to 14 check for hits and the 15th
    // cancels.
    new BukkitRunnable() {
      final Set<UUID> hit = new HashSet<>();
      int t = 0;

      @Override
      public void run() {
        if (!p.isOnline() || p.isDead() || ++t > ticks) {
          cancel();
          return;
        }
        Location l = p.getLocation();
        if (trail != null) l.getWorld().spawnParticle(trail, l.clone().add(0, 0.4, 0), 3, 0.2, 0.2, 0.2, 0.01);
        // Checks a 1.6-block radius around the middle of the body, and the hit set limits each
        // target to one hit per window.
        for (LivingEntity e : targets(p, l.clone().add(0, p.getHeight() / 2, 0), 1.6)) {
          if (!hit.add(e.getUniqueId())) continue;
          hurt(e, damage, p);
          if (knockback > 0) {
            // Knockback follows the current horizontal movement, falling back to the horizontal
            // look when moving slower than 0.1 per tick.
            Vector v = p.getVelocity().clone().setY(0);
            if (v.lengthSquared() < 0.01) v = p.getLocation().getDirection().setY(0);
            e.setVelocity(v.normalize().multiply(knockback).setY(0.45));
          }
          l.getWorld().playSound(l, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, SoundCategory.PLAYERS, 1f, 1f);
        }
      }
    }.runTaskTimer(plugin, 1L, 1L);
  }

  /** Spawns fangs on the nearest solid ground to {@code at}. */
  private void fang(Player p, Location at, int delay) {
    // A spot with no ground found within the scan gets no fang; the others are unaffected.
    Location ground = findGround(at);
    if (ground == null) return;
    p.getWorld().spawn(ground, EvokerFangs.class, f -> {
      // The owner is set so the fang's bite is credited to the user, and the delay sets how many
      // ticks pass before it bites.
      f.setOwner(p);
      f.setAttackDelay(delay);
    });
  }

  /**
   * Checks at most four heights, so it bridges about three blocks of rise or drop. Example: at y
   * 64.7 over air with ground at 62, it floors to 64, sees air below and steps to 63, then finds
   * solid 62 below and returns y 63.
   */
  private Location findGround(Location at) {
    Location l = at.clone();
    l.setY(Math.floor(l.getY()));
    for (int i = 0; i < 4; i++) {
      Block feet = l.getBlock();
      Block below = feet.getRelative(0, -1, 0);
      if (feet.isPassable() && below.isCollidable()) return l;
      // A passable block below means a drop, so step down; otherwise step up out of the solid
      // block.
      l.add(0, below.isPassable() ? -1 : 1, 0);
    }
    return null;
  }

  /** Where the Ender teleport should land, or null if there is no safe spot. */
  private Location teleportTarget(Player p, int range) {
    // Ray-traces blocks up to range, ignoring fluids, and stands the player in the block touching
    // the face that was hit, centred.
    RayTraceResult r = p.rayTraceBlocks(range, FluidCollisionMode.NEVER);
    Location dest;
    if (r != null && r.getHitBlock() != null && r.getHitBlockFace() != null) {
      Block b = r.getHitBlock().getRelative(r.getHitBlockFace());
      dest = b.getLocation().add(0.5, 0, 0.5);
      // The face block has nothing solid under it, as when a wall is hit, so the top of the hit
      // block is used instead if it has two passable blocks.
      if (!b.getRelative(0, -1, 0).isCollidable() && b.getRelative(0, -1, 0).isPassable()) {
        Block top = r.getHitBlock().getRelative(0, 1, 0);
        if (top.isPassable() && top.getRelative(0, 1, 0).isPassable()) {
          dest = top.getLocation().add(0.5, 0, 0.5);
        }
      }
    } else {
      // A miss lands three quarters of the range along the look from the eyes, 24 blocks for 32,
      // which may be in mid-air.
      dest = p.getEyeLocation().add(p.getLocation().getDirection().multiply(range * 0.75));
    }
    Block feet = dest.getBlock();
    // The destination must have passable feet and head blocks, otherwise null.
    if (feet.isPassable() && feet.getRelative(0, 1, 0).isPassable()) return dest;
    return null;
  }

  /**
   * Calls action with indexes 0 to times-1, one run per interval ticks with no initial delay; the
   * run after the last call cancels the task.
   */
  private void repeat(int times, long interval, IntConsumer action) {
    new BukkitRunnable() {
      int i = 0;

      @Override
      public void run() {
        if (i >= times) {
          cancel();
          return;
        }
        action.accept(i++);
      }
    }.runTaskTimer(plugin, 0L, interval);
  }

  private <T extends Projectile> T shoot(Player p, Class<T> cls, Vector velocity) {
    T proj = p.launchProjectile(cls, velocity);
    // Marks the projectile with byte 1 under projectileKey so other code can tell ability
    // projectiles apart.
    proj.getPersistentDataContainer().set(projectileKey, PersistentDataType.BYTE, (byte) 1);
    return proj;
  }

  /** Living targets in range, with disguises resolved to their owning player. */
  public List<LivingEntity> targets(Player p, Location center, double radius) {
    List<LivingEntity> out = new ArrayList<>();
    Set<UUID> seen = new HashSet<>();
    // The box half-extent equals radius, so its corners reach radius × 1.73 from the centre.
    for (Entity e : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
      LivingEntity resolved = resolve(e);
      // Deduplication by UUID means a player and their own disguise both in range are returned
      // once.
      if (resolved == null || resolved.equals(p) || !seen.add(resolved.getUniqueId())) continue;
      // Trims the box to radius + 1.5; for radius 5, corner hits 8.66 blocks out are dropped
      // beyond 6.5.
      if (resolved.getLocation().distanceSquared(center) > (radius + 1.5) * (radius + 1.5)) continue;
      out.add(resolved);
    }
    return out;
  }

  /** Targeted entity along the player's gaze, resolving disguises to owners. */
  private LivingEntity lookTarget(Player p, double range) {
    // Ray-traces from the eyes with a 0.6 hitbox margin, ignoring fluids and passable blocks,
    // accepting only entities that resolve to a target other than the user.
    RayTraceResult r = p.getWorld().rayTrace(p.getEyeLocation(), p.getLocation().getDirection(),
        range, FluidCollisionMode.NEVER, true, 0.6, e -> {
          LivingEntity res = resolve(e);
          return res != null && !res.equals(p);
        });
    // The hit is resolved again, so looking at a disguise returns its owning player.
    if (r != null && r.getHitEntity() != null) return resolve(r.getHitEntity());
    return null;
  }

  /** Resolves a raw entity (including disguises) to a damageable living target, or null. */
  private LivingEntity resolve(Entity e) {
    // Non-living entities, armor stands and dead entities are never targets.
    if (!(e instanceof LivingEntity le) || e instanceof ArmorStand || le.isDead()) return null;
    if (morphs.isDisguise(e)) {
      Player owner = morphs.ownerOf(e);
      // A disguise counts as its owner, and only when that owner is in survival or adventure.
      return owner != null && isValidPlayerTarget(owner) ? owner : null;
    }
    if (e instanceof Player pl && !isValidPlayerTarget(pl)) return null;
    return le;
  }

  /** Whether {@code p} is a fair target (survival or adventure mode). */
  private boolean isValidPlayerTarget(Player p) {
    return p.getGameMode() == GameMode.SURVIVAL
        || p.getGameMode() == GameMode.ADVENTURE;
  }

  private void hurt(LivingEntity target, double amount, Player source) {
    // PLAYER_ATTACK damage with the user as both causing and direct entity, so the hit is credited
    // to the user.
    target.damage(amount, DamageSource.builder(DamageType.PLAYER_ATTACK)
        .withCausingEntity(source).withDirectEntity(source).build());
  }

  private void hurt(LivingEntity target, DamageType type, double amount, Player source) {
    target.damage(amount, DamageSource.builder(type)
        .withCausingEntity(source).withDirectEntity(source).build());
  }

  private void knock(LivingEntity t, Location from, double strength, double up) {
    Vector away = t.getLocation().toVector().subtract(from.toVector()).setY(0);
    // A target less than 0.1 blocks off horizontally gets a tiny +X vector, which normalizes to a
    // push along X instead of a zero vector.
    if (away.lengthSquared() < 0.01) away = new Vector(0.01, 0, 0);
    // Y is set after scaling, so strength affects only the horizontal push.
    t.setVelocity(away.normalize().multiply(strength).setY(up));
  }

  private void heal(Player p, double amount) {
    p.heal(amount);
  }

  /** Adds a buff unless the player already has an equal or stronger infinite one. */
  private void buff(Player p, PotionEffectType type, int ticks, int amp) {
    PotionEffect cur = p.getPotionEffect(type);
    if (cur != null && cur.isInfinite() && cur.getAmplifier() >= amp) return;
    p.addPotionEffect(new PotionEffect(type, ticks, amp, false, true, true));
  }

  private void attackAnim(ActiveMorph am) {
    // Plays the attack animation through am.both, used by slam, toss and roar.
    am.both(e -> e.playEffect(EntityEffect.ENTITY_ATTACK));
  }

  private void mobSound(Player p, ActiveMorph am) {
    // Silent when the disguise is not a Mob or has no ambient sound.
    if (am.disguise() instanceof Mob mob && mob.getAmbientSound() != null) {
      p.getWorld().playSound(p.getLocation(), mob.getAmbientSound(), SoundCategory.PLAYERS, 1.2f, 1f);
    }
  }

  private void sound(Player p, Sound sound, float volume, float pitch) {
    p.getWorld().playSound(p.getLocation(), sound, SoundCategory.PLAYERS, volume, pitch);
  }

  private void trail(Player p, Particle particle, int count) {
    p.getWorld().spawnParticle(particle, p.getLocation().add(0, 0.2, 0), count, 0.3, 0.1, 0.3, 0.02);
  }

  /** Draws a particle beam between two points. */
  private void beam(Location from, Location to, Particle.DustOptions dust) {
    Vector diff = to.toVector().subtract(from.toVector());
    double len = diff.length();
    // Points under 0.1 apart draw nothing.
    if (len < 0.1) return;
    Vector step = diff.normalize().multiply(0.35);
    Location cur = from.clone();
    // One dust particle every 0.35 blocks: a 7-block beam draws about 20.
    for (double d = 0; d < len; d += 0.35) {
      from.getWorld().spawnParticle(Particle.DUST, cur, 1, 0, 0, 0, 0, dust);
      cur.add(step);
    }
  }

  private boolean noTarget(Player p) {
    // Sends the no-target message and bass note, then returns false so execute() reports failure
    // and no cooldown starts.
    Text.send(p, "ability-no-target");
    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.6f, 0.6f);
    return false;
  }

  private static Vector spread(Vector dir, double amount) {
    ThreadLocalRandom r = ThreadLocalRandom.current();
    // Adds Gaussian noise with standard deviation amount on each axis to the unit look; the result
    // is not renormalized, so shot speed varies slightly.
    return dir.clone().normalize().add(new Vector(
        r.nextGaussian() * amount,
        r.nextGaussian() * amount,
        r.nextGaussian() * amount));
  }

  private static Vector rotateY(Vector v, double angle) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // Rotates around the vertical axis and keeps Y: (1, 0, 0) turned 8 degrees becomes (0.990, 0,
    // 0.139), with the same length.
    return new Vector(v.getX() * cos - v.getZ() * sin, v.getY(),
        v.getX() * sin + v.getZ() * cos);
  }
}
