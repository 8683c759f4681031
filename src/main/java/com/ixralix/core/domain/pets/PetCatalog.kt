/*
 * Holds a fixed, in-memory catalog of 31 pets and the lookups over it. Each pet is one
 * PetDefinition val that bundles its stats, passive, active skill and support move. ALL_PETS
 * gathers the vals into one list, and BY_ID indexes that list by PetId. Pets can be looked up by
 * enum id, by enum name given as text, by starter flag, or by exact rift depth for floor
 * guardians. No member of the object is reassigned after the object first initializes. Object
 * properties initialize in declaration order, so every pet val must come before ALL_PETS, and
 * ALL_PETS before BY_ID.
 */
package com.ixralix.core.domain.pets

import java.util.Locale

/**
 * As a Kotlin object, this has one instance, created on first access to any member. Creating it
 * runs every initializer below, top to bottom, before that first call returns.
 */
object PetCatalog {

    /**
     * The only entry that sets isStarterUnlocked to true, and the fallback that getById returns
     * for any id it cannot find, so it has to stay in ALL_PETS. Its riftUnlockDepth of 0 never
     * makes it a floor guardian, because getGuardianForFloor skips starters. Units follow the
     * text: damageMultiplier 2.8 is the 280% hit, cooldowns and durations are seconds
     * (statusDurationSec 3.0 is the 3s bleed), and passive and support fractions are percentages
     * (0.15 is +15%, 0.20 is +20%).
     */
    val CYBER_PUP = PetDefinition(
        id = PetId.CYBER_PUP,
        name = "CyberPup",
        title = "The Nano-Hound",
        description = "A loyal cybernetic companion equipped with precision targeting and nano-siphon fangs.",
        element = PetElement.CYBER,
        drawableResName = "pet_cyber_pup",
        isStarterUnlocked = true,
        riftUnlockDepth = 0,
        baseAttackPower = 60.0,
        attackIntervalSec = 1.8,
        passive = PetPassiveDef(
            name = "Nano Instincts",
            description = "+15% Crit Rate and 8% Lifesteal on all basic strikes.",
            critRateBonus = 0.15,
            lifestealFraction = 0.08,
        ),
        activeSkill = PetSkillDef(
            id = "nano_fang",
            displayName = "Overcharge Fang",
            description = "Lunges with high-voltage fangs dealing 280% damage and causing 3s electro-bleed.",
            cooldownSec = 8.0,
            damageMultiplier = 2.8,
            statusEffectName = "Electro-Bleed",
            statusDurationSec = 3.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Bark of Resolve",
            description = "Emits an energizing pulse granting +20% Attack Power for 6s.",
            triggerIntervalSec = 15.0,
            attackBuffPct = 0.20,
            buffDurationSec = 6.0,
        ),
    )

    /**
     * First locked pet, reached at rift depth 5, so getGuardianForFloor(5) returns it. Its passive
     * sets only bonusAttackPowerPct, so every other passive field takes the PetPassiveDef default.
     */
    val VOID_STALKER = PetDefinition(
        id = PetId.VOID_STALKER,
        name = "Void Stalker",
        title = "Abyssal Shadow Panther",
        description = "Born from the deepest singularities of the Infinite Rift. Strikes unseen from the dark.",
        element = PetElement.VOID,
        drawableResName = "pet_void_stalker",
        isStarterUnlocked = false,
        riftUnlockDepth = 5,
        baseAttackPower = 85.0,
        attackIntervalSec = 1.5,
        passive = PetPassiveDef(
            name = "Shadow Veil",
            description = "+20% Attack Power and enemies take +25% bonus Void Bleed damage.",
            bonusAttackPowerPct = 0.20,
        ),
        activeSkill = PetSkillDef(
            id = "void_pounce",
            displayName = "Abyssal Pounce",
            description = "Strikes from the void dealing 380% dark damage and tearing reality.",
            cooldownSec = 9.0,
            damageMultiplier = 3.8,
            statusEffectName = "Void Corruption",
            statusDurationSec = 4.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Phantasmal Shroud",
            description = "Envelops the party in dark matter absorbing up to 25% Max HP in incoming damage.",
            triggerIntervalSec = 16.0,
            barrierFraction = 0.25,
            buffDurationSec = 6.0,
        ),
    )

    /**
     * hpRegenPerSecFraction is a fraction of Max HP per second, so 0.025 is the 2.5% in the text. On 1000 Max HP
     * that is 25 HP each second.
     */
    val SOLAR_SPRITE = PetDefinition(
        id = PetId.SOLAR_SPRITE,
        name = "Solar Sprite",
        title = "Radiant Sun Familiar",
        description = "A luminescent fairy of pure solar light that bathes allies in warmth and purges darkness.",
        element = PetElement.SOLAR,
        drawableResName = "pet_solar_sprite",
        isStarterUnlocked = false,
        riftUnlockDepth = 10,
        baseAttackPower = 70.0,
        attackIntervalSec = 2.0,
        passive = PetPassiveDef(
            name = "Solar Grace",
            description = "Regenerates 2.5% Max HP every second and increases party healing by 25%.",
            hpRegenPerSecFraction = 0.025,
        ),
        activeSkill = PetSkillDef(
            id = "solar_flare_burst",
            displayName = "Supernova Flare",
            description = "Blasts the foe with solar brilliance dealing 340% radiant damage and blinding them.",
            cooldownSec = 10.0,
            damageMultiplier = 3.4,
            statusEffectName = "Blinded",
            statusDurationSec = 2.5,
        ),
        supportMove = PetSupportMove(
            displayName = "Aura of Dawn",
            description = "Radiates healing dawn light instantly restoring 30% Hero Health.",
            triggerIntervalSec = 14.0,
            healFraction = 0.30,
            buffDurationSec = 4.0,
        ),
    )

    /**
     * attackSpeedMultiplier is written as a multiplier, not a bonus: 1.35 stands for the +35% in the text.
     * Every other passive field is a plain fraction (critRateBonus 0.15 is +15%), so a new attackSpeedMultiplier
     * value must follow the 1.xx form.
     */
    val CHRONO_OWL = PetDefinition(
        id = PetId.CHRONO_OWL,
        name = "Chrono Owl",
        title = "Temporal Weaver",
        description = "Manipulates the stream of time, accelerating hero actions while freezing opponents.",
        element = PetElement.CHRONO,
        drawableResName = "pet_chrono_owl",
        isStarterUnlocked = false,
        riftUnlockDepth = 15,
        baseAttackPower = 75.0,
        attackIntervalSec = 1.2,
        passive = PetPassiveDef(
            name = "Time Dilation",
            description = "+35% Hero Attack Speed and resets 0.5s of all skill cooldowns per basic hit.",
            attackSpeedMultiplier = 1.35,
        ),
        activeSkill = PetSkillDef(
            id = "temporal_freeze",
            displayName = "Chrono Stutter",
            description = "Traps the target in a temporal loop dealing 300% damage and freezing actions for 2s.",
            cooldownSec = 11.0,
            damageMultiplier = 3.0,
            statusEffectName = "Time Freeze",
            statusDurationSec = 2.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Temporal Surge",
            description = "Overclocks time, granting +40% Attack Speed and Haste for 5s.",
            triggerIntervalSec = 15.0,
            attackBuffPct = 0.25,
            buffDurationSec = 5.0,
        ),
    )

