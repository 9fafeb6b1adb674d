/*
 * Catalogue of morph forms: each constant fixes, when the class loads, an entity type, a display
 * label, a category, an icon string, health, scale, fly speed, one ability and a set of traits.
 * The constructor turns the trailing trait arguments into an EnumSet, so has() is a set-membership
 * test. The accessors only read final fields, and canFly() is worked out from the fly speed alone.
 * match() turns free text into a constant by normalising it and scanning values() in declaration
 * order. id() gives a lowercase key that match() accepts back, so the two round-trip.
 */
package me.beltaza.spideyzmorphs.morph;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import me.beltaza.spideyzmorphs.ability.Ability;

import org.bukkit.entity.EntityType;

/**
 * Declaration order matters because values() returns constants in this order. It decides which
 * constant match() reaches first, and it fixes every ordinal, so inserting a constant mid-list
 * shifts the ordinals of all later ones.
 */
public enum MorphType {
    /**
     * Arguments run in constructor order: entity type, display label, category, icon, health,
     * scale, fly speed, ability, then any number of traits. For SPIDER these are 16 health, 0.5
     * scale, 0.0F fly speed, POUNCE, and three traits.
     */
    SPIDER(EntityType.SPIDER, "Spider", Category.HOSTILE,
            "7388173f4f82a14153e086bf137907256e512b21731f0470047bf2d453545d21",
            16, 0.5, 0.0F, Ability.POUNCE,
            Trait.WALL_CLIMB, Trait.NIGHT_VISION, Trait.SPEED_1),

    CAVE_SPIDER(EntityType.CAVE_SPIDER, "Cave Spider", Category.HOSTILE,
            "41645dfd77d09923107b3496e94eeb5c30329f97efc96ed76e226e98224",
            12, 0.3, 0.0F, Ability.VENOM_BITE,
            Trait.WALL_CLIMB, Trait.NIGHT_VISION, Trait.POISON_HIT, Trait.SPEED_1),

    /**
     * Most icons are long hex strings, but a few entries such as CREEPER, ZOMBIE, SKELETON,
     * WITHER_SKELETON and PIGLIN hold a constant-style name instead. Whatever reads icon() has to
     * accept both forms.
     */
    CREEPER(EntityType.CREEPER, "Creeper", Category.HOSTILE,
            "CREEPER_HEAD",
            20, 0.95, 0.0F, Ability.CREEPER_BLAST,
            Trait.NO_FALL),

    ZOMBIE(EntityType.ZOMBIE, "Zombie", Category.HOSTILE,
            "ZOMBIE_HEAD",
            20, 1.0, 0.0F, Ability.PLAGUE,
            Trait.STRENGTH_1, Trait.SUN_BURN),

    SKELETON(EntityType.SKELETON, "Skeleton", Category.HOSTILE,
            "SKELETON_SKULL",
            20, 1.0, 0.0F, Ability.SKELETON_ARROW,
            Trait.SPEED_1, Trait.SUN_BURN),

    WITHER_SKELETON(EntityType.WITHER_SKELETON, "Wither Skeleton", Category.HOSTILE,
            "WITHER_SKELETON_SKULL",
            20, 1.33, 0.0F, Ability.WITHER_SLASH,
            Trait.FIRE_IMMUNE, Trait.WITHER_HIT, Trait.STEP_HEIGHT),

    /**
     * ENDERMAN is NEUTRAL with 40 health, twice the common value of 20 used by most entries.
     */
    ENDERMAN(EntityType.ENDERMAN, "Enderman", Category.NEUTRAL,
            "7a59bb0a7a32965b3d90d8eafa899d1835f424509eadd4e6b709ada50b9cf",
            40, 1.5, 0.0F, Ability.ENDER_TELEPORT,
            Trait.SPEED_1, Trait.STRENGTH_1, Trait.STEP_HEIGHT, Trait.WATER_WEAKNESS),

    /**
     * BLAZE is the first constant with a nonzero fly speed (0.06F), so canFly() is true for it.
     * Across the whole table, every constant listing FLIGHT has a fly speed above zero and no
     * other constant does; keep the two in step when editing entries.
     */
    BLAZE(EntityType.BLAZE, "Blaze", Category.HOSTILE,
            "3d2a5b4b109bd788edba0171d0aab8a55305ac2f56184df70a319cd488a36c3e",
            20, 1.0, 0.06F, Ability.FIREBALL_BURST,
            Trait.FLIGHT, Trait.FIRE_IMMUNE, Trait.FIRE_HIT, Trait.WATER_WEAKNESS),

