/*
 * Builds equipment names in the form "prefix noun suffix". The item's rarity picks one prefix list
 * and one suffix list, and a supplied Random picks an entry from each. The noun comes from keyword
 * matching on a weapon sprite name, or else from the equipment slot. randomEquipmentName hands
 * weapons to randomWeaponName, so every name goes through the same rarity lookup. The only shared
 * state is the object's fixed word lists, no call order is required, and passing a seeded Random
 * makes the names repeatable.
 */
package com.ixralix.core.domain.loot

import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity
import kotlin.random.Random

/**
 * Generates dynamic equipment names from a prefix, a main noun and a suffix,
 * with prefixes and suffixes tiered by [Rarity].
 */
object ItemNameRandomizer {

    // Brutal, violent, grimy prefixes for common and uncommon items
    val BASIC_PREFIXES = listOf(
        "Rusty", "Crude", "Iron", "Steel", "Battered", "Alloy", "Scrap", "Bandit", "Nomad", "Rebel",
        "Trench", "Hedge", "Street", "Brawler", "Flint", "Cobalt", "Hardened", "Outlaw", "Stalker", "Brutal",
        "Heavy", "Jagged", "Tempered", "Forged", "Rumble", "Reinforced", "Spiked", "Rough", "Wasteland",
        "Grizzled", "Honed", "Scavenger", "Mercenary", "Marauder", "Raider", "Serrated", "Barbed", "Stout",
        "Cinder", "Dusk", "Grim", "Ash", "Blunt", "Sharp", "Notched", "Chipped", "Ironclad", "Plated", "Rugged", "Savage"
    )

    /**
     * prefixesForRarity returns this list for both RARE and EPIC items, so those two tiers draw
     * from the same pool.
     */
    val RARE_PREFIXES = listOf(
        "Crimson", "Shadow", "Venomous", "Radiant", "Storm", "Frost", "Glacial", "Obsidian", "Quicksilver", "Hyper",
        "Toxic", "Gilded", "Phantom", "Runic", "Volt", "Thunder", "Arcane", "Plasma", "Astral", "Viper",
        "Dread", "Ember", "Nether", "Blaze", "Tempest", "Venom", "Abyssal", "Blighted", "Spectral", "Ghostly",
        "Cursed", "Warped", "Overclocked", "Kinetic", "Bio-Toxic", "Molten", "Shrouded", "Searing", "Lethal",
        "Phantasmal", "Feral", "Vicious", "Ruthless", "Prismatic", "Cobalt-Edged", "Dark-Steel", "Thunderforged",
        "Frost-Bitten", "Magma", "Acidic"
    )

    /**
     * Used only for LEGENDARY items.
     */
    val LEGENDARY_PREFIXES = listOf(
        "Singularity", "Apex", "Primordial", "Godslayer", "Supernova", "Doomforged", "Starfall", "Void-Etched",
        "Netherbane", "Solaris", "Dark-Matter", "Oblivion", "Cataclysmic", "Chrono-Warped", "Archon", "Titan-Bane",
        "Vortex", "Nebula", "Hellfire", "Soulreaper", "Starlight", "Celestial", "Cosmic", "Eclipse", "Infernal",
        "Infinity", "Eternal", "Genesis", "Cataclysm", "Transcendence", "Omega", "Alpha", "Zenith", "Apocalyptic",
        "Mythic", "Astral-Sovereign", "Time-Bender", "World-Ender", "Voidwalker", "Chaos-Infused", "Dread-King"
    )

    /**
     * Used only for PRISMATIC items; each entry is two words, so names in this tier come out one
     * word longer than with single-word prefixes.
     */
    val ULTIMATE_PREFIXES = listOf(
        "Cosmic Solaris", "Astral Sovereign", "Infinity Zenith", "Supernova Archon", "Singularity Prime",
        "Celestial Radiant", "Primordial Voidwalker", "Nebula Godslayer", "Grand Archon", "Infernal Supernova",
        "Ancient Dragon-Tooth", "Eternal Oblivion"
    )

    // Brutal, dirty suffixes for common and uncommon items
    val BASIC_SUFFIXES = listOf(
        "of the Wastes", "of Ruin", "of the Scavenger", "of Grit", "of Iron", "of Bloodshed", "of the Outlaw", "of the Street",
        "of the Trench", "of the Bandit", "of the Brawler", "of Dust", "of Rust", "of Might", "of Clashing Steel",
        "of the Wild", "of Survival", "of Havoc", "of the Nomad", "of the Frontier", "of Cinders", "of the Marauder",
        "of the Anvil", "of Strife", "of the Slums", "of Bones", "of Scrap", "of the Quarry", "of Tenacity",
        "of Spikes", "of the Forge", "of the Raider", "of Fangs", "of Vigor", "of Hardship", "of the Pavement",
        "of Ash", "of the Underdog", "of the Rogue", "of the Alley", "of Iron Will", "of the Trenches", "of the Reclaimed",
        "of the Scrapyard", "of Brutality", "of the Drifter", "of Rebellion", "of the Pack", "of Shrapnel", "of the Junkyard",
        "of Raw Force", "of the Badlands", "of Grime", "of the Wastelander"
    )