    /**
     * Sets two passive fields, armorBonusPct 0.40 and thornsFraction 0.25, which match the +40% Armor and the 25%
     * reflect in the text.
     */
    val MECHA_GOLEM = PetDefinition(
        id = PetId.MECHA_GOLEM,
        name = "Mecha Golem",
        title = "Titan Defense Unit",
        description = "An impenetrable fortress of hardened steel plates and reactive plasma thrusters.",
        element = PetElement.MECHA,
        drawableResName = "pet_mecha_golem",
        isStarterUnlocked = false,
        riftUnlockDepth = 20,
        baseAttackPower = 90.0,
        attackIntervalSec = 2.2,
        passive = PetPassiveDef(
            name = "Titan Bastion",
            description = "+40% Armor and reflects 25% of incoming melee damage back to the attacker.",
            armorBonusPct = 0.40,
            thornsFraction = 0.25,
        ),
        activeSkill = PetSkillDef(
            id = "rocket_slam",
            displayName = "Titan Rocket Slam",
            description = "Fires booster rockets downward for 420% bludgeoning impact and a 2s stun.",
            cooldownSec = 10.0,
            damageMultiplier = 4.2,
            statusEffectName = "Concussed",
            statusDurationSec = 2.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Aegis Protocol",
            description = "Projects an impenetrable energy shield absorbing up to 40% Max HP.",
            triggerIntervalSec = 18.0,
            barrierFraction = 0.40,
            buffDurationSec = 7.0,
        ),
    )

    /**
     * The depth-25 guardian, which closes the run of early entries whose depths step by five: 0,
     * 5, 10, 15, 20, 25. Its passive sets four fields at once, and every field it leaves out takes
     * its PetPassiveDef default. damageMultiplier 5.5 is the 550% in the text. Its support is one
     * of the few that both heals (healFraction 0.35) and buffs attack (attackBuffPct 0.35), over
     * an 8-second buffDurationSec.
     */
    val COSMIC_DRAKE = PetDefinition(
        id = PetId.COSMIC_DRAKE,
        name = "Cosmic Drake",
        title = "Astral Wyrm of the Void",
        description = "A supreme mythical star dragon whose breath ignites stellar constellations.",
        element = PetElement.COSMIC,
        drawableResName = "pet_cosmic_drake",
        isStarterUnlocked = false,
        riftUnlockDepth = 25,
        baseAttackPower = 120.0,
        attackIntervalSec = 1.6,
        passive = PetPassiveDef(
            name = "Constellation Power",
            description = "+25% to ALL stats: Attack Power, Crit Rate, Armor, and HP Recovery.",
            critRateBonus = 0.15,
            armorBonusPct = 0.25,
            hpRegenPerSecFraction = 0.02,
            bonusAttackPowerPct = 0.25,
        ),
        activeSkill = PetSkillDef(
            id = "starfall_breath",
            displayName = "Astral Supernova",
            description = "Breathes cosmic plasma dealing 550% devastation and executing enemies below 25% HP.",
            cooldownSec = 12.0,
            damageMultiplier = 5.5,
            statusEffectName = "Cosmic Vulnerability",
            statusDurationSec = 4.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Celestial Blessing",
            description = "Unleashes star blessings restoring 35% HP and granting +35% Attack Power for 8s.",
            triggerIntervalSec = 18.0,
            healFraction = 0.35,
            attackBuffPct = 0.35,
            buffDurationSec = 8.0,
        ),
    )

    /**
     * Unlocks at depth 8, yet ALL_PETS lists it after the depth-25 COSMIC_DRAKE. That does not
     * matter to getGuardianForFloor(8), which matches on exact depth rather than list position. It
     * does put this pet seventh in any list taken from ALL_PETS. Its passive sets only
     * critRateBonus 0.20, and damageMultiplier 3.6 is the 360% hit.
     */
    val THUNDER_HOUND = PetDefinition(
        id = PetId.THUNDER_HOUND,
        name = "Thunder Hound",
        title = "Volt K-9 Predator",
        description = "Charges with static arcs and electrifies foes with lightning-quick pounces.",
        element = PetElement.THUNDER,
        drawableResName = "pet_thunder_hound",
        isStarterUnlocked = false,
        riftUnlockDepth = 8,
        baseAttackPower = 80.0,
        attackIntervalSec = 1.4,
        passive = PetPassiveDef(
            name = "Static Surge",
            description = "+20% Crit Rate and critical hits trigger lightning chains.",
            critRateBonus = 0.20,
        ),
        activeSkill = PetSkillDef(
            id = "volt_cannon",
            displayName = "Overload Arc",
            description = "Fires a concentrated lightning beam dealing 360% Shock damage.",
            cooldownSec = 8.5,
            damageMultiplier = 3.6,
            statusEffectName = "Electrocuted",
            statusDurationSec = 3.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Static Field",
            description = "Electrifies allies, boosting Attack Speed by 30% for 6s.",
            triggerIntervalSec = 14.0,
            attackBuffPct = 0.20,
            buffDurationSec = 6.0,
        ),
    )

    /**
     * Depth-12 guardian and the last entry that leaves out rarity. Its 7.5-second cooldown is the
     * shortest among the first eight entries. Its statusDurationSec of 5.0 is the longest among
     * entries that set a status at all. The passive pairs lifestealFraction 0.10 with
     * armorBonusPct 0.20, and the support is a 0.30 barrier.
     */
    val GLOOP_SLIME = PetDefinition(
        id = PetId.GLOOP_SLIME,
        name = "Gloop Slime",
        title = "Corrosive Bio-Familiar",
        description = "A bouncy, acidic blob that melts enemy defenses and absorbs kinetic impacts.",
        element = PetElement.TOXIC,
        drawableResName = "pet_gloop_slime",
        isStarterUnlocked = false,
        riftUnlockDepth = 12,
        baseAttackPower = 65.0,
        attackIntervalSec = 1.7,
        passive = PetPassiveDef(
            name = "Acidic Dissolution",
            description = "Strikes reduce target Armor by 30% and heal the party for 10% of damage dealt.",
            lifestealFraction = 0.10,
            armorBonusPct = 0.20,
        ),
        activeSkill = PetSkillDef(
            id = "acid_splat",
            displayName = "Corrosive Burst",
            description = "Splashes toxic sludge for 300% acid damage and a 5s corroding burn.",
            cooldownSec = 7.5,
            damageMultiplier = 3.0,
            statusEffectName = "Corrosion",
            statusDurationSec = 5.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Gloop Rebound",
            description = "Covers the party in bouncy gel, generating a 30% Max HP barrier.",
            triggerIntervalSec = 15.0,
            barrierFraction = 0.30,
            buffDurationSec = 6.0,
        ),
    )

