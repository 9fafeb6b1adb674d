/*
 * Holds the per-player state of one morph: the owner, morph type and flight settings fixed at
 * construction, plus the disguise and self-view entities and the sync bookkeeping for each.
 * Replacing either entity through its setter clears that entity's last-synced location, so syncing
 * starts fresh for the new entity. both() applies an action to whichever of the two entities still
 * exist and are valid.
 */
package me.beltaza.spideyzmorphs.morph;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

/**
 * State for one transformed player.
 */
public final class ActiveMorph {

    private final UUID owner;
    private final MorphType type;

    /** The owner's flight state before the morph started. */
    private final boolean previousAllowFlight;
    /**
     * Paired with previousAllowFlight; both are set once in the constructor and have no setters.
     */
    private final float previousFlySpeed;

    /**
     * Null until set through disguise(LivingEntity).
     */
    private LivingEntity disguise;

    /**
     * Also null until set; both() treats it the same way as the disguise.
     */
    private LivingEntity selfView;

    /**
     * Starts at zero and is stored and returned exactly as given; this class assigns it no unit.
     */
    private long nextAmbientSound;
    /**
     * Last synced locations for the disguise and the self-view; each resets to null when its
     * entity is replaced.
     */
    private Location lastSynced;
    private Location lastSelfSynced;

    private Location previousPlayerLocation;

    /**
     * Starts true, so a new morph counts as already notified until a caller sets it false.
     */
    private boolean readyNotified = true;

    public ActiveMorph(UUID owner, MorphType type, boolean previousAllowFlight, float previousFlySpeed) {
        this.owner = owner;
        this.type = type;
        this.previousAllowFlight = previousAllowFlight;
        this.previousFlySpeed = previousFlySpeed;
    }

    public UUID owner() {
        return owner;
    }

    public MorphType type() {
        return type;
    }

    public boolean previousAllowFlight() {
        return previousAllowFlight;
    }

    public float previousFlySpeed() {
        return previousFlySpeed;
    }

    public LivingEntity disguise() {
        return disguise;
    }

    public void disguise(LivingEntity disguise) {
        this.disguise = disguise;
        // Dropping the old entity's last synced location keeps it from carrying over to the new
        // entity.
        this.lastSynced = null;
    }

    public LivingEntity selfView() {
        return selfView;
    }

    public void selfView(LivingEntity selfView) {
        this.selfView = selfView;
        this.lastSelfSynced = null;
    }

    /**
     * Runs an action on the disguise and the self-view entity, skipping any
     * that is missing or no longer valid.
     */
    public void both(Consumer<LivingEntity> action) {
        // The two checks are separate, so a missing disguise does not stop the self-view from
        // being handled; the action runs zero, one or two times.
        if (disguise != null && disguise.isValid()) {
            action.accept(disguise);
        }
        if (selfView != null && selfView.isValid()) {
            action.accept(selfView);
        }
    }

    public long nextAmbientSound() {
        return nextAmbientSound;
    }

    public void nextAmbientSound(long time) {
        this.nextAmbientSound = time;
    }

    public Location lastSynced() {
        return lastSynced;
    }

    public void lastSynced(Location location) {
        this.lastSynced = location;
    }

    public Location lastSelfSynced() {
        return lastSelfSynced;
    }

    public void lastSelfSynced(Location location) {
        this.lastSelfSynced = location;
    }

    public Location previousPlayerLocation() {
        return previousPlayerLocation;
    }

    public void previousPlayerLocation(Location location) {
        this.previousPlayerLocation = location;
    }

    public boolean readyNotified() {
        return readyNotified;
    }

    public void readyNotified(boolean value) {
        this.readyNotified = value;
    }
}
