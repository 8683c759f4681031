package com.ixralix.core.domain.pets

import java.util.Locale

/**
 * Fixed catalog of every pet definition, with lookups by id, by id name string, by starter flag
 * and by rift floor. Properties initialise in declaration order when the object is first used, so
 * every pet val must stay above ALL_PETS, and ALL_PETS must stay above BY_ID.
 */
object PetCatalog {

    /**
     * The only entry that sets isStarterUnlocked to true, and the fallback that getById returns
     * for any id it cannot find, so it has to stay in ALL_PETS. Its riftUnlockDepth of 0 never
     * makes it a floor guardian, because getGuardianForFloor skips starters. Units follow the
     * text: damageMultiplier 2.8 is the 280% hit, cooldowns and durations are seconds
     * (statusDuration 3.0 is the 3s bleed), and passive and support fractions are percentages
     * (0.15 is +15%, 0.20 is +20%).
     */
    val CYBER_PUP = PetDefinition(
        id = PetId.CYBER_PUP,
        name = "CyberPup",
        title = "The Nano-Hound",
        description = "A loyal cybernetic companion equipped with precision targeting and nano-siphon fangs.",
        element = PetElement.CYBER,
        assetKey = "pet_cyber_pup",
        isStarterUnlocked = true,
        riftUnlockDepth = 0,
        baseHealth = 60.0,
        attackInterval = 1.8,
        passive = PetPassiveDef(
            name = "Nano Instincts",
            description = "+15% Crit Rate and 8% Lifesteal on all basic strikes.",
            critRate = 0.15,
            lifesteal = 0.08,
        ),
        skill = PetSkillDef(
            id = "nano_fang",
            name = "Overcharge Fang",
            description = "Lunges with high-voltage fangs dealing 280% damage and causing 3s electro-bleed.",
            cooldown = 8.0,
            damageMultiplier = 2.8,
            statusEffect = "Electro-Bleed",
            statusDuration = 3.0,
        ),
        support = PetSupportMove(
            name = "Bark of Resolve",
            description = "Emits an energizing pulse granting +20% Attack Power for 6s.",
            cooldown = 15.0,
            buffPercent = 0.20,
            duration = 6.0,
        ),
    )

    /**
     * First locked pet, reached at rift depth 5, so getGuardianForFloor(5) returns it. Its passive
     * sets only attackPower, so every other passive field takes the PetPassiveDef default.
     */
    val VOID_STALKER = PetDefinition(
        id = PetId.VOID_STALKER,
        name = "Void Stalker",
        title = "Abyssal Shadow Panther",
        description = "Born from the deepest singularities of the Infinite Rift. Strikes unseen from the dark.",
        element = PetElement.VOID,
        assetKey = "pet_void_stalker",
        isStarterUnlocked = false,
        riftUnlockDepth = 5,
        baseHealth = 85.0,
        attackInterval = 1.5,
        passive = PetPassiveDef(
            name = "Shadow Veil",
            description = "+20% Attack Power and enemies take +25% bonus Void Bleed damage.",
            attackPower = 0.20,
        ),
        skill = PetSkillDef(
            id = "void_pounce",
            name = "Abyssal Pounce",
            description = "Strikes from the void dealing 380% dark damage and tearing reality.",
            cooldown = 9.0,
            damageMultiplier = 3.8,
            statusEffect = "Void Corruption",
            statusDuration = 4.0,
        ),
        support = PetSupportMove(
            name = "Phantasmal Shroud",
            description = "Envelops the party in dark matter absorbing up to 25% Max HP in incoming damage.",
            cooldown = 16.0,
            shieldPercent = 0.25,
            duration = 6.0,
        ),
    )

    /**
     * hpRegen is a fraction of Max HP per second, so 0.025 is the 2.5% in the text. On 1000 Max HP
     * that is 25 HP each second.
     */
    val SOLAR_SPRITE = PetDefinition(
        id = PetId.SOLAR_SPRITE,
        name = "Solar Sprite",
        title = "Radiant Sun Familiar",
        description = "A luminescent fairy of pure solar light that bathes allies in warmth and purges darkness.",
        element = PetElement.SOLAR,
        assetKey = "pet_solar_sprite",
        isStarterUnlocked = false,
        riftUnlockDepth = 10,
        baseHealth = 70.0,
        attackInterval = 2.0,
        passive = PetPassiveDef(
            name = "Solar Grace",
            description = "Regenerates 2.5% Max HP every second and increases party healing by 25%.",
            hpRegen = 0.025,
        ),
        skill = PetSkillDef(
            id = "solar_flare_burst",
            name = "Supernova Flare",
            description = "Blasts the foe with solar brilliance dealing 340% radiant damage and blinding them.",
            cooldown = 10.0,
            damageMultiplier = 3.4,
            statusEffect = "Blinded",
            statusDuration = 2.5,
        ),
        support = PetSupportMove(
            name = "Aura of Dawn",
            description = "Radiates healing dawn light instantly restoring 30% Hero Health.",
            cooldown = 14.0,
            healPercent = 0.30,
            duration = 4.0,
        ),
    )