    /**
     * From here on, entries set rarity but leave out isStarterUnlocked, statusEffectName,
     * statusDurationSec and the support buffDurationSec, so those take the constructor defaults. These pets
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
        drawableResName = "pet_cycle06_pet_drones_01",
        riftUnlockDepth = 18,
        baseAttackPower = 88.0,
        attackIntervalSec = 1.0,
        passive = PetPassiveDef(
            name = "Rapid Caliber",
            description = "+25% Attack Speed",
            attackSpeedMultiplier = 1.25,
        ),
        activeSkill = PetSkillDef(
            id = "vanguard_barrage",
            displayName = "Pulse Gatling",
            description = "Fires 10 micro-missiles for 400% total damage",
            cooldownSec = 7.0,
            damageMultiplier = 4.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Target Lock",
            description = "+15% Party Crit Chance for 6s",
            triggerIntervalSec = 12.0,
            attackBuffPct = 0.15,
        ),
    )

    /**
     * EPIC drone that unlocks at depth 22, so getGuardianForFloor(22) returns it.
     * attackIntervalSec 2.4 is the second longest in the catalog; only FAMILIAR_CRYSTAL_TURTLE's
     * 2.5 is longer. The passive sets only critRateBonus 0.22. damageMultiplier 5.2 is the 520% in
     * the text, and the support raises attack by attackBuffPct 0.25 every 14 seconds.
     */
    val DRONE_SNIPER = PetDefinition(
        id = PetId.DRONE_SNIPER,
        name = "Apex Recon Drone",
        title = "Long-Range Railgun Drone",
        description = "Hovering high-altitude surveillance drone with charged particle railcannon.",
        element = PetElement.CYBER,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_cycle06_pet_drones_06",
        riftUnlockDepth = 22,
        baseAttackPower = 110.0,
        attackIntervalSec = 2.4,
        passive = PetPassiveDef(
            name = "Deadshot Scope",
            description = "+22% Crit Rate and +30% Crit Damage",
            critRateBonus = 0.22,
        ),
        activeSkill = PetSkillDef(
            id = "railgun_pierce",
            displayName = "Hyper-Velocity Rail",
            description = "Pierces target for 520% armor-penetrating damage",
            cooldownSec = 9.0,
            damageMultiplier = 5.2,
        ),
        supportMove = PetSupportMove(
            displayName = "Thermal Sight",
            description = "Exposes enemy weakpoints increasing damage taken by 25%",
            triggerIntervalSec = 14.0,
            attackBuffPct = 0.25,
        ),
    )

    /**
     * MECHA drone at depth 28 whose passive pairs armorBonusPct 0.35 with thornsFraction 0.15. Its
     * support sets only barrierFraction 0.35, the 35% Max HP shield in the text, so on 1000 Max HP
     * that reads as 350. damageMultiplier 3.2 is the 320% hit, on an 8-second cooldown.
     */
    val DRONE_SHIELD = PetDefinition(
        id = PetId.DRONE_SHIELD,
        name = "Bulwark Sentinel",
        title = "Defensive Matrix Drone",
        description = "Deploys hexagonal photon shielding around the party.",
        element = PetElement.MECHA,
        rarity = PetRarity.RARE,
        drawableResName = "pet_cycle06_pet_drones_10",
        riftUnlockDepth = 28,
        baseAttackPower = 60.0,
        attackIntervalSec = 2.0,
        passive = PetPassiveDef(
            name = "Forcefield Aura",
            description = "+35% Armor and +15% Thorns",
            armorBonusPct = 0.35,
            thornsFraction = 0.15,
        ),
        activeSkill = PetSkillDef(
            id = "shield_pulse",
            displayName = "Kinetic Repulsor",
            description = "Discharges kinetic shockwave for 320% damage and knockback",
            cooldownSec = 8.0,
            damageMultiplier = 3.2,
        ),
        supportMove = PetSupportMove(
            displayName = "Photon Barrier",
            description = "Grants 35% Max HP protective shield",
            triggerIntervalSec = 14.0,
            barrierFraction = 0.35,
        ),
    )

    /**
     * TOXIC drone at depth 32. The passive sets only lifestealFraction 0.12, so every other
     * passive field keeps its default. The support heals with healFraction 0.25 every 12 seconds;
     * 12 is the shortest triggerIntervalSec in the catalog, shared with DRONE_VANGUARD and
     * NANO_KITTEN. damageMultiplier 3.5 is the 350% hit.
     */
    val DRONE_HARVESTER = PetDefinition(
        id = PetId.DRONE_HARVESTER,
        name = "Nano Harvester",
        title = "Resource Extraction Drone",
        description = "Siphons organic matter and raw scrap to repair armor and multiply gold drops.",
        element = PetElement.TOXIC,
        rarity = PetRarity.RARE,
        drawableResName = "pet_cycle06_pet_drones_15",
        riftUnlockDepth = 32,
        baseAttackPower = 70.0,
        attackIntervalSec = 1.6,
        passive = PetPassiveDef(
            name = "Siphon Collector",
            description = "+12% Lifesteal and +25% Gold Finding",
            lifestealFraction = 0.12,
        ),
        activeSkill = PetSkillDef(
            id = "bio_siphon",
            displayName = "Nanite Swarm",
            description = "Nanites devour the target for 350% Bio damage and heal hero",
            cooldownSec = 8.0,
            damageMultiplier = 3.5,
        ),
        supportMove = PetSupportMove(
            displayName = "Field Medic Protocol",
            description = "Instantly restores 25% HP",
            triggerIntervalSec = 12.0,
            healFraction = 0.25,
        ),
    )