    GHAST(EntityType.GHAST, "Ghast", Category.HOSTILE,
            "de8a38e9afbd3da10d19b577c55c7bfd6b4f2e407e44d4017b23be9167abff02",
            20, 1.5, 0.05F, Ability.GHAST_FIREBALL,
            Trait.FLIGHT, Trait.FIRE_IMMUNE),

    IRON_GOLEM(EntityType.IRON_GOLEM, "Iron Golem", Category.NEUTRAL,
            "89091d79ea0f59ef7ef94d7bba6e5f17f2f7d4572c44f90f76c4819a714",
            40, 1.5, 0.0F, Ability.GOLEM_SLAM,
            Trait.STRENGTH_2, Trait.RESISTANCE_1, Trait.KNOCKBACK_IMMUNE, Trait.NO_FALL, Trait.STEP_HEIGHT, Trait.SLOW),

    WOLF(EntityType.WOLF, "Wolf", Category.NEUTRAL,
            "b8bdd0df38511079fbda75a1c6dc1b9b03412118246a237bd5c47faf6e794e12",
            20, 0.47, 0.0F, Ability.HOWL,
            Trait.SPEED_1, Trait.STRENGTH_1, Trait.NIGHT_VISION),

    /**
     * Abilities are shared between morphs, so an ability does not identify a morph. POUNCE serves
     * SPIDER, FOX and CAT, and SPRINT serves OCELOT, PIG and SILVERFISH.
     */
    FOX(EntityType.FOX, "Fox", Category.PASSIVE,
            "27464ca518b002fa99275d3c981fb19b41b445adb19e758430cb28d515600037",
            14, 0.39, 0.0F, Ability.POUNCE,
            Trait.SPEED_2, Trait.JUMP_1, Trait.NIGHT_VISION),

    CAT(EntityType.CAT, "Cat", Category.PASSIVE,
            "2390047dc2014b33dfaa8913c2f9f0d0cb00af84b3c7e5d338673f7a55d5f749",
            12, 0.39, 0.0F, Ability.POUNCE,
            Trait.SPEED_2, Trait.NO_FALL, Trait.NIGHT_VISION),

    OCELOT(EntityType.OCELOT, "Ocelot", Category.PASSIVE,
            "15852d265d960da3e06b8b3a91632253f4a107febfb7069c9e46e5f73a4de9b4",
            12, 0.39, 0.0F, Ability.SPRINT,
            Trait.SPEED_3, Trait.NO_FALL),

    RABBIT(EntityType.RABBIT, "Rabbit", Category.PASSIVE,
            "ffecc6b5e6ea5ced74c46e7627be3f0826327fba26386c6cc7863372e9bc",
            10, 0.3, 0.0F, Ability.SUPER_HOP,
            Trait.JUMP_3, Trait.SPEED_1, Trait.NO_FALL),

    /**
     * HORSE and CAMEL both use GALLOP but differ in health (30 versus 32), scale (0.9 versus 1.3)
     * and traits.
     */
    HORSE(EntityType.HORSE, "Horse", Category.PASSIVE,
            "7bb4b288991efb8ca0743beccef31258b31d39f24951efb1c9c18a417ba48f9",
            30, 0.9, 0.0F, Ability.GALLOP,
            Trait.SPEED_3, Trait.JUMP_2, Trait.STEP_HEIGHT),

    PIG(EntityType.PIG, "Pig", Category.PASSIVE,
            "9cfea6677e7acd70eaf73e2e43d4035c1d1ae3e3be76eed9ab3097186ca9a6e7",
            12, 0.5, 0.0F, Ability.SPRINT,
            Trait.SPEED_1),

    COW(EntityType.COW, "Cow", Category.PASSIVE,
            "5d6c6eda942f7f5f71c3161c7306f4aed307d82895f9d2b07ab4525718edc5",
            14, 0.78, 0.0F, Ability.MILK_CLEANSE,
            Trait.RESISTANCE_1),

    MOOSHROOM(EntityType.MOOSHROOM, "Mooshroom", Category.PASSIVE,
            "3d597f77cde32c9ac9b06f82fcf7c9cb500facc14bff166222b24be39962f0ef",
            14, 0.78, 0.0F, Ability.MUSHROOM_STEW,
            Trait.RESISTANCE_1),