    /**
     * attackSpeed is written as a multiplier, not a bonus: 1.35 stands for the +35% in the text.
     * Every other passive field is a plain fraction (critRate 0.15 is +15%), so a new attackSpeed
     * value must follow the 1.xx form.
     */
    val CHRONO_OWL = PetDefinition(
        id = PetId.CHRONO_OWL,
        name = "Chrono Owl",
        title = "Temporal Weaver",
        description = "Manipulates the stream of time, accelerating hero actions while freezing opponents.",
        element = PetElement.CHRONO,
        assetKey = "pet_chrono_owl",
        isStarterUnlocked = false,
        riftUnlockDepth = 15,
        baseHealth = 75.0,
        attackInterval = 1.2,
        passive = PetPassiveDef(
            name = "Time Dilation",
            description = "+35% Hero Attack Speed and resets 0.5s of all skill cooldowns per basic hit.",
            attackSpeed = 1.35,
        ),
        skill = PetSkillDef(
            id = "temporal_freeze",
            name = "Chrono Stutter",
            description = "Traps the target in a temporal loop dealing 300% damage and freezing actions for 2s.",
            cooldown = 11.0,
            damageMultiplier = 3.0,
            statusEffect = "Time Freeze",
            statusDuration = 2.0,
        ),
        support = PetSupportMove(
            name = "Temporal Surge",
            description = "Overclocks time, granting +40% Attack Speed and Haste for 5s.",
            cooldown = 15.0,
            buffPercent = 0.25,
            duration = 5.0,
        ),
    )

    /**
     * Sets two passive fields, armor 0.40 and thorns 0.25, which match the +40% Armor and the 25%
     * reflect in the text.
     */
    val MECHA_GOLEM = PetDefinition(
        id = PetId.MECHA_GOLEM,
        name = "Mecha Golem",
        title = "Titan Defense Unit",
        description = "An impenetrable fortress of hardened steel plates and reactive plasma thrusters.",
        element = PetElement.MECHA,
        assetKey = "pet_mecha_golem",
        isStarterUnlocked = false,
        riftUnlockDepth = 20,
        baseHealth = 90.0,
        attackInterval = 2.2,
        passive = PetPassiveDef(
            name = "Titan Bastion",
            description = "+40% Armor and reflects 25% of incoming melee damage back to the attacker.",
            armor = 0.40,
            thorns = 0.25,
        ),
        skill = PetSkillDef(
            id = "rocket_slam",
            name = "Titan Rocket Slam",
            description = "Fires booster rockets downward for 420% bludgeoning impact and a 2s stun.",
            cooldown = 10.0,
            damageMultiplier = 4.2,
            statusEffect = "Concussed",
            statusDuration = 2.0,
        ),
        support = PetSupportMove(
            name = "Aegis Protocol",
            description = "Projects an impenetrable energy shield absorbing up to 40% Max HP.",
            cooldown = 18.0,
            shieldPercent = 0.40,
            duration = 7.0,
        ),
    )

    /**
     * The first passive here that fills four fields at once. Any passive field left out takes its
     * PetPassiveDef default rather than zero by intent.
     */
    val COSMIC_DRAKE = PetDefinition(
        id = PetId.COSMIC_DRAKE,
        name = "Cosmic Drake",
        title = "Astral Wyrm of the Void",
        description = "A supreme mythical star dragon whose breath ignites stellar constellations.",
        element = PetElement.COSMIC,
        assetKey = "pet_cosmic_drake",
        isStarterUnlocked = false,
        riftUnlockDepth = 25,
        baseHealth = 120.0,
        attackInterval = 1.6,
        passive = PetPassiveDef(
            name = "Constellation Power",
            description = "+25% to ALL stats: Attack Power, Crit Rate, Armor, and HP Recovery.",
            critRate = 0.15,
            armor = 0.25,
            hpRegen = 0.02,
            attackPower = 0.25,
        ),
        skill = PetSkillDef(
            id = "starfall_breath",
            name = "Astral Supernova",
            description = "Breathes cosmic plasma dealing 550% devastation and executing enemies below 25% HP.",
            cooldown = 12.0,
            damageMultiplier = 5.5,
            statusEffect = "Cosmic Vulnerability",
            statusDuration = 4.0,
        ),
        support = PetSupportMove(
            name = "Celestial Blessing",
            description = "Unleashes star blessings restoring 35% HP and granting +35% Attack Power for 8s.",
            cooldown = 18.0,
            healPercent = 0.35,
            buffPercent = 0.35,
            duration = 8.0,
        ),
    )

    /**
     * Depth 8 falls between entries at 5 and 10, yet this pet comes after the depth-25 entry.
     * ALL_PETS is therefore not sorted by depth, and floor lookup matches depths exactly, so it
     * does not rely on any ordering.
     */
    val THUNDER_HOUND = PetDefinition(
        id = PetId.THUNDER_HOUND,
        name = "Thunder Hound",
        title = "Volt K-9 Predator",
        description = "Charges with static arcs and electrifies foes with lightning-quick pounces.",
        element = PetElement.THUNDER,
        assetKey = "pet_thunder_hound",
        isStarterUnlocked = false,
        riftUnlockDepth = 8,
        baseHealth = 80.0,
        attackInterval = 1.4,
        passive = PetPassiveDef(
            name = "Static Surge",
            description = "+20% Crit Rate and critical hits trigger lightning chains.",
            critRate = 0.20,
        ),
        skill = PetSkillDef(
            id = "volt_cannon",
            name = "Overload Arc",
            description = "Fires a concentrated lightning beam dealing 360% Shock damage.",
            cooldown = 8.5,
            damageMultiplier = 3.6,
            statusEffect = "Electrocuted",
            statusDuration = 3.0,
        ),
        support = PetSupportMove(
            name = "Static Field",
            description = "Electrifies allies, boosting Attack Speed by 30% for 6s.",
            cooldown = 14.0,
            buffPercent = 0.20,
            duration = 6.0,
        ),
    )