    /**
     * SOLAR EPIC drone at depth 38. Its passive sets only bonusAttackPowerPct 0.25, and its
     * support sets only attackBuffPct 0.30, on a 13-second trigger. damageMultiplier 4.8 is the
     * 480% in the text. In ALL_PETS it sits between FAMILIAR_SHADOW_CAT (35) and
     * FAMILIAR_ASTRAL_BUNNY (42), keeping that part of the list in depth order.
     */
    val DRONE_PLASMA = PetDefinition(
        id = PetId.DRONE_PLASMA,
        name = "Plasma Core Drone",
        title = "Fusion Reactor Drone",
        description = "Channels miniature solar fusion bursts at hostile targets.",
        element = PetElement.SOLAR,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_cycle06_pet_drones_20",
        riftUnlockDepth = 38,
        baseAttackPower = 105.0,
        attackIntervalSec = 1.7,
        passive = PetPassiveDef(
            name = "Superheated Plasma",
            description = "+25% Bonus Attack Power",
            bonusAttackPowerPct = 0.25,
        ),
        activeSkill = PetSkillDef(
            id = "plasma_lance",
            displayName = "Plasma Disintegration",
            description = "Fires concentrated beam for 480% Solar devastation",
            cooldownSec = 8.5,
            damageMultiplier = 4.8,
        ),
        supportMove = PetSupportMove(
            displayName = "Overdrive Thrusters",
            description = "+30% Attack Speed and +15% Crit Rate for 6s",
            triggerIntervalSec = 13.0,
            attackBuffPct = 0.30,
        ),
    )

    /**
     * The only LEGENDARY drone, unlocking at depth 45. The passive sets critRateBonus 0.15 and
     * bonusAttackPowerPct 0.30, and every field left out takes its default. damageMultiplier 5.8
     * is the 580% hit, tied with LEGENDARY_PHOENIX_LORD. The support is a 0.45 barrier on a
     * 16-second trigger.
     */
    val DRONE_QUANTUM = PetDefinition(
        id = PetId.DRONE_QUANTUM,
        name = "Quantum Orbiter",
        title = "Singularity Conduit Drone",
        description = "Bends local gravity to pull enemies into crushing singularity fields.",
        element = PetElement.COSMIC,
        rarity = PetRarity.LEGENDARY,
        drawableResName = "pet_cycle06_pet_drones_25",
        riftUnlockDepth = 45,
        baseAttackPower = 125.0,
        attackIntervalSec = 1.4,
        passive = PetPassiveDef(
            name = "Quantum Entanglement",
            description = "+30% Attack Power, +15% Crit, and +20% Cooldown Reduction",
            critRateBonus = 0.15,
            bonusAttackPowerPct = 0.30,
        ),
        activeSkill = PetSkillDef(
            id = "quantum_implosion",
            displayName = "Singularity Collapse",
            description = "Creates a micro black hole dealing 580% Cosmic damage",
            cooldownSec = 9.5,
            damageMultiplier = 5.8,
        ),
        supportMove = PetSupportMove(
            displayName = "Event Horizon",
            description = "Absorbs 45% Max HP in damage and refunds 3s cooldowns",
            triggerIntervalSec = 16.0,
            barrierFraction = 0.45,
        ),
    )

    /**
     * VOID EPIC familiar at depth 35, sharing the VOID element with VOID_STALKER and
     * LEGENDARY_VOID_REAPER. The passive sets critRateBonus and bonusAttackPowerPct to 0.20 each.
     * damageMultiplier 4.2 is the 420% in the text, and the support grants a 0.30 barrier every 15
     * seconds.
     */
    val FAMILIAR_SHADOW_CAT = PetDefinition(
        id = PetId.FAMILIAR_SHADOW_CAT,
        name = "Shadow Lynx",
        title = "Umbral Phantom Familiar",
        description = "Prowls through shadows, shredding enemy resilience with umbral claws.",
        element = PetElement.VOID,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_cycle10_pet_familiars_01",
        riftUnlockDepth = 35,
        baseAttackPower = 95.0,
        attackIntervalSec = 1.3,
        passive = PetPassiveDef(
            name = "Umbral Pounce",
            description = "+20% Crit Rate and +20% Attack Power",
            critRateBonus = 0.20,
            bonusAttackPowerPct = 0.20,
        ),
        activeSkill = PetSkillDef(
            id = "shadow_rend",
            displayName = "Umbral Shred",
            description = "Tears with phantom claws for 420% Void damage",
            cooldownSec = 8.0,
            damageMultiplier = 4.2,
        ),
        supportMove = PetSupportMove(
            displayName = "Shadow Veil",
            description = "Grants 30% barrier and +20% Crit Rate",
            triggerIntervalSec = 15.0,
            barrierFraction = 0.30,
        ),
    )

    /**
     * SOLAR RARE familiar at depth 14, so getGuardianForFloor(14) returns it. The passive pairs
     * lifestealFraction 0.10 with bonusAttackPowerPct 0.18. The support sets both healFraction
     * 0.25 and attackBuffPct 0.20. damageMultiplier 3.8 is the 380% hit, on a 7.5-second cooldown.
     */
    val FAMILIAR_EMBER_FOX = PetDefinition(
        id = PetId.FAMILIAR_EMBER_FOX,
        name = "Ember Fox",
        title = "Flame-Tailed Kitsune",
        description = "Ignites the battlefield in dancing fox-fire and blazing infernos.",
        element = PetElement.SOLAR,
        rarity = PetRarity.RARE,
        drawableResName = "pet_cycle10_pet_familiars_04",
        riftUnlockDepth = 14,
        baseAttackPower = 82.0,
        attackIntervalSec = 1.5,
        passive = PetPassiveDef(
            name = "Blazing Spirit",
            description = "+18% Attack Power and +10% Lifesteal",
            lifestealFraction = 0.10,
            bonusAttackPowerPct = 0.18,
        ),
        activeSkill = PetSkillDef(
            id = "fox_fire",
            displayName = "Inferno Spirals",
            description = "Unleashes 5 homing fireballs for 380% Fire damage",
            cooldownSec = 7.5,
            damageMultiplier = 3.8,
        ),
        supportMove = PetSupportMove(
            displayName = "Heart of Flame",
            description = "Restores 25% HP and buffs Attack Power by 20%",
            triggerIntervalSec = 13.0,
            healFraction = 0.25,
            attackBuffPct = 0.20,
        ),
    )