    /**
     * suffixesForRarity returns this list for both RARE and EPIC, matching how the prefix lists
     * are shared.
     */
    val RARE_SUFFIXES = listOf(
        "of the Storm", "of Torment", "of the Eclipse", "of Blight", "of Thunder", "of the Abyss", "of Frostfire",
        "of Vengeance", "of Destruction", "of Shadows", "of Lightning", "of Terror", "of the Scourge", "of Nightfall",
        "of Starlight", "of the Phoenix", "of the Dragon", "of the Tempest", "of Whispers", "of Fury", "of the Deep",
        "of the Horizon", "of the Rift", "of Shattered Stars", "of Endless Night", "of the Voidwalker", "of Calamity",
        "of Eternal Frost", "of Molten Fire", "of the Apex Predator", "of Stellar Winds", "of the Blood Moon",
        "of Arcane Might", "of Dark Whispers", "of the Maelstrom", "of Venom", "of the Phantom", "of Astral Gates",
        "of Cursed Flames", "of the Nether", "of Glacial Spikes", "of Overdrive", "of the Specter", "of Wild Thunder",
        "of Bio-Hazard", "of Obsidian Shards", "of the Blackened Sky", "of Runic Power", "of the High Seas",
        "of Toxic Vapors", "of Solar Flares"
    )

    /**
     * Used only for LEGENDARY items.
     */
    val LEGENDARY_SUFFIXES = listOf(
        "of Oblivion", "of Eternity", "of Devastation", "of the Cosmos", "of Annihilation", "of Supremacy", "of Titans",
        "of Chaos", "of the Fallen", "of Carnage", "of Despair", "of Judgment", "of Extinction", "of the Ancients",
        "of the Overlord", "of Dominance", "of the Astral Plane", "of the Black Sun", "of the Infinite", "of the Underworld",
        "of Divine Retribution", "of Endless Ruin", "of the Supernova", "of Cosmic Dust", "of the Singularity",
        "of Timeless Echoes", "of Unbound Space", "of Dimensional Rifts", "of Mortal Peril", "of the Void Emperor",
        "of Starlight Sovereign", "of the Dark Horizon", "of Absolute Zero", "of the Infernal Forge", "of Nether Lords",
        "of Eternal Genesis", "of Cosmic Rebirth", "of the Dread Realm", "of Shattered Galaxies", "of Solar Flare",
        "of Stellar Collapse", "of Primordial Might", "of Divine Wrath", "of Galactic Fury", "of the Void Nexus",
        "of Astral Sovereignty", "of the Event Horizon", "of Infinite Light", "of Void Dominion", "of Cataclysmic Fire"
    )

    /**
     * Used only for PRISMATIC items, paired with ULTIMATE_PREFIXES.
     */
    val ULTIMATE_SUFFIXES = listOf(
        "of Astral Ascendance", "of the Infinite Void", "of Cosmic Omnipotence", "of the Eternal Eclipse",
        "of Solar Transcendence", "of Sovereign Divinity", "of the Starlight Throne", "of Primordial Genesis",
        "of Godly Ascendance", "of the Ancient Dragon", "of the Supernova Core", "of Endless Cosmos"
    )

    /**
     * The when is used as an expression and has no else branch, so a new Rarity value will not
     * compile until it is given a prefix list here.
     */
    fun prefixesForRarity(rarity: Rarity): List<String> {
        return when (rarity) {
            Rarity.COMMON, Rarity.UNCOMMON -> BASIC_PREFIXES
            Rarity.RARE, Rarity.EPIC -> RARE_PREFIXES
            Rarity.LEGENDARY -> LEGENDARY_PREFIXES
            Rarity.PRISMATIC -> ULTIMATE_PREFIXES
        }
    }

    /**
     * This follows the same tier grouping as prefixesForRarity, so a prefix and suffix always come
     * from the same tier; a new Rarity value must be mapped here too.
     */
    fun suffixesForRarity(rarity: Rarity): List<String> {
        return when (rarity) {
            Rarity.COMMON, Rarity.UNCOMMON -> BASIC_SUFFIXES
            Rarity.RARE, Rarity.EPIC -> RARE_SUFFIXES
            Rarity.LEGENDARY -> LEGENDARY_SUFFIXES
            Rarity.PRISMATIC -> ULTIMATE_SUFFIXES
        }
    }