    SHEEP(EntityType.SHEEP, "Sheep", Category.PASSIVE,
            "e068d332aabe9b87740b3fadf5572452bef679f7aa57e8ec1e017678971ae807",
            12, 0.72, 0.0F, Ability.FEAST,
            Trait.NO_FALL),

    CHICKEN(EntityType.CHICKEN, "Chicken", Category.PASSIVE,
            "c64d623d30c278e2ec44cbc6dce6780268d50526d6a496d266b21e90ef107dca",
            10, 0.39, 0.0F, Ability.EGG_BARRAGE,
            Trait.SLOW_FALL, Trait.NO_FALL),

    /**
     * BAT pairs FLIGHT with a 0.08F fly speed and also lists NO_FALL, which several flyers carry
     * alongside FLIGHT.
     */
    BAT(EntityType.BAT, "Bat", Category.PASSIVE,
            "f8c32b88443a29b55f167ff54af425c147afa5febf630f1a5d408908d1df5b7f",
            10, 0.5, 0.08F, Ability.ECHOLOCATION,
            Trait.FLIGHT, Trait.NIGHT_VISION, Trait.NO_FALL),

    BEE(EntityType.BEE, "Bee", Category.NEUTRAL,
            "67cc18d2fa7c7a0e6b4eb824a7e6b8531bf322a659a5cbad583e50149f3b05c5",
            10, 0.33, 0.07F, Ability.STING,
            Trait.FLIGHT, Trait.POISON_HIT, Trait.NO_FALL),

    PARROT(EntityType.PARROT, "Parrot", Category.PASSIVE,
            "2b94f236c4a642eb2bcdc3589b9c3c4a0b5bd5df9cd5d68f37f8c83f8e3f1",
            10, 0.5, 0.09F, Ability.WING_BOOST,
            Trait.FLIGHT, Trait.SLOW_FALL, Trait.NO_FALL),

    ALLAY(EntityType.ALLAY, "Allay", Category.PASSIVE,
            "beea845cc0b58ff763decffe11cd1c845c5d09c3b04fe80b0663da5c7c699eb3",
            20, 0.33, 0.08F, Ability.ITEM_MAGNET,
            Trait.FLIGHT, Trait.SPEED_1, Trait.NO_FALL),

    VILLAGER(EntityType.VILLAGER, "Villager", Category.PASSIVE,
            "822d8e751c8f2fd4c8942c44bdb2f5ca4d8ae8e575ed3eb34c18a86e93b",
            20, 1.0, 0.0F, Ability.EMERALD_BLESSING,
            Trait.HERO),

    SNOW_GOLEM(EntityType.SNOW_GOLEM, "Snow Golem", Category.PASSIVE,
            "e6f20aec528c3968dd8164f9d9336b081b3a2c7ecf189cf73df6f925e5a4ed14",
            10, 1.0, 0.0F, Ability.SNOWBALL_BARRAGE,
            Trait.SLOW_HIT, Trait.WATER_WEAKNESS),

    POLAR_BEAR(EntityType.POLAR_BEAR, "Polar Bear", Category.NEUTRAL,
            "941458db27210e8905795b0f3368015cd0f27f688fb0a14f58b7a447079aed8f",
            30, 0.78, 0.0F, Ability.MAUL,
            Trait.STRENGTH_1, Trait.DOLPHIN_GRACE),

    PANDA(EntityType.PANDA, "Panda", Category.NEUTRAL,
            "c5d80d20d21e2ca37f68df91aff9974cb51a9d590c0fa141b544d7ef90568232",
            20, 0.7, 0.0F, Ability.ROLL,
            Trait.RESISTANCE_1),

    GOAT(EntityType.GOAT, "Goat", Category.NEUTRAL,
            "aae36512d9e4168fb22985fe9447d435c0e921acfa0fa86138f846551e7b4d82",
            20, 0.72, 0.0F, Ability.RAM,
            Trait.JUMP_2, Trait.NO_FALL, Trait.STEP_HEIGHT),

    FROG(EntityType.FROG, "Frog", Category.PASSIVE,
            "f2237ac7fe396daa5e3c7fa91c44cae8fbd9a19c2115f615edb4d01f445c303c",
            10, 0.3, 0.0F, Ability.TONGUE,
            Trait.JUMP_2, Trait.WATER_BREATHING, Trait.NO_FALL),