    val GLOOP_SLIME = PetDefinition(
        id = PetId.GLOOP_SLIME,
        name = "Gloop Slime",
        title = "Corrosive Bio-Familiar",
        description = "A bouncy, acidic blob that melts enemy defenses and absorbs kinetic impacts.",
        element = PetElement.TOXIC,
        assetKey = "pet_gloop_slime",
        isStarterUnlocked = false,
        riftUnlockDepth = 12,
        baseHealth = 65.0,
        attackInterval = 1.7,
        passive = PetPassiveDef(
            name = "Acidic Dissolution",
            description = "Strikes reduce target Armor by 30% and heal the party for 10% of damage dealt.",
            lifesteal = 0.10,
            armor = 0.20,
        ),
        skill = PetSkillDef(
            id = "acid_splat",
            name = "Corrosive Burst",
            description = "Splashes toxic sludge for 300% acid damage and a 5s corroding burn.",
            cooldown = 7.5,
            damageMultiplier = 3.0,
            statusEffect = "Corrosion",
            statusDuration = 5.0,
        ),
        support = PetSupportMove(
            name = "Gloop Rebound",
            description = "Covers the party in bouncy gel, generating a 30% Max HP barrier.",
            cooldown = 15.0,
            shieldPercent = 0.30,
            duration = 6.0,
        ),
    )

    /**
     * From here on, entries set rarity but leave out isStarterUnlocked, statusEffect,
     * statusDuration and the support duration, so those take the constructor defaults. These pets
     * only count as floor guardians while the isStarterUnlocked default is false. The earlier
     * entries leave out rarity instead and take its default.
     */
    val DRONE_VANGUARD = PetDefinition(
        id = PetId.DRONE_VANGUARD,
        name = "Vanguard Unit",
        title = "Autonomous Assault Drone",
        description = "Equipped with dual rapid-fire pulse lasers and forward kinetic thrusters.",
        element = PetElement.CYBER,
        rarity = PetRarity.RARE,
        assetKey = "pet_cycle06_pet_drones_01",
        riftUnlockDepth = 18,
        baseHealth = 88.0,
        attackInterval = 1.0,
        passive = PetPassiveDef(
            name = "Rapid Caliber",
            description = "+25% Attack Speed",
            attackSpeed = 1.25,
        ),
        skill = PetSkillDef(
            id = "vanguard_barrage",
            name = "Pulse Gatling",
            description = "Fires 10 micro-missiles for 400% total damage",
            cooldown = 7.0,
            damageMultiplier = 4.0,
        ),
        support = PetSupportMove(
            name = "Target Lock",
            description = "+15% Party Crit Chance for 6s",
            cooldown = 12.0,
            buffPercent = 0.15,
        ),
    )

    val DRONE_SNIPER = PetDefinition(
        id = PetId.DRONE_SNIPER,
        name = "Apex Recon Drone",
        title = "Long-Range Railgun Drone",
        description = "Hovering high-altitude surveillance drone with charged particle railcannon.",
        element = PetElement.CYBER,
        rarity = PetRarity.EPIC,
        assetKey = "pet_cycle06_pet_drones_06",
        riftUnlockDepth = 22,
        baseHealth = 110.0,
        attackInterval = 2.4,
        passive = PetPassiveDef(
            name = "Deadshot Scope",
            description = "+22% Crit Rate and +30% Crit Damage",
            critRate = 0.22,
        ),
        skill = PetSkillDef(
            id = "railgun_pierce",
            name = "Hyper-Velocity Rail",
            description = "Pierces target for 520% armor-penetrating damage",
            cooldown = 9.0,
            damageMultiplier = 5.2,
        ),
        support = PetSupportMove(
            name = "Thermal Sight",
            description = "Exposes enemy weakpoints increasing damage taken by 25%",
            cooldown = 14.0,
            buffPercent = 0.25,
        ),
    )

    val DRONE_SHIELD = PetDefinition(
        id = PetId.DRONE_SHIELD,
        name = "Bulwark Sentinel",
        title = "Defensive Matrix Drone",
        description = "Deploys hexagonal photon shielding around the party.",
        element = PetElement.MECHA,
        rarity = PetRarity.RARE,
        assetKey = "pet_cycle06_pet_drones_10",
        riftUnlockDepth = 28,
        baseHealth = 60.0,
        attackInterval = 2.0,
        passive = PetPassiveDef(
            name = "Forcefield Aura",
            description = "+35% Armor and +15% Thorns",
            armor = 0.35,
            thorns = 0.15,
        ),
        skill = PetSkillDef(
            id = "shield_pulse",
            name = "Kinetic Repulsor",
            description = "Discharges kinetic shockwave for 320% damage and knockback",
            cooldown = 8.0,
            damageMultiplier = 3.2,
        ),
        support = PetSupportMove(
            name = "Photon Barrier",
            description = "Grants 35% Max HP protective shield",
            cooldown = 14.0,
            shieldPercent = 0.35,
        ),
    )