    /**
     * Matching is by substring on the lowercased name, and the first outer group that matches
     * wins, so the order of the groups decides ties. For example, "plasma_sword" fails the hammer,
     * dagger and axe groups, hits "plasma" in the energy group, matches no inner keyword, and
     * returns "Plasma Edge" rather than a sword noun. A name that matches no group returns
     * "Blade".
     */
    fun mainNounForWeaponSprite(spriteName: String): String {
        val lower = spriteName.lowercase()

        // Hammers & Blunt
        return if (listOf("heavy", "hammer", "sledge", "pounder", "maul", "crusher").any { lower.contains(it) }) {
            // "warhammer" already contains "hammer", so it passes the outer check. "pulverizer" is
            // not in the outer list, so it is only reached when the name also has a keyword such
            // as "heavy". A name like "heavy_sword" lands here and becomes "Pounder".
            when {
                lower.contains("warhammer") -> "Warhammer"
                lower.contains("maul") -> "Maul"
                lower.contains("sledge") -> "Sledge"
                lower.contains("crusher") -> "Crusher"
                lower.contains("pulverizer") -> "Pulverizer"
                else -> "Pounder"
            }
        }
        // Daggers & Knives
        else if (listOf("dagger", "tanto", "bodkin", "kris", "shiv", "needle", "stiletto", "fang", "dirk", "carver").any { lower.contains(it) }) {
            // The inner checks run in order, and the else covers names whose only match is
            // "dagger" itself.
            when {
                lower.contains("stiletto") -> "Stiletto"
                lower.contains("kris") -> "Kris"
                lower.contains("shiv") -> "Shiv"
                lower.contains("needle") -> "Needle"
                lower.contains("tanto") -> "Tanto"
                lower.contains("bodkin") -> "Bodkin"
                lower.contains("fang") -> "Fang"
                lower.contains("dirk") -> "Dirk"
                lower.contains("carver") -> "Carver"
                else -> "Dagger"
            }
        }
        // Axes & Choppers
        else if (listOf("axe", "cleaver", "hatchet", "chopper", "splitter", "reaper").any { lower.contains(it) }) {
            // "battleaxe" and "waraxe" both contain "axe", so they pass the outer check. A plain
            // "axe" sprite falls to the else and is also named "Battleaxe".
            when {
                lower.contains("battleaxe") -> "Battleaxe"
                lower.contains("waraxe") -> "Waraxe"
                lower.contains("hatchet") -> "Hatchet"
                lower.contains("cleaver") -> "Cleaver"
                lower.contains("chopper") -> "Chopper"
                lower.contains("splitter") -> "Splitter"
                lower.contains("reaper") -> "Reaper"
                else -> "Battleaxe"
            }
        }
        // Energy Blades & Plasma
        else if (listOf("energy", "laser", "plasma", "photon", "flux", "arc").any { lower.contains(it) }) {
            // Inside this group the noun is chosen by blade-shape words, not by the energy word.
            // For example, "laser_sword" matches none of them and becomes "Plasma Edge". Because
            // this group comes before the sword groups, energy sabers never reach the plain
            // "Saber" branch.
            when {
                lower.contains("saber") -> "Photon Saber"
                lower.contains("edge") -> "Plasma Edge"
                lower.contains("slicer") -> "Laser Slicer"
                lower.contains("cutter") -> "Flux Cutter"
                lower.contains("pike") -> "Volt Pike"
                lower.contains("blade") -> "Arc Blade"
                else -> "Plasma Edge"
            }
        }
        // Chainsaws, Saws & Heavy Rippers
        else if (listOf("chainsaw", "saw", "ripper", "grinder").any { lower.contains(it) }) {
            // "chainsaw" contains "saw" and becomes "Scrap-Saw". The "cleaver" branch only applies
            // when the name also has a saw-type keyword, because a cleaver alone is caught earlier
            // by the axe group.
            when {
                lower.contains("buzzsaw") -> "Buzzsaw"
                lower.contains("ripper") -> "Ripper"
                lower.contains("cleaver") -> "Chain-Cleaver"
                lower.contains("saw") -> "Scrap-Saw"
                lower.contains("grinder") -> "Gore-Grinder"
                else -> "Scrap-Saw"
            }
        }
        // Massive Slabs & Great Swords
        else if (listOf("greatsword", "colossus", "zweihander", "claymore", "grandblade", "executioner").any { lower.contains(it) }) {
            // This group has to come before the general sword group, because "greatsword" contains
            // "sword" and would otherwise become "Longsword".
            when {
                lower.contains("zweihander") -> "Zweihander"
                lower.contains("claymore") -> "Claymore"
                lower.contains("grandblade") -> "Grandblade"
                lower.contains("colossus") -> "Colossus"
                lower.contains("executioner") -> "Executioner"
                else -> "Greatsword"
            }
        }
        // Swords
        else if (listOf("broadsword", "bastard", "scythe", "shatter").any { lower.contains(it) }) {
            // Like the great swords, these are checked before the general sword list. For example,
            // "bastard_sword" becomes "Bastard Sword", not "Longsword".
            when {
                lower.contains("bastard") -> "Bastard Sword"
                lower.contains("scythe") -> "War-Scythe"
                lower.contains("shatter") -> "Shatter-Blade"
                else -> "Broadsword"
            }
        }
        else if (listOf("sword", "katana", "saber", "scimitar", "rapier", "gladius", "blade", "cutlass", "falchion").any { lower.contains(it) }) {
            // Names that only contain "sword" or "blade" fall through to "Longsword".
            when {
                lower.contains("katana") -> "Katana"
                lower.contains("scimitar") -> "Scimitar"
                lower.contains("rapier") -> "Rapier"
                lower.contains("gladius") -> "Gladius"
                lower.contains("cutlass") -> "Cutlass"
                lower.contains("falchion") -> "Falchion"
                lower.contains("saber") -> "Saber"
                else -> "Longsword"
            }
        }
        // Spears & Polearms
        else if (lower.contains("spear") || lower.contains("halberd")) {
            // Any spear without "halberd" in its name gets the fixed noun "Brass Spear".
            when {
                lower.contains("halberd") -> "Halberd"
                else -> "Brass Spear"
            }
        }
        // Maces & Flails
        else if (lower.contains("mace") || lower.contains("flail") || lower.contains("morningstar")) {
            // "morningstar" is checked first, then "flail", and a plain "mace" gets the default.
            when {
                lower.contains("morningstar") -> "Morningstar"
                lower.contains("flail") -> "Flail"
                else -> "Mace"
            }
        } else {
            "Blade"
        }
    }