    LLAMA(EntityType.LLAMA, "Llama", Category.NEUTRAL,
            "9f7d90b305aa64313c8d4404d8d652a96eba8a754b67f4347dcccdd5a6a63398",
            22, 1.0, 0.0F, Ability.LLAMA_SPIT,
            Trait.STEP_HEIGHT),

    CAMEL(EntityType.CAMEL, "Camel", Category.PASSIVE,
            "3642c9f71131b5df4a8c21c8c6f10684f22abafb8cd68a1d55ac4bf263a53a31",
            32, 1.3, 0.0F, Ability.GALLOP,
            Trait.SPEED_1, Trait.STEP_HEIGHT),

    ARMADILLO(EntityType.ARMADILLO, "Armadillo", Category.PASSIVE,
            "c9c1e96ce985725e22ed6ccf0f4c4810c729a2538b97bda06faeb3b92799c878",
            12, 0.36, 0.0F, Ability.SHELL,
            Trait.RESISTANCE_1, Trait.THORNS),

    STRIDER(EntityType.STRIDER, "Strider", Category.PASSIVE,
            "406b3ae64ff87afc9ac9e3967031fadbbcd661426060ae1ffc2a52a5417c95b9",
            20, 0.95, 0.0F, Ability.MOLTEN_STRIDE,
            Trait.FIRE_IMMUNE, Trait.STEP_HEIGHT),

    SLIME(EntityType.SLIME, "Slime", Category.HOSTILE,
            "6061f98aaff1e406e06f6f13ffe06005873f3d1eaddb1b59e19dda0ed9ffb270",
            16, 0.58, 0.0F, Ability.SLIME_BOUNCE,
            Trait.JUMP_2, Trait.NO_FALL),

    MAGMA_CUBE(EntityType.MAGMA_CUBE, "Magma Cube", Category.HOSTILE,
            "38957d5023c937c4c41aa2412d43410bda23cf79a9f6ab36b76fef2d7c429",
            16, 0.58, 0.0F, Ability.MAGMA_BURST,
            Trait.JUMP_2, Trait.NO_FALL, Trait.FIRE_IMMUNE, Trait.FIRE_HIT),

    WITCH(EntityType.WITCH, "Witch", Category.HOSTILE,
            "baf818b04d6ae98a69ad8d9463d8d0379921d3eb79222e1c6272f65372d80775",
            26, 1.05, 0.0F, Ability.POTION_TOSS,
            Trait.MAGIC_RESIST),

    PILLAGER(EntityType.PILLAGER, "Pillager", Category.HOSTILE,
            "4aee6bb37cbfc92b0d86db5ada4790c64ff4468d68b84942fde04405e8ef5333",
            24, 1.0, 0.0F, Ability.CROSSBOW_VOLLEY,
            Trait.SPEED_1),

    VINDICATOR(EntityType.VINDICATOR, "Vindicator", Category.HOSTILE,
            "4f6fb89d1c631bd7e79fe185ba1a6705425f5c31a5ff626521e395d4a6f7e2",
            24, 1.0, 0.0F, Ability.AXE_FURY,
            Trait.STRENGTH_1),

    EVOKER(EntityType.EVOKER, "Evoker", Category.HOSTILE,
            "3433322e2ccbd9c55ef41d96f38dbc666c803045b24391ac9391dccad7cd",
            24, 1.0, 0.0F, Ability.EVOKER_FANGS,
            Trait.MAGIC_RESIST),

    VEX(EntityType.VEX, "Vex", Category.HOSTILE,
            "77d36eb1dffc6d1533178de865b4bd2f98dc92c60dd936c5624d75883b4591d6",
            14, 0.45, 0.09F, Ability.SWOOP,
            Trait.FLIGHT, Trait.NO_FALL),

    /**
     * PHANTOM has the largest fly speed in the table at 0.12F. Among flyers it is the one that
     * also carries SUN_BURN.
     */
    PHANTOM(EntityType.PHANTOM, "Phantom", Category.HOSTILE,
            "e31cc7118e4c40b398ff80d23f5ee50797fc4c2609fed903fe5eb7528baba110",
            20, 0.4, 0.12F, Ability.SWOOP,
            Trait.FLIGHT, Trait.NIGHT_VISION, Trait.NO_FALL, Trait.SUN_BURN),