    /**
     * GLACIAL RARE familiar at depth 16; NANO_PENGUIN is the only other GLACIAL pet. The passive
     * sets only armorBonusPct 0.25. damageMultiplier 3.5 is the 350% hit, and the support is a
     * 0.30 barrier every 14 seconds.
     */
    val FAMILIAR_FROST_FERRET = PetDefinition(
        id = PetId.FAMILIAR_FROST_FERRET,
        name = "Glacial Ferret",
        title = "Frostbound Scout",
        description = "Weaves freezing blizzards around adversaries, slowing their strikes.",
        element = PetElement.GLACIAL,
        rarity = PetRarity.RARE,
        drawableResName = "pet_cycle10_pet_familiars_07",
        riftUnlockDepth = 16,
        baseAttackPower = 78.0,
        attackIntervalSec = 1.4,
        passive = PetPassiveDef(
            name = "Permafrost Aura",
            description = "+25% Armor and strikes chill attackers",
            armorBonusPct = 0.25,
        ),
        activeSkill = PetSkillDef(
            id = "frost_bite",
            displayName = "Absolute Zero Flurry",
            description = "Freezes target dealing 350% Glacial damage",
            cooldownSec = 8.0,
            damageMultiplier = 3.5,
        ),
        supportMove = PetSupportMove(
            displayName = "Glacial Ward",
            description = "Grants 30% Max HP ice shield",
            triggerIntervalSec = 14.0,
            barrierFraction = 0.30,
        ),
    )

    /**
     * COSMIC EPIC familiar at depth 42. attackSpeedMultiplier 1.30 uses the same 1.xx form as
     * CHRONO_OWL, standing for +30%, alongside critRateBonus 0.15. attackIntervalSec 1.1 ties
     * LEGENDARY_CHRONO_TITAN for the second shortest in the catalog, after DRONE_VANGUARD's 1.0.
     * The support sets only healFraction 0.35.
     */
    val FAMILIAR_ASTRAL_BUNNY = PetDefinition(
        id = PetId.FAMILIAR_ASTRAL_BUNNY,
        name = "Astral Bunny",
        title = "Starlight Jumper",
        description = "Bounces through celestial dimensions, raining star dust on friends and foes.",
        element = PetElement.COSMIC,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_cycle10_pet_familiars_11",
        riftUnlockDepth = 42,
        baseAttackPower = 90.0,
        attackIntervalSec = 1.1,
        passive = PetPassiveDef(
            name = "Cosmic Leap",
            description = "+30% Attack Speed and +15% Crit Rate",
            critRateBonus = 0.15,
            attackSpeedMultiplier = 1.30,
        ),
        activeSkill = PetSkillDef(
            id = "star_hop",
            displayName = "Starlight Meteor Jump",
            description = "Drops from the cosmos dealing 440% Astral damage",
            cooldownSec = 8.0,
            damageMultiplier = 4.4,
        ),
        supportMove = PetSupportMove(
            displayName = "Wishing Star",
            description = "Heals 35% HP and accelerates cooldowns",
            triggerIntervalSec = 15.0,
            healFraction = 0.35,
        ),
    )

    /**
     * MECHA RARE familiar at depth 24. attackIntervalSec 2.5 is the longest in the catalog. The
     * passive pairs armorBonusPct 0.50 with thornsFraction 0.30, and the support sets only
     * barrierFraction 0.40, on a 16-second trigger. damageMultiplier 3.8 is the 380% hit.
     */
    val FAMILIAR_CRYSTAL_TURTLE = PetDefinition(
        id = PetId.FAMILIAR_CRYSTAL_TURTLE,
        name = "Crystal Tortoise",
        title = "Diamond Shell Ancient",
        description = "Wears a shell of crystalline quartz that refracts incoming kinetic energy.",
        element = PetElement.MECHA,
        rarity = PetRarity.RARE,
        drawableResName = "pet_cycle10_pet_familiars_16",
        riftUnlockDepth = 24,
        baseAttackPower = 75.0,
        attackIntervalSec = 2.5,
        passive = PetPassiveDef(
            name = "Prismatic Carapace",
            description = "+50% Armor and 30% Thorns",
            armorBonusPct = 0.50,
            thornsFraction = 0.30,
        ),
        activeSkill = PetSkillDef(
            id = "crystal_burst",
            displayName = "Prism Shatter",
            description = "Detonates crystal spikes dealing 380% Piercing damage",
            cooldownSec = 9.0,
            damageMultiplier = 3.8,
        ),
        supportMove = PetSupportMove(
            displayName = "Diamond Bastion",
            description = "Grants 40% barrier",
            triggerIntervalSec = 16.0,
            barrierFraction = 0.40,
        ),
    )

    /**
     * THUNDER EPIC familiar at depth 48, the other THUNDER pet besides THUNDER_HOUND. The passive
     * combines critRateBonus 0.25 with attackSpeedMultiplier 1.15, which in the 1.xx form is +15%.
     * damageMultiplier 4.6 is the 460% hit, and the support sets only attackBuffPct 0.25.
     */
    val FAMILIAR_STORM_RAVEN = PetDefinition(
        id = PetId.FAMILIAR_STORM_RAVEN,
        name = "Tempest Raven",
        title = "Storm Herald",
        description = "Flaps wings of thunderclouds, calling down chain lightning across the field.",
        element = PetElement.THUNDER,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_cycle10_pet_familiars_20",
        riftUnlockDepth = 48,
        baseAttackPower = 108.0,
        attackIntervalSec = 1.2,
        passive = PetPassiveDef(
            name = "Lightning Rod",
            description = "+25% Crit Rate and +15% Attack Speed",
            critRateBonus = 0.25,
            attackSpeedMultiplier = 1.15,
        ),
        activeSkill = PetSkillDef(
            id = "chain_tempest",
            displayName = "Thunderstrike Gale",
            description = "Strikes 3 times for 460% Shock damage",
            cooldownSec = 8.0,
            damageMultiplier = 4.6,
        ),
        supportMove = PetSupportMove(
            displayName = "Gale Wings",
            description = "+30% Attack Speed and +20% Power for 6s",
            triggerIntervalSec = 13.0,
            attackBuffPct = 0.25,
        ),
    )

    /**
     * The only pet with the RADIANT element, a LEGENDARY at depth 52. hpRegenPerSecFraction 0.035
     * is the highest regen fraction in the catalog; on 1000 Max HP that reads as 35 HP each
     * second. The passive also sets bonusAttackPowerPct 0.25, and the support heals with
     * healFraction 0.45.
     */
    val FAMILIAR_CELESTIAL_DEER = PetDefinition(
        id = PetId.FAMILIAR_CELESTIAL_DEER,
        name = "Celestial Stag",
        title = "Sacred Forest Deity",
        description = "Graceful divine spirit with radiant antlers that restore life and banish darkness.",
        element = PetElement.RADIANT,
        rarity = PetRarity.LEGENDARY,
        drawableResName = "pet_cycle10_pet_familiars_25",
        riftUnlockDepth = 52,
        baseAttackPower = 115.0,
        attackIntervalSec = 1.6,
        passive = PetPassiveDef(
            name = "Divine Flora",
            description = "Regenerates 3.5% Max HP/s and grants +25% Attack Power",
            hpRegenPerSecFraction = 0.035,
            bonusAttackPowerPct = 0.25,
        ),
        activeSkill = PetSkillDef(
            id = "holy_charge",
            displayName = "Antlers of Dawn",
            description = "Charges with divine light for 500% Radiant damage",
            cooldownSec = 9.0,
            damageMultiplier = 5.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Miracle Bloom",
            description = "Restores 45% HP and purges all debuffs",
            triggerIntervalSec = 16.0,
            healFraction = 0.45,
        ),
    )