    val DRONE_HARVESTER = PetDefinition(
        id = PetId.DRONE_HARVESTER,
        name = "Nano Harvester",
        title = "Resource Extraction Drone",
        description = "Siphons organic matter and raw scrap to repair armor and multiply gold drops.",
        element = PetElement.TOXIC,
        rarity = PetRarity.RARE,
        assetKey = "pet_cycle06_pet_drones_15",
        riftUnlockDepth = 32,
        baseHealth = 70.0,
        attackInterval = 1.6,
        passive = PetPassiveDef(
            name = "Siphon Collector",
            description = "+12% Lifesteal and +25% Gold Finding",
            lifesteal = 0.12,
        ),
        skill = PetSkillDef(
            id = "bio_siphon",
            name = "Nanite Swarm",
            description = "Nanites devour the target for 350% Bio damage and heal hero",
            cooldown = 8.0,
            damageMultiplier = 3.5,
        ),
        support = PetSupportMove(
            name = "Field Medic Protocol",
            description = "Instantly restores 25% HP",
            cooldown = 12.0,
            healPercent = 0.25,
        ),
    )

    val DRONE_PLASMA = PetDefinition(
        id = PetId.DRONE_PLASMA,
        name = "Plasma Core Drone",
        title = "Fusion Reactor Drone",
        description = "Channels miniature solar fusion bursts at hostile targets.",
        element = PetElement.SOLAR,
        rarity = PetRarity.EPIC,
        assetKey = "pet_cycle06_pet_drones_20",
        riftUnlockDepth = 38,
        baseHealth = 105.0,
        attackInterval = 1.7,
        passive = PetPassiveDef(
            name = "Superheated Plasma",
            description = "+25% Bonus Attack Power",
            attackPower = 0.25,
        ),
        skill = PetSkillDef(
            id = "plasma_lance",
            name = "Plasma Disintegration",
            description = "Fires concentrated beam for 480% Solar devastation",
            cooldown = 8.5,
            damageMultiplier = 4.8,
        ),
        support = PetSupportMove(
            name = "Overdrive Thrusters",
            description = "+30% Attack Speed and +15% Crit Rate for 6s",
            cooldown = 13.0,
            buffPercent = 0.30,
        ),
    )

    val DRONE_QUANTUM = PetDefinition(
        id = PetId.DRONE_QUANTUM,
        name = "Quantum Orbiter",
        title = "Singularity Conduit Drone",
        description = "Bends local gravity to pull enemies into crushing singularity fields.",
        element = PetElement.COSMIC,
        rarity = PetRarity.LEGENDARY,
        assetKey = "pet_cycle06_pet_drones_25",
        riftUnlockDepth = 45,
        baseHealth = 125.0,
        attackInterval = 1.4,
        passive = PetPassiveDef(
            name = "Quantum Entanglement",
            description = "+30% Attack Power, +15% Crit, and +20% Cooldown Reduction",
            critRate = 0.15,
            attackPower = 0.30,
        ),
        skill = PetSkillDef(
            id = "quantum_implosion",
            name = "Singularity Collapse",
            description = "Creates a micro black hole dealing 580% Cosmic damage",
            cooldown = 9.5,
            damageMultiplier = 5.8,
        ),
        support = PetSupportMove(
            name = "Event Horizon",
            description = "Absorbs 45% Max HP in damage and refunds 3s cooldowns",
            cooldown = 16.0,
            shieldPercent = 0.45,
        ),
    )

    val FAMILIAR_SHADOW_CAT = PetDefinition(
        id = PetId.FAMILIAR_SHADOW_CAT,
        name = "Shadow Lynx",
        title = "Umbral Phantom Familiar",
        description = "Prowls through shadows, shredding enemy resilience with umbral claws.",
        element = PetElement.VOID,
        rarity = PetRarity.EPIC,
        assetKey = "pet_cycle10_pet_familiars_01",
        riftUnlockDepth = 35,
        baseHealth = 95.0,
        attackInterval = 1.3,
        passive = PetPassiveDef(
            name = "Umbral Pounce",
            description = "+20% Crit Rate and +20% Attack Power",
            critRate = 0.20,
            attackPower = 0.20,
        ),
        skill = PetSkillDef(
            id = "shadow_rend",
            name = "Umbral Shred",
            description = "Tears with phantom claws for 420% Void damage",
            cooldown = 8.0,
            damageMultiplier = 4.2,
        ),
        support = PetSupportMove(
            name = "Shadow Veil",
            description = "Grants 30% barrier and +20% Crit Rate",
            cooldown = 15.0,
            shieldPercent = 0.30,
        ),
    )

    val FAMILIAR_EMBER_FOX = PetDefinition(
        id = PetId.FAMILIAR_EMBER_FOX,
        name = "Ember Fox",
        title = "Flame-Tailed Kitsune",
        description = "Ignites the battlefield in dancing fox-fire and blazing infernos.",
        element = PetElement.SOLAR,
        rarity = PetRarity.RARE,
        assetKey = "pet_cycle10_pet_familiars_04",
        riftUnlockDepth = 14,
        baseHealth = 82.0,
        attackInterval = 1.5,
        passive = PetPassiveDef(
            name = "Blazing Spirit",
            description = "+18% Attack Power and +10% Lifesteal",
            lifesteal = 0.10,
            attackPower = 0.18,
        ),
        skill = PetSkillDef(
            id = "fox_fire",
            name = "Inferno Spirals",
            description = "Unleashes 5 homing fireballs for 380% Fire damage",
            cooldown = 7.5,
            damageMultiplier = 3.8,
        ),
        support = PetSupportMove(
            name = "Heart of Flame",
            description = "Restores 25% HP and buffs Attack Power by 20%",
            cooldown = 13.0,
            healPercent = 0.25,
            buffPercent = 0.20,
        ),
    )