    DROWNED(EntityType.DROWNED, "Drowned", Category.HOSTILE,
            "c3f7ccf61dbc3f9fe9a6333cde0c0e14399eb2eea71d34cf223b3ace22051",
            20, 1.0, 0.0F, Ability.TRIDENT_THROW,
            Trait.WATER_BREATHING, Trait.CONDUIT, Trait.DOLPHIN_GRACE),

    HUSK(EntityType.HUSK, "Husk", Category.HOSTILE,
            "9b9da6b8d06cd28d441398b96766c3b4f370de85c7898205e5c429f178a24597",
            20, 1.0, 0.0F, Ability.PLAGUE,
            Trait.STRENGTH_1, Trait.HUNGER_HIT),

    STRAY(EntityType.STRAY, "Stray", Category.HOSTILE,
            "78ddf76e555dd5c4aa8a0a5fc584520cd63d489c253de969f7f22f85a9a2d56",
            20, 1.0, 0.0F, Ability.FROST_ARROW,
            Trait.SLOW_HIT, Trait.SUN_BURN),

    BOGGED(EntityType.BOGGED, "Bogged", Category.HOSTILE,
            "d40855602b3d4a63879fcd135698cdc4b664baa1d9563895411771d15e03e2c0",
            16, 1.0, 0.0F, Ability.POISON_ARROW,
            Trait.POISON_HIT, Trait.SUN_BURN),

    PIGLIN(EntityType.PIGLIN, "Piglin", Category.NEUTRAL,
            "PIGLIN_HEAD",
            16, 1.0, 0.0F, Ability.WAR_CRY,
            Trait.FIRE_IMMUNE, Trait.SPEED_1),

    ZOMBIFIED_PIGLIN(EntityType.ZOMBIFIED_PIGLIN, "Zombified Piglin", Category.NEUTRAL,
            "e8f47087762154796ba7512201b6d90dafebce6cfdc651e341473c7b8672c570",
            20, 1.0, 0.0F, Ability.WAR_CRY,
            Trait.FIRE_IMMUNE, Trait.STRENGTH_1),

    HOGLIN(EntityType.HOGLIN, "Hoglin", Category.HOSTILE,
            "7ad7b5aeb220c079e319cd70ac8800e80774a9313c22f38e77afb89999e6ec87",
            40, 0.78, 0.0F, Ability.HOGLIN_TOSS,
            Trait.STRENGTH_1, Trait.KNOCKBACK_IMMUNE),

    /**
     * RAVAGER's 60 health is the highest outside the BOSS category, matched only by
     * ELDER_GUARDIAN.
     */
    RAVAGER(EntityType.RAVAGER, "Ravager", Category.HOSTILE,
            "5c73e16fa2926899cf18434360e2144f84ef1eb981f996148912148dd87e0b2a",
            60, 1.22, 0.0F, Ability.RAVAGER_ROAR,
            Trait.STRENGTH_2, Trait.RESISTANCE_1, Trait.KNOCKBACK_IMMUNE, Trait.STEP_HEIGHT),

    BREEZE(EntityType.BREEZE, "Breeze", Category.HOSTILE,
            "a275728af7e6a29c88125b675a39d88ae9919bb61fdc200337fed6ab0c49d65c",
            30, 0.98, 0.0F, Ability.WIND_BURST,
            Trait.JUMP_3, Trait.NO_FALL),

    CREAKING(EntityType.CREAKING, "Creaking", Category.HOSTILE,
            "c84cd8cf6416a7985857d0fef98a5e7108cd34de2692bc3e9c334383dc984f82",
            30, 1.5, 0.0F, Ability.ROOT_GRASP,
            Trait.RESISTANCE_1, Trait.KNOCKBACK_IMMUNE, Trait.NIGHT_VISION),

    SILVERFISH(EntityType.SILVERFISH, "Silverfish", Category.HOSTILE,
            "a28e10609c7449fc7abc832b30caa4a0cd9de6f2586097c96c1c8c6e5c9508f7",
            10, 0.25, 0.0F, Ability.SPRINT,
            Trait.SPEED_2, Trait.WALL_CLIMB),