    /**
     * One of the two MYTHIC pets, at depth 60, with baseAttackPower 150. The passive sets four
     * fields: critRateBonus 0.25, lifestealFraction 0.15, armorBonusPct 0.30 and
     * bonusAttackPowerPct 0.35. damageMultiplier 6.5 is the 650% hit, and the support sets both
     * healFraction and attackBuffPct to 0.40.
     */
    val COSMIC_WYRM_ANCIENT = PetDefinition(
        id = PetId.COSMIC_WYRM_ANCIENT,
        name = "Elder Cosmic Wyrm",
        title = "Galaxy Devourer",
        description = "Ancient coiled serpent of pure nebular energy, born before time itself.",
        element = PetElement.COSMIC,
        rarity = PetRarity.MYTHIC,
        drawableResName = "pet_baby_cosmic_drake_wyrm",
        riftUnlockDepth = 60,
        baseAttackPower = 150.0,
        attackIntervalSec = 1.3,
        passive = PetPassiveDef(
            name = "Galactic Singularity",
            description = "+35% Attack Power, +25% Crit Rate, +15% Lifesteal, and +30% Armor",
            critRateBonus = 0.25,
            lifestealFraction = 0.15,
            armorBonusPct = 0.30,
            bonusAttackPowerPct = 0.35,
        ),
        activeSkill = PetSkillDef(
            id = "nebula_breath",
            displayName = "Hypernova Cascade",
            description = "Exhales galaxy fire for 650% damage",
            cooldownSec = 10.0,
            damageMultiplier = 6.5,
        ),
        supportMove = PetSupportMove(
            displayName = "Cosmic Dominion",
            description = "Restores 40% HP and grants +40% Attack Power for 8s",
            triggerIntervalSec = 16.0,
            healFraction = 0.40,
            attackBuffPct = 0.40,
        ),
    )

    /**
     * CYBER RARE pet at depth 6, the shallowest depth among the entries that set rarity. In
     * ALL_PETS it follows GLOOP_SLIME and starts the part of the list that runs in ascending depth
     * order up to 120. The passive pairs critRateBonus 0.18 with lifestealFraction 0.10, and the
     * support heals 0.20 every 12 seconds.
     */
    val NANO_KITTEN = PetDefinition(
        id = PetId.NANO_KITTEN,
        name = "Nano Neko",
        title = "Cyber Kawaii Mascot",
        description = "Cute but deadly holographic kitten that unleashes micro-laser scratch combos.",
        element = PetElement.CYBER,
        rarity = PetRarity.RARE,
        drawableResName = "pet_nano_sheet_08_pets_cute_01",
        riftUnlockDepth = 6,
        baseAttackPower = 72.0,
        attackIntervalSec = 1.3,
        passive = PetPassiveDef(
            name = "Nine Holograms",
            description = "+18% Crit Rate and +10% Lifesteal",
            critRateBonus = 0.18,
            lifestealFraction = 0.10,
        ),
        activeSkill = PetSkillDef(
            id = "nano_claw",
            displayName = "Hyper Scratch Flurry",
            description = "Scratches 6 times for 320% damage",
            cooldownSec = 7.0,
            damageMultiplier = 3.2,
        ),
        supportMove = PetSupportMove(
            displayName = "Purr Resonance",
            description = "Restores 20% HP and boosts Crit Rate by 15%",
            triggerIntervalSec = 12.0,
            healFraction = 0.20,
        ),
    )

    /**
     * GLACIAL RARE pet at depth 11, so getGuardianForFloor(11) returns it. The passive pairs
     * armorBonusPct 0.25 with thornsFraction 0.15. damageMultiplier 3.4 is the 340% hit, and the
     * support is a 0.30 barrier every 14 seconds.
     */
    val NANO_PENGUIN = PetDefinition(
        id = PetId.NANO_PENGUIN,
        name = "Frostbite Pippin",
        title = "Glacial Commander",
        description = "Waddles in heavy arctic exo-armor, sliding across ice to bowl over enemies.",
        element = PetElement.GLACIAL,
        rarity = PetRarity.RARE,
        drawableResName = "pet_nano_sheet_08_pets_cute_02",
        riftUnlockDepth = 11,
        baseAttackPower = 76.0,
        attackIntervalSec = 1.6,
        passive = PetPassiveDef(
            name = "Ice Slide",
            description = "+25% Armor and +15% Thorns",
            armorBonusPct = 0.25,
            thornsFraction = 0.15,
        ),
        activeSkill = PetSkillDef(
            id = "belly_slide",
            displayName = "Avalanche Slide",
            description = "Slides dealing 340% Glacial damage and freezing for 1.5s",
            cooldownSec = 8.0,
            damageMultiplier = 3.4,
        ),
        supportMove = PetSupportMove(
            displayName = "Ice Fort",
            description = "Grants 30% Max HP ice shield",
            triggerIntervalSec = 14.0,
            barrierFraction = 0.30,
        ),
    )

    /**
     * TOXIC EPIC pet at depth 26. The passive sets armorBonusPct 0.20 and hpRegenPerSecFraction
     * 0.02; on 1000 Max HP that regen reads as 20 HP each second. damageMultiplier 4.5 is the 450%
     * hit, and the support sets only healFraction 0.35.
     */
    val NANO_PANDA = PetDefinition(
        id = PetId.NANO_PANDA,
        name = "Bao Bao",
        title = "Bamboo Brawler",
        description = "Chews enchanted bamboo shoots to deliver earth-shattering palm strikes.",
        element = PetElement.TOXIC,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_nano_sheet_08_pets_cute_03",
        riftUnlockDepth = 26,
        baseAttackPower = 94.0,
        attackIntervalSec = 1.8,
        passive = PetPassiveDef(
            name = "Bamboo Fortitude",
            description = "+30% Max HP and 2% HP/s Regen",
            armorBonusPct = 0.20,
            hpRegenPerSecFraction = 0.02,
        ),
        activeSkill = PetSkillDef(
            id = "panda_palm",
            displayName = "Iron Palm Quake",
            description = "Smashes earth for 450% damage and 2s stun",
            cooldownSec = 9.0,
            damageMultiplier = 4.5,
        ),
        supportMove = PetSupportMove(
            displayName = "Zen Feast",
            description = "Restores 35% HP instantly",
            triggerIntervalSec = 14.0,
            healFraction = 0.35,
        ),
    )