    val FAMILIAR_FROST_FERRET = PetDefinition(
        id = PetId.FAMILIAR_FROST_FERRET,
        name = "Glacial Ferret",
        title = "Frostbound Scout",
        description = "Weaves freezing blizzards around adversaries, slowing their strikes.",
        element = PetElement.GLACIAL,
        rarity = PetRarity.RARE,
        assetKey = "pet_cycle10_pet_familiars_07",
        riftUnlockDepth = 16,
        baseHealth = 78.0,
        attackInterval = 1.4,
        passive = PetPassiveDef(
            name = "Permafrost Aura",
            description = "+25% Armor and strikes chill attackers",
            armor = 0.25,
        ),
        skill = PetSkillDef(
            id = "frost_bite",
            name = "Absolute Zero Flurry",
            description = "Freezes target dealing 350% Glacial damage",
            cooldown = 8.0,
            damageMultiplier = 3.5,
        ),
        support = PetSupportMove(
            name = "Glacial Ward",
            description = "Grants 30% Max HP ice shield",
            cooldown = 14.0,
            shieldPercent = 0.30,
        ),
    )

    val FAMILIAR_ASTRAL_BUNNY = PetDefinition(
        id = PetId.FAMILIAR_ASTRAL_BUNNY,
        name = "Astral Bunny",
        title = "Starlight Jumper",
        description = "Bounces through celestial dimensions, raining star dust on friends and foes.",
        element = PetElement.COSMIC,
        rarity = PetRarity.EPIC,
        assetKey = "pet_cycle10_pet_familiars_11",
        riftUnlockDepth = 42,
        baseHealth = 90.0,
        attackInterval = 1.1,
        passive = PetPassiveDef(
            name = "Cosmic Leap",
            description = "+30% Attack Speed and +15% Crit Rate",
            critRate = 0.15,
            attackSpeed = 1.30,
        ),
        skill = PetSkillDef(
            id = "star_hop",
            name = "Starlight Meteor Jump",
            description = "Drops from the cosmos dealing 440% Astral damage",
            cooldown = 8.0,
            damageMultiplier = 4.4,
        ),
        support = PetSupportMove(
            name = "Wishing Star",
            description = "Heals 35% HP and accelerates cooldowns",
            cooldown = 15.0,
            healPercent = 0.35,
        ),
    )

    val FAMILIAR_CRYSTAL_TURTLE = PetDefinition(
        id = PetId.FAMILIAR_CRYSTAL_TURTLE,
        name = "Crystal Tortoise",
        title = "Diamond Shell Ancient",
        description = "Wears a shell of crystalline quartz that refracts incoming kinetic energy.",
        element = PetElement.MECHA,
        rarity = PetRarity.RARE,
        assetKey = "pet_cycle10_pet_familiars_16",
        riftUnlockDepth = 24,
        baseHealth = 75.0,
        attackInterval = 2.5,
        passive = PetPassiveDef(
            name = "Prismatic Carapace",
            description = "+50% Armor and 30% Thorns",
            armor = 0.50,
            thorns = 0.30,
        ),
        skill = PetSkillDef(
            id = "crystal_burst",
            name = "Prism Shatter",
            description = "Detonates crystal spikes dealing 380% Piercing damage",
            cooldown = 9.0,
            damageMultiplier = 3.8,
        ),
        support = PetSupportMove(
            name = "Diamond Bastion",
            description = "Grants 40% barrier",
            cooldown = 16.0,
            shieldPercent = 0.40,
        ),
    )

    val FAMILIAR_STORM_RAVEN = PetDefinition(
        id = PetId.FAMILIAR_STORM_RAVEN,
        name = "Tempest Raven",
        title = "Storm Herald",
        description = "Flaps wings of thunderclouds, calling down chain lightning across the field.",
        element = PetElement.THUNDER,
        rarity = PetRarity.EPIC,
        assetKey = "pet_cycle10_pet_familiars_20",
        riftUnlockDepth = 48,
        baseHealth = 108.0,
        attackInterval = 1.2,
        passive = PetPassiveDef(
            name = "Lightning Rod",
            description = "+25% Crit Rate and +15% Attack Speed",
            critRate = 0.25,
            attackSpeed = 1.15,
        ),
        skill = PetSkillDef(
            id = "chain_tempest",
            name = "Thunderstrike Gale",
            description = "Strikes 3 times for 460% Shock damage",
            cooldown = 8.0,
            damageMultiplier = 4.6,
        ),
        support = PetSupportMove(
            name = "Gale Wings",
            description = "+30% Attack Speed and +20% Power for 6s",
            cooldown = 13.0,
            buffPercent = 0.25,
        ),
    )

    val FAMILIAR_CELESTIAL_DEER = PetDefinition(
        id = PetId.FAMILIAR_CELESTIAL_DEER,
        name = "Celestial Stag",
        title = "Sacred Forest Deity",
        description = "Graceful divine spirit with radiant antlers that restore life and banish darkness.",
        element = PetElement.RADIANT,
        rarity = PetRarity.LEGENDARY,
        assetKey = "pet_cycle10_pet_familiars_25",
        riftUnlockDepth = 52,
        baseHealth = 115.0,
        attackInterval = 1.6,
        passive = PetPassiveDef(
            name = "Divine Flora",
            description = "Regenerates 3.5% Max HP/s and grants +25% Attack Power",
            hpRegen = 0.035,
            attackPower = 0.25,
        ),
        skill = PetSkillDef(
            id = "holy_charge",
            name = "Antlers of Dawn",
            description = "Charges with divine light for 500% Radiant damage",
            cooldown = 9.0,
            damageMultiplier = 5.0,
        ),
        support = PetSupportMove(
            name = "Miracle Bloom",
            description = "Restores 45% HP and purges all debuffs",
            cooldown = 16.0,
            healPercent = 0.45,
        ),
    )