    /**
     * Generates a weapon name whose main noun is derived from the sprite name,
     * or "Weapon" when no sprite name is given.
     */
    fun randomWeaponName(
        spriteName: String? = null,
        rarity: Rarity = Rarity.COMMON,
        random: Random = Random
    ): String {
        // The prefix is drawn before the suffix. With a seeded Random this order fixes which
        // entries are chosen, so swapping the two draws would change the names produced for the
        // same seed.
        val prefixes = prefixesForRarity(rarity)
        val suffixes = suffixesForRarity(rarity)
        // nextInt(size) returns a value from 0 to size minus 1, which is always a valid index into
        // the lists above.
        val prefix = prefixes[random.nextInt(prefixes.size)]
        val suffix = suffixes[random.nextInt(suffixes.size)]
        // A null sprite gives "Weapon", while a sprite that matches no keyword gives "Blade" from
        // mainNounForWeaponSprite. For example, "iron_katana" at LEGENDARY could yield "Apex
        // Katana of Chaos".
        val main = spriteName?.let { mainNounForWeaponSprite(it) } ?: "Weapon"
        return "$prefix $main $suffix"
    }

    /**
     * Generates an armor/accessory name.
     */
    fun randomEquipmentName(
        slot: EquipmentSlot,
        spriteName: String? = null,
        rarity: Rarity = Rarity.COMMON,
        random: Random = Random
    ): String {
        // Weapons take the sprite-based noun path, and the same Random is passed on so the
        // sequence of draws stays consistent for one generator.
        if (slot == EquipmentSlot.WEAPON) {
            return randomWeaponName(spriteName, rarity, random)
        }

        // The draws happen in the same prefix-then-suffix order as in randomWeaponName.
        val prefixes = prefixesForRarity(rarity)
        val suffixes = suffixesForRarity(rarity)
        val prefix = prefixes[random.nextInt(prefixes.size)]
        val suffix = suffixes[random.nextInt(suffixes.size)]

        // This when is an expression, so it must cover every slot, including WEAPON.
        val slotNoun = when (slot) {
            EquipmentSlot.BODY_ARMOR -> "Armor"
            EquipmentSlot.OFFHAND -> "Shield"
            EquipmentSlot.BOOTS -> "Boots"
            EquipmentSlot.RING -> "Ring"
            EquipmentSlot.TRINKET -> "Relic"
            EquipmentSlot.WEAPON -> "Weapon"
        }

        // For example, BOOTS at COMMON could yield "Rusty Boots of Dust".
        return "$prefix $slotNoun $suffix"
    }
}