    /**
     * SOLAR EPIC pet at depth 34. The passive sets critRateBonus 0.15 and bonusAttackPowerPct
     * 0.25. damageMultiplier 4.2 is the 420% hit on an 8-second cooldown, and the support sets
     * only attackBuffPct 0.25, on a 14-second trigger.
     */
    val NANO_DRAGON = PetDefinition(
        id = PetId.NANO_DRAGON,
        name = "Ignis Hatchling",
        title = "Baby Fire Drake",
        description = "Small, feisty dragon that sneezes volcanic embers and breathes miniature firestorms.",
        element = PetElement.SOLAR,
        rarity = PetRarity.EPIC,
        drawableResName = "pet_nano_sheet_08_pets_cute_04",
        riftUnlockDepth = 34,
        baseAttackPower = 100.0,
        attackIntervalSec = 1.4,
        passive = PetPassiveDef(
            name = "Dragon Blood",
            description = "+25% Attack Power and +15% Crit Rate",
            critRateBonus = 0.15,
            bonusAttackPowerPct = 0.25,
        ),
        activeSkill = PetSkillDef(
            id = "flame_sneeze",
            displayName = "Volcanic Sneeze",
            description = "Blasts fire cone for 420% damage",
            cooldownSec = 8.0,
            damageMultiplier = 4.2,
        ),
        supportMove = PetSupportMove(
            displayName = "Dragon Roar",
            description = "+25% Party Attack Power for 7s",
            triggerIntervalSec = 14.0,
            attackBuffPct = 0.25,
        ),
    )

    /**
     * MECHA LEGENDARY at depth 70. Its armorBonusPct 0.60 and thornsFraction 0.35 are both the
     * highest values of those fields in the catalog. Its barrierFraction 0.50 ties
     * LEGENDARY_ASTRAL_ARCHON for the largest barrier. damageMultiplier 5.4 is the 540% hit.
     */
    val LEGENDARY_AEGIS_BEAST = PetDefinition(
        id = PetId.LEGENDARY_AEGIS_BEAST,
        name = "Aegis Behemoth",
        title = "Supreme Iron Guardian",
        description = "Massive armored titan that intercepts all lethal blows aimed at the master.",
        element = PetElement.MECHA,
        rarity = PetRarity.LEGENDARY,
        drawableResName = "pet_companion_01",
        riftUnlockDepth = 70,
        baseAttackPower = 130.0,
        attackIntervalSec = 2.0,
        passive = PetPassiveDef(
            name = "Unbreakable Bulwark",
            description = "+60% Armor and 35% Thorns",
            armorBonusPct = 0.60,
            thornsFraction = 0.35,
        ),
        activeSkill = PetSkillDef(
            id = "behemoth_slam",
            displayName = "Cataclysmic Stomp",
            description = "Shatters ground for 540% damage",
            cooldownSec = 10.0,
            damageMultiplier = 5.4,
        ),
        supportMove = PetSupportMove(
            displayName = "Fortress Protocol",
            description = "Absorbs 50% Max HP in damage",
            triggerIntervalSec = 16.0,
            barrierFraction = 0.50,
        ),
    )

    /**
     * SOLAR LEGENDARY at depth 80. The passive sets hpRegenPerSecFraction 0.03, which is 30 HP
     * each second on 1000 Max HP, together with bonusAttackPowerPct 0.30. The support sets both
     * healFraction 0.45 and attackBuffPct 0.35. damageMultiplier 5.8 is the 580% hit.
     */
    val LEGENDARY_PHOENIX_LORD = PetDefinition(
        id = PetId.LEGENDARY_PHOENIX_LORD,
        name = "Phoenix Sovereign",
        title = "Immortal Flame Empress",
        description = "Reborn from cosmic ash, showering incandescent solar radiance across the rift.",
        element = PetElement.SOLAR,
        rarity = PetRarity.LEGENDARY,
        drawableResName = "pet_companion_06",
        riftUnlockDepth = 80,
        baseAttackPower = 135.0,
        attackIntervalSec = 1.5,
        passive = PetPassiveDef(
            name = "Everlasting Flame",
            description = "+30% Attack Power and 3% HP/s Regen",
            hpRegenPerSecFraction = 0.03,
            bonusAttackPowerPct = 0.30,
        ),
        activeSkill = PetSkillDef(
            id = "solar_reign",
            displayName = "Supernova Inferno",
            description = "Ignites entire screen for 580% Solar devastation",
            cooldownSec = 9.5,
            damageMultiplier = 5.8,
        ),
        supportMove = PetSupportMove(
            displayName = "Rebirth Blessing",
            description = "Restores 45% HP and buffs damage by 35%",
            triggerIntervalSec = 16.0,
            healFraction = 0.45,
            attackBuffPct = 0.35,
        ),
    )

    /**
     * VOID LEGENDARY at depth 90. Its lifestealFraction 0.20 is the highest lifesteal in the
     * catalog, and the passive pairs it with bonusAttackPowerPct 0.35. damageMultiplier 6.2 is the
     * 620% hit, and the support sets only barrierFraction 0.45.
     */
    val LEGENDARY_VOID_REAPER = PetDefinition(
        id = PetId.LEGENDARY_VOID_REAPER,
        name = "Void Harvester",
        title = "Singularity Executioner",
        description = "Wields dark matter scythes to execute weakened entities across the multiverse.",
        element = PetElement.VOID,
        rarity = PetRarity.LEGENDARY,
        drawableResName = "pet_companion_08",
        riftUnlockDepth = 90,
        baseAttackPower = 145.0,
        attackIntervalSec = 1.3,
        passive = PetPassiveDef(
            name = "Soul Harvest",
            description = "+35% Attack Power and +20% Lifesteal",
            lifestealFraction = 0.20,
            bonusAttackPowerPct = 0.35,
        ),
        activeSkill = PetSkillDef(
            id = "abyssal_scythe",
            displayName = "Guillotine of Void",
            description = "Cleaves for 620% Dark damage, executes under 30% HP",
            cooldownSec = 9.0,
            damageMultiplier = 6.2,
        ),
        supportMove = PetSupportMove(
            displayName = "Nether Shroud",
            description = "Grants 45% barrier and +30% Crit Rate",
            triggerIntervalSec = 16.0,
            barrierFraction = 0.45,
        ),
    )