    /**
     * One of two MYTHIC entries. Its passive fills four fields at the same time, the same pattern
     * as COSMIC_DRAKE.
     */
    val COSMIC_WYRM_ANCIENT = PetDefinition(
        id = PetId.COSMIC_WYRM_ANCIENT,
        name = "Elder Cosmic Wyrm",
        title = "Galaxy Devourer",
        description = "Ancient coiled serpent of pure nebular energy, born before time itself.",
        element = PetElement.COSMIC,
        rarity = PetRarity.MYTHIC,
        assetKey = "pet_baby_cosmic_drake_wyrm",
        riftUnlockDepth = 60,
        baseHealth = 150.0,
        attackInterval = 1.3,
        passive = PetPassiveDef(
            name = "Galactic Singularity",
            description = "+35% Attack Power, +25% Crit Rate, +15% Lifesteal, and +30% Armor",
            critRate = 0.25,
            lifesteal = 0.15,
            armor = 0.30,
            attackPower = 0.35,
        ),
        skill = PetSkillDef(
            id = "nebula_breath",
            name = "Hypernova Cascade",
            description = "Exhales galaxy fire for 650% damage",
            cooldown = 10.0,
            damageMultiplier = 6.5,
        ),
        support = PetSupportMove(
            name = "Cosmic Dominion",
            description = "Restores 40% HP and grants +40% Attack Power for 8s",
            cooldown = 16.0,
            healPercent = 0.40,
            buffPercent = 0.40,
        ),
    )

    val NANO_KITTEN = PetDefinition(
        id = PetId.NANO_KITTEN,
        name = "Nano Neko",
        title = "Cyber Kawaii Mascot",
        description = "Cute but deadly holographic kitten that unleashes micro-laser scratch combos.",
        element = PetElement.CYBER,
        rarity = PetRarity.RARE,
        assetKey = "pet_nano_sheet_08_pets_cute_01",
        riftUnlockDepth = 6,
        baseHealth = 72.0,
        attackInterval = 1.3,
        passive = PetPassiveDef(
            name = "Nine Holograms",
            description = "+18% Crit Rate and +10% Lifesteal",
            critRate = 0.18,
            lifesteal = 0.10,
        ),
        skill = PetSkillDef(
            id = "nano_claw",
            name = "Hyper Scratch Flurry",
            description = "Scratches 6 times for 320% damage",
            cooldown = 7.0,
            damageMultiplier = 3.2,
        ),
        support = PetSupportMove(
            name = "Purr Resonance",
            description = "Restores 20% HP and boosts Crit Rate by 15%",
            cooldown = 12.0,
            healPercent = 0.20,
        ),
    )

    val NANO_PENGUIN = PetDefinition(
        id = PetId.NANO_PENGUIN,
        name = "Frostbite Pippin",
        title = "Glacial Commander",
        description = "Waddles in heavy arctic exo-armor, sliding across ice to bowl over enemies.",
        element = PetElement.GLACIAL,
        rarity = PetRarity.RARE,
        assetKey = "pet_nano_sheet_08_pets_cute_02",
        riftUnlockDepth = 11,
        baseHealth = 76.0,
        attackInterval = 1.6,
        passive = PetPassiveDef(
            name = "Ice Slide",
            description = "+25% Armor and +15% Thorns",
            armor = 0.25,
            thorns = 0.15,
        ),
        skill = PetSkillDef(
            id = "belly_slide",
            name = "Avalanche Slide",
            description = "Slides dealing 340% Glacial damage and freezing for 1.5s",
            cooldown = 8.0,
            damageMultiplier = 3.4,
        ),
        support = PetSupportMove(
            name = "Ice Fort",
            description = "Grants 30% Max HP ice shield",
            cooldown = 14.0,
            shieldPercent = 0.30,
        ),
    )

    val NANO_PANDA = PetDefinition(
        id = PetId.NANO_PANDA,
        name = "Bao Bao",
        title = "Bamboo Brawler",
        description = "Chews enchanted bamboo shoots to deliver earth-shattering palm strikes.",
        element = PetElement.TOXIC,
        rarity = PetRarity.EPIC,
        assetKey = "pet_nano_sheet_08_pets_cute_03",
        riftUnlockDepth = 26,
        baseHealth = 94.0,
        attackInterval = 1.8,
        passive = PetPassiveDef(
            name = "Bamboo Fortitude",
            description = "+30% Max HP and 2% HP/s Regen",
            armor = 0.20,
            hpRegen = 0.02,
        ),
        skill = PetSkillDef(
            id = "panda_palm",
            name = "Iron Palm Quake",
            description = "Smashes earth for 450% damage and 2s stun",
            cooldown = 9.0,
            damageMultiplier = 4.5,
        ),
        support = PetSupportMove(
            name = "Zen Feast",
            description = "Restores 35% HP instantly",
            cooldown = 14.0,
            healPercent = 0.35,
        ),
    )