    COPPER_GOLEM(EntityType.COPPER_GOLEM, "Copper Golem", Category.PASSIVE,
            "fb2c96b6961ff5b53075116aa94331c471851de5008ba0594c387b46a429ebc4",
            12, 0.55, 0.0F, Ability.STATIC_SHOCK,
            Trait.SPEED_1, Trait.RESISTANCE_1),

    HAPPY_GHAST(EntityType.HAPPY_GHAST, "Happy Ghast", Category.PASSIVE,
            "a1a36cb93d01675c4622dd5c8d872110911ec12c372e89afa8ba03862867f6fb",
            40, 1.5, 0.05F, Ability.SKY_LIFT,
            Trait.FLIGHT, Trait.NO_FALL),

    DOLPHIN(EntityType.DOLPHIN, "Dolphin", Category.AQUATIC,
            "fa598af8c48573ad794fd7e25818a355a9793c2a4c791cb3a29a15206a8cbdc3",
            20, 0.5, 0.0F, Ability.TORPEDO,
            Trait.WATER_BREATHING, Trait.DOLPHIN_GRACE, Trait.NIGHT_VISION),

    AXOLOTL(EntityType.AXOLOTL, "Axolotl", Category.AQUATIC,
            "e8a8a2d7ccf0c3746e23ab5491070e0923f05b235f9a2f5d53d384353853bddc",
            14, 0.3, 0.0F, Ability.PLAY_DEAD,
            Trait.WATER_BREATHING, Trait.DOLPHIN_GRACE),

    TURTLE(EntityType.TURTLE, "Turtle", Category.AQUATIC,
            "48957b505a21e33aa092e2aa47d81e8815eda5803d14b33990f24effb7417198",
            30, 0.3, 0.0F, Ability.SHELL,
            Trait.WATER_BREATHING, Trait.RESISTANCE_1, Trait.SLOW),

    SQUID(EntityType.SQUID, "Squid", Category.AQUATIC,
            "d8705624daa2956aa45956c81bab5f4fdb2c74a596051e24192039aea3a8b8",
            10, 0.45, 0.0F, Ability.INK_CLOUD,
            Trait.WATER_BREATHING, Trait.DOLPHIN_GRACE),

    GLOW_SQUID(EntityType.GLOW_SQUID, "Glow Squid", Category.AQUATIC,
            "e51ec3996fbcba0eb74c55a36a924ac0c0b15a75c8d82cd3e0e375b97e2b5fb5",
            10, 0.45, 0.0F, Ability.GLOW_INK,
            Trait.WATER_BREATHING, Trait.DOLPHIN_GRACE, Trait.NIGHT_VISION),

    GUARDIAN(EntityType.GUARDIAN, "Guardian", Category.AQUATIC,
            "18d2a7fea7f2e0d916c7c6d7914937bb8dd3fbfd7f9483a4a3912f5a0fc63d3",
            30, 0.47, 0.0F, Ability.GUARDIAN_LASER,
            Trait.WATER_BREATHING, Trait.CONDUIT, Trait.THORNS),

    /**
     * ELDER_GUARDIAN is the only BOSS that is not WARDEN or WITHER, and the only BOSS with no fly
     * speed and no KNOCKBACK_IMMUNE trait.
     */
    ELDER_GUARDIAN(EntityType.ELDER_GUARDIAN, "Elder Guardian", Category.BOSS,
            "4340a268f25fd5cc276ca147a8446b2630a55867a2349f7ca107c26eb58991",
            60, 1.1, 0.0F, Ability.ELDER_CURSE,
            Trait.WATER_BREATHING, Trait.CONDUIT, Trait.THORNS, Trait.RESISTANCE_1),

    /**
     * WARDEN and WITHER share the top health value of 80.
     */
    WARDEN(EntityType.WARDEN, "Warden", Category.BOSS,
            "cf6481c7c435c34f21dff1043a4c7034c445a383a5435fa1f2a503a348afd62f",
            80, 1.5, 0.0F, Ability.SONIC_BOOM,
            Trait.STRENGTH_2, Trait.RESISTANCE_1, Trait.KNOCKBACK_IMMUNE, Trait.NIGHT_VISION, Trait.STEP_HEIGHT),

    /**
     * WITHER is the only BOSS with a fly speed (0.07F). The semicolon after it ends the constant
     * list; new constants go before it.
     */
    WITHER(EntityType.WITHER, "Wither", Category.BOSS,
            "63b6bb53e33db2c19ae88b5ce7e24e8b5f3137c411b4f704f0aebd5deee15694",
            80, 1.5, 0.07F, Ability.WITHER_SKULLS,
            Trait.FLIGHT, Trait.FIRE_IMMUNE, Trait.WITHER_HIT, Trait.RESISTANCE_1);