    /**
     * CHRONO LEGENDARY at depth 100. attackSpeedMultiplier 1.50 is the largest multiplier in the
     * catalog, standing for +50% in the 1.xx form, and the passive also sets critRateBonus 0.20.
     * attackIntervalSec 1.1 ties FAMILIAR_ASTRAL_BUNNY. The support sets only attackBuffPct 0.40.
     */
    val LEGENDARY_CHRONO_TITAN = PetDefinition(
        id = PetId.LEGENDARY_CHRONO_TITAN,
        name = "Chronos Archon",
        title = "Master of the Timeline",
        description = "Bends the fabric of space-time, allowing the hero to attack at lightning speeds.",
        element = PetElement.CHRONO,
        rarity = PetRarity.LEGENDARY,
        drawableResName = "pet_companion_10",
        riftUnlockDepth = 100,
        baseAttackPower = 140.0,
        attackIntervalSec = 1.1,
        passive = PetPassiveDef(
            name = "Timeline Mastery",
            description = "+50% Hero Attack Speed and +25% Cooldown Reduction",
            critRateBonus = 0.20,
            attackSpeedMultiplier = 1.50,
        ),
        activeSkill = PetSkillDef(
            id = "time_rend",
            displayName = "Temporal Fracture",
            description = "Freezes target and strikes for 600% Chrono damage",
            cooldownSec = 10.0,
            damageMultiplier = 6.0,
        ),
        supportMove = PetSupportMove(
            displayName = "Time Acceleration",
            description = "+50% Attack Speed and Haste for 7s",
            triggerIntervalSec = 16.0,
            attackBuffPct = 0.40,
        ),
    )

    /**
     * Deepest unlock in the catalog at 120. Its support is the only one that sets healFraction,
     * barrierFraction and attackBuffPct together: 0.50 each, or 50%.
     */
    val LEGENDARY_ASTRAL_ARCHON = PetDefinition(
        id = PetId.LEGENDARY_ASTRAL_ARCHON,
        name = "Astral Primordial",
        title = "Creator of Constellations",
        description = "The ultimate entity of the Infinite Rift. Binds galaxies and unleashes reality-shattering cosmic magic.",
        element = PetElement.COSMIC,
        rarity = PetRarity.MYTHIC,
        drawableResName = "pet_companion_15",
        riftUnlockDepth = 120,
        baseAttackPower = 165.0,
        attackIntervalSec = 1.2,
        passive = PetPassiveDef(
            name = "Omnipotent Spark",
            description = "+40% All Stats: Attack Power, Crit Rate, Armor, and Lifesteal",
            critRateBonus = 0.25,
            lifestealFraction = 0.15,
            armorBonusPct = 0.40,
            bonusAttackPowerPct = 0.40,
        ),
        activeSkill = PetSkillDef(
            id = "cosmic_genesis",
            displayName = "Genesis Supernova",
            description = "Summons exploding constellations for 750% damage",
            cooldownSec = 10.0,
            damageMultiplier = 7.5,
        ),
        supportMove = PetSupportMove(
            displayName = "Universal Transcendence",
            description = "Restores 50% HP, grants 50% barrier, and buffs ATK by 50%",
            triggerIntervalSec = 18.0,
            healFraction = 0.50,
            barrierFraction = 0.50,
            attackBuffPct = 0.50,
        ),
    )

    /**
     * The single source that BY_ID, getStarterPets and getGuardianForFloor read. A pet val left
     * out of this list is invisible to all three, so getById would return CYBER_PUP in its place.
     * The list must stay below every pet val, or it would capture values not yet initialized. Its
     * order is not depth order at the start: 0, 5, 10, 15, 20, 25, 8, 12, then ascending from 6 to
     * 120. All 31 depths are distinct.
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
     * Built once from ALL_PETS with associateBy. If two entries shared a PetId, the later one
     * would win here, while getGuardianForFloor, which scans the list, could still return the
     * earlier. It must stay below ALL_PETS; declared above it, the list would still be null during
     * initialization and associateBy would throw a NullPointerException.
     */
    private val BY_ID: Map<PetId, PetDefinition> = ALL_PETS.associateBy { it.id }

    /**
     * Looks the id up in BY_ID and never returns null. For example, getById(PetId.VOID_STALKER)
     * returns VOID_STALKER. Any PetId with no entry in ALL_PETS returns CYBER_PUP instead, so a
     * caller cannot tell a missing pet from a real CyberPup request; getByIdOrNull makes that
     * difference visible.
     */
    fun getById(id: PetId): PetDefinition = BY_ID[id] ?: CYBER_PUP

    /**
     * A null id short-circuits through the safe call and returns null, and so does an id with no
     * entry in BY_ID. Because an overload takes String?, a bare null literal argument is ambiguous
     * to the compiler and needs a typed value or a cast.
     */
    fun getByIdOrNull(id: PetId?): PetDefinition? = id?.let { BY_ID[it] }

    /**
     * Matches text against PetId constant names, not against display names. For example,
     * "void_stalker" finds VOID_STALKER, but "CyberPup" becomes "CYBERPUP", which matches no
     * constant, and returns null.
     */
    fun getByIdOrNull(idString: String?): PetDefinition? {
        // Handled before any string work, so a null input never reaches uppercase or valueOf.
        if (idString == null) {
            // The same result as an unknown name, so callers see one null case for both.
            return null
        }
        // Unknown names resolve to null instead of throwing.
        val foundEnum = try {
            PetId.valueOf(idString.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            // Enum.valueOf throws IllegalArgumentException when no constant has that name.
            // Catching Exception turns that, and any other exception from the lookup, into null.
            null
        }
        // A valid enum name whose PetId has no entry in ALL_PETS still gives null here, unlike
        // getById, which would fall back to CYBER_PUP.
        return foundEnum?.let { BY_ID[it] }
    }

    /**
     * Filters ALL_PETS on every call and returns a new list in list order. Only CYBER_PUP sets
     * isStarterUnlocked to true, so with the current data this returns just CyberPup, as long as
     * the constructor default stays false. If no entry had the flag, the result would be an empty
     * list rather than null.
     */
    fun getStarterPets(): List<PetDefinition> = ALL_PETS.filter { it.isStarterUnlocked }

    // The first non-starter pet whose rift unlock depth is exactly this floor.
    fun getGuardianForFloor(depth: Int): PetDefinition? =
        ALL_PETS.firstOrNull { !it.isStarterUnlocked && it.riftUnlockDepth == depth }
}