    val NANO_DRAGON = PetDefinition(
        id = PetId.NANO_DRAGON,
        name = "Ignis Hatchling",
        title = "Baby Fire Drake",
        description = "Small, feisty dragon that sneezes volcanic embers and breathes miniature firestorms.",
        element = PetElement.SOLAR,
        rarity = PetRarity.EPIC,
        assetKey = "pet_nano_sheet_08_pets_cute_04",
        riftUnlockDepth = 34,
        baseHealth = 100.0,
        attackInterval = 1.4,
        passive = PetPassiveDef(
            name = "Dragon Blood",
            description = "+25% Attack Power and +15% Crit Rate",
            critRate = 0.15,
            attackPower = 0.25,
        ),
        skill = PetSkillDef(
            id = "flame_sneeze",
            name = "Volcanic Sneeze",
            description = "Blasts fire cone for 420% damage",
            cooldown = 8.0,
            damageMultiplier = 4.2,
        ),
        support = PetSupportMove(
            name = "Dragon Roar",
            description = "+25% Party Attack Power for 7s",
            cooldown = 14.0,
            buffPercent = 0.25,
        ),
    )

    val LEGENDARY_AEGIS_BEAST = PetDefinition(
        id = PetId.LEGENDARY_AEGIS_BEAST,
        name = "Aegis Behemoth",
        title = "Supreme Iron Guardian",
        description = "Massive armored titan that intercepts all lethal blows aimed at the master.",
        element = PetElement.MECHA,
        rarity = PetRarity.LEGENDARY,
        assetKey = "pet_companion_01",
        riftUnlockDepth = 70,
        baseHealth = 130.0,
        attackInterval = 2.0,
        passive = PetPassiveDef(
            name = "Unbreakable Bulwark",
            description = "+60% Armor and 35% Thorns",
            armor = 0.60,
            thorns = 0.35,
        ),
        skill = PetSkillDef(
            id = "behemoth_slam",
            name = "Cataclysmic Stomp",
            description = "Shatters ground for 540% damage",
            cooldown = 10.0,
            damageMultiplier = 5.4,
        ),
        support = PetSupportMove(
            name = "Fortress Protocol",
            description = "Absorbs 50% Max HP in damage",
            cooldown = 16.0,
            shieldPercent = 0.50,
        ),
    )

    val LEGENDARY_PHOENIX_LORD = PetDefinition(
        id = PetId.LEGENDARY_PHOENIX_LORD,
        name = "Phoenix Sovereign",
        title = "Immortal Flame Empress",
        description = "Reborn from cosmic ash, showering incandescent solar radiance across the rift.",
        element = PetElement.SOLAR,
        rarity = PetRarity.LEGENDARY,
        assetKey = "pet_companion_06",
        riftUnlockDepth = 80,
        baseHealth = 135.0,
        attackInterval = 1.5,
        passive = PetPassiveDef(
            name = "Everlasting Flame",
            description = "+30% Attack Power and 3% HP/s Regen",
            hpRegen = 0.03,
            attackPower = 0.30,
        ),
        skill = PetSkillDef(
            id = "solar_reign",
            name = "Supernova Inferno",
            description = "Ignites entire screen for 580% Solar devastation",
            cooldown = 9.5,
            damageMultiplier = 5.8,
        ),
        support = PetSupportMove(
            name = "Rebirth Blessing",
            description = "Restores 45% HP and buffs damage by 35%",
            cooldown = 16.0,
            healPercent = 0.45,
            buffPercent = 0.35,
        ),
    )

    val LEGENDARY_VOID_REAPER = PetDefinition(
        id = PetId.LEGENDARY_VOID_REAPER,
        name = "Void Harvester",
        title = "Singularity Executioner",
        description = "Wields dark matter scythes to execute weakened entities across the multiverse.",
        element = PetElement.VOID,
        rarity = PetRarity.LEGENDARY,
        assetKey = "pet_companion_08",
        riftUnlockDepth = 90,
        baseHealth = 145.0,
        attackInterval = 1.3,
        passive = PetPassiveDef(
            name = "Soul Harvest",
            description = "+35% Attack Power and +20% Lifesteal",
            lifesteal = 0.20,
            attackPower = 0.35,
        ),
        skill = PetSkillDef(
            id = "abyssal_scythe",
            name = "Guillotine of Void",
            description = "Cleaves for 620% Dark damage, executes under 30% HP",
            cooldown = 9.0,
            damageMultiplier = 6.2,
        ),
        support = PetSupportMove(
            name = "Nether Shroud",
            description = "Grants 45% barrier and +30% Crit Rate",
            cooldown = 16.0,
            shieldPercent = 0.45,
        ),
    )

    val LEGENDARY_CHRONO_TITAN = PetDefinition(
        id = PetId.LEGENDARY_CHRONO_TITAN,
        name = "Chronos Archon",
        title = "Master of the Timeline",
        description = "Bends the fabric of space-time, allowing the hero to attack at lightning speeds.",
        element = PetElement.CHRONO,
        rarity = PetRarity.LEGENDARY,
        assetKey = "pet_companion_10",
        riftUnlockDepth = 100,
        baseHealth = 140.0,
        attackInterval = 1.1,
        passive = PetPassiveDef(
            name = "Timeline Mastery",
            description = "+50% Hero Attack Speed and +25% Cooldown Reduction",
            critRate = 0.20,
            attackSpeed = 1.50,
        ),
        skill = PetSkillDef(
            id = "time_rend",
            name = "Temporal Fracture",
            description = "Freezes target and strikes for 600% Chrono damage",
            cooldown = 10.0,
            damageMultiplier = 6.0,
        ),
        support = PetSupportMove(
            name = "Time Acceleration",
            description = "+50% Attack Speed and Haste for 7s",
            cooldown = 16.0,
            buffPercent = 0.40,
        ),
    )