    private final EntityType entityType;
    private final String display;
    private final Category category;
    /**
     * Holds either a constant-style name or a hex string, exactly as given; this enum never
     * interprets it.
     */
    private final String icon;
    /**
     * Stored as a double although every entry passes a whole number, from 10 up to 80.
     */
    private final double health;
    /**
     * Ranges from 0.25 (SILVERFISH) to 1.5 across the table. This enum only stores the value.
     */
    private final double scale;
    /**
     * Zero means the morph cannot fly. canFly() tests this field rather than the FLIGHT trait.
     */
    private final float flySpeed;
    private final Ability ability;
    /**
     * Iteration follows the Trait enum's declaration order, not the order the constant lists its
     * traits in.
     */
    private final Set<Trait> traits;

    MorphType(EntityType entityType, String display, Category category, String icon,
              double health, double scale, float flySpeed, Ability ability, Trait... traits) {
        this.entityType = entityType;
        this.display = display;
        this.category = category;
        this.icon = icon;
        this.health = health;
        this.scale = scale;
        this.flySpeed = flySpeed;
        this.ability = ability;
        // EnumSet.of(first, rest) needs at least one element, and reading traits[0] on an empty
        // array would throw. Hence the noneOf branch for constants with no traits. traits[0] is
        // passed both alone and inside the array, and the set collapses that duplicate, as it does
        // any repeated trait. A null trait here would throw while the enum initialises, so the
        // whole class would fail to load.
        this.traits = traits.length == 0 ? EnumSet.noneOf(Trait.class) : EnumSet.of(traits[0], traits);
    }

    public EntityType entityType() {
        return entityType;
    }

    public String display() {
        return display;
    }

    public Category category() {
        return category;
    }

    public String icon() {
        return icon;
    }

    public double health() {
        return health;
    }

    public double scale() {
        return scale;
    }

    public float flySpeed() {
        return flySpeed;
    }

    /**
     * Strictly greater than zero, so 0.0F gives false. A negative value would also give false.
     */
    public boolean canFly() {
        return flySpeed > 0f;
    }

    public Ability ability() {
        return ability;
    }

    /**
     * Returns the same set instance that has() reads, not a copy, so it is shared by every caller
     * of this constant.
     */
    public Set<Trait> traits() {
        return traits;
    }

    /**
     * EnumSet membership is a bit test, so this is constant time. For example,
     * WOLF.has(Trait.NIGHT_VISION) is true and WOLF.has(Trait.FLIGHT) is false.
     */
    public boolean has(Trait trait) {
        return traits.contains(trait);
    }

    /**
     * Uses Locale.ROOT so the result does not depend on the default locale's case rules. For
     * example, WITHER_SKELETON gives "wither_skeleton", which match() maps back to the same
     * constant.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns null, rather than throwing, for null input and for text that matches no constant.
     * Callers must check for null.
     */
    public static MorphType match(String input) {
        if (input == null) {
            return null;
        }
        // Trims the outer whitespace, upper-cases with Locale.ROOT, then turns spaces and hyphens
        // into underscores. For example, " cave-spider " becomes "cave-spider", then
        // "CAVE-SPIDER", then "CAVE_SPIDER". Inner runs are not collapsed, so "cave  spider"
        // becomes "CAVE__SPIDER" and matches nothing. An empty or all-blank input becomes "" and
        // also matches nothing.
        String norm = input.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        // values() returns a fresh array on each call, and the scan is linear, so each lookup
        // walks up to every constant in declaration order.
        for (MorphType t : values()) {
            // The first test compares the normalised text with the constant name exactly. The
            // second puts underscores into the display label and compares ignoring case, so "Cave
            // Spider" becomes "Cave_Spider" and equals "CAVE_SPIDER". The second test only adds a
            // match for a label that differs from its constant name beyond spaces and case; in
            // this table every label reduces to its own name.
            if (t.name().equals(norm) || t.display.replace(' ', '_').equalsIgnoreCase(norm)) {
                return t;
            }
        }
        // Reached when no name or label matches, for example for "spider_jockey".
        return null;
    }
}