    /**
     * Deepest unlock in the catalog at 120. Its support is the only one that sets healPercent,
     * shieldPercent and buffPercent together: 0.50 each, or 50%.
     */
    val LEGENDARY_ASTRAL_ARCHON = PetDefinition(
        id = PetId.LEGENDARY_ASTRAL_ARCHON,
        name = "Astral Primordial",
        title = "Creator of Constellations",
        description = "The ultimate entity of the Infinite Rift. Binds galaxies and unleashes reality-shattering cosmic magic.",
        element = PetElement.COSMIC,
        rarity = PetRarity.MYTHIC,
        assetKey = "pet_companion_15",
        riftUnlockDepth = 120,
        baseHealth = 165.0,
        attackInterval = 1.2,
        passive = PetPassiveDef(
            name = "Omnipotent Spark",
            description = "+40% All Stats: Attack Power, Crit Rate, Armor, and Lifesteal",
            critRate = 0.25,
            lifesteal = 0.15,
            armor = 0.40,
            attackPower = 0.40,
        ),
        skill = PetSkillDef(
            id = "cosmic_genesis",
            name = "Genesis Supernova",
            description = "Summons exploding constellations for 750% damage",
            cooldown = 10.0,
            damageMultiplier = 7.5,
        ),
        support = PetSupportMove(
            name = "Universal Transcendence",
            description = "Restores 50% HP, grants 50% barrier, and buffs ATK by 50%",
            cooldown = 18.0,
            healPercent = 0.50,
            shieldPercent = 0.50,
            buffPercent = 0.50,
        ),
    )

    /**
     * Master list that feeds BY_ID, getStarterPets and getGuardianForFloor. A pet val left out of
     * it still compiles but cannot be reached: getById gives CYBER_PUP, the nullable lookups give
     * null, and it is never a starter or a guardian. All 31 depths here are distinct, from 0 to
     * 120, so each listed floor has at most one guardian: floor 8 gives THUNDER_HOUND, floor 7
     * gives null, and floor 0 gives null. If two pets shared a depth, the one listed first would
     * win.
     */
    val ALL_PETS: List<PetDefinition> = listOf(
        CYBER_PUP,
        VOID_STALKER,
        SOLAR_SPRITE,
        CHRONO_OWL,
        MECHA_GOLEM,
        COSMIC_DRAKE,
        THUNDER_HOUND,
        GLOOP_SLIME,
        NANO_KITTEN,
        NANO_PENGUIN,
        FAMILIAR_EMBER_FOX,
        FAMILIAR_FROST_FERRET,
        DRONE_VANGUARD,
        DRONE_SNIPER,
        FAMILIAR_CRYSTAL_TURTLE,
        NANO_PANDA,
        DRONE_SHIELD,
        DRONE_HARVESTER,
        NANO_DRAGON,
        FAMILIAR_SHADOW_CAT,
        DRONE_PLASMA,
        FAMILIAR_ASTRAL_BUNNY,
        DRONE_QUANTUM,
        FAMILIAR_STORM_RAVEN,
        FAMILIAR_CELESTIAL_DEER,
        COSMIC_WYRM_ANCIENT,
        LEGENDARY_AEGIS_BEAST,
        LEGENDARY_PHOENIX_LORD,
        LEGENDARY_VOID_REAPER,
        LEGENDARY_CHRONO_TITAN,
        LEGENDARY_ASTRAL_ARCHON,
    )

    /**
     * associateBy keeps the last entry for a repeated key. If two definitions shared a PetId, only
     * the later one would be reachable by id, while both would still show up in ALL_PETS scans.
     */
    private val BY_ID: Map<PetId, PetDefinition> = ALL_PETS.associateBy { it.id }

    /**
     * Never returns null. A PetId with no entry silently falls back to CYBER_PUP, so callers
     * cannot tell a miss from a real CYBER_PUP. Use getByIdOrNull when a miss has to be visible.
     */
    fun getById(id: PetId): PetDefinition = BY_ID[id] ?: CYBER_PUP

    /**
     * A null id and an id with no catalog entry both give null.
     */
    fun getByIdOrNull(id: PetId?): PetDefinition? = id?.let { BY_ID[it] }

    /**
     * Matches enum constant names, ignoring case: "void_stalker" and "Void_Stalker" both resolve
     * to VOID_STALKER. Input is not trimmed, and display names do not match: "Void Stalker"
     * uppercases to "VOID STALKER" and gives null.
     */
    fun getByIdOrNull(idString: String?): PetDefinition? {
        if (idString == null) {
            return null
        }
        // Unknown names resolve to null instead of throwing.
        val foundEnum = try {
            // Locale.ROOT keeps the uppercasing independent of the device locale. Under a Turkish
            // locale, "i" becomes dotted "İ", so "void_stalker" would no longer match
            // VOID_STALKER.
            PetId.valueOf(idString.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            null
        }
        // A name that parses to a PetId with no catalog entry also gives null here, unlike
        // getById, which falls back to CYBER_PUP.
        return foundEnum?.let { BY_ID[it] }
    }

    /**
     * Builds a new list on every call, in ALL_PETS order. It is empty if no entry carries the
     * starter flag.
     */
    fun getStarterPets(): List<PetDefinition> = ALL_PETS.filter { it.isStarterUnlocked }

    // The first non-starter pet whose rift unlock depth is exactly this floor.
    fun getGuardianForFloor(depth: Int): PetDefinition? =
        ALL_PETS.firstOrNull { !it.isStarterUnlocked && it.riftUnlockDepth == depth }
}
