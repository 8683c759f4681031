/*
 * Holds fixed pools of item-art entries for loot generation, one pool per equipment slot, with
 * weapons split further into four tiers. Each entry is built from two strings: an art identifier
 * whose prefix matches its pool (wpn_b_, wpn_r_, wpn_l_, wpn_u_ for the weapon tiers, then arm_,
 * boot_, ring_, shd_ and tri_) and a display name. Callers ask forSlotAndRarity for a pool. It
 * sends weapons through weaponsForRarity, which merges neighbouring tiers, and sends every other
 * slot to forSlot, which ignores rarity. All pools are built once, when the object is first used,
 * and the same list instances are handed to every caller.
 */
package com.ixralix.core.domain.loot

import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity

/**
 * Catalog of the built-in item-art entries, grouped by equipment slot and, for weapons,
 * by rarity tier.
 */
object ItemArtCatalog {

    /**
     * Lowest weapon tier, and the only weapon pool that COMMON and UNCOMMON can draw from. RARE
     * also reaches it, merged with RARE_WEAPONS. Because this property sits above WEAPONS, it is
     * already set when WEAPONS is built. Kotlin runs object property initializers in the order
     * they are written, so moving a tier list below WEAPONS would leave it null while the
     * concatenation runs. The entries are grouped by the middle part of their identifiers, and
     * that grouping does not affect any lookup here.
     */
    val BASIC_WEAPONS = listOf(
        ArtEntry("wpn_b_cycle01_weapon_heavy_04", "Honed Warhammer of the Scavenger"), ArtEntry("wpn_b_cycle01_weapon_heavy_05", "Raider Warhammer of Clashing Steel"),
        ArtEntry("wpn_b_cycle01_weapon_heavy_09", "Ash Warhammer of the Trenches"), ArtEntry("wpn_b_cycle01_weapon_heavy_12", "Cinder Warhammer of the Nomad"),
        ArtEntry("wpn_b_cycle01_weapon_heavy_15", "Notched Warhammer of Iron Will"), ArtEntry("wpn_b_cycle01_weapon_heavy_17", "Savage Warhammer of Grit"),
        ArtEntry("wpn_b_cycle01_weapon_heavy_20", "Ironclad Warhammer of Hardship"), ArtEntry("wpn_b_cycle01_weapon_heavy_22", "Crude Warhammer of the Badlands"),
        ArtEntry("wpn_b_cycle01_weapon_heavy_23", "Alloy Warhammer of the Bandit"), ArtEntry("wpn_b_cycle01_weapon_heavy_24", "Rebel Warhammer of the Marauder"),
        ArtEntry("wpn_b_cycle01_weapon_heavy_25", "Brawler Warhammer of Vigor"),
        ArtEntry("wpn_b_cycle02_weapon_swords_01", "Notched Longsword of Fangs"), ArtEntry("wpn_b_cycle02_weapon_swords_02", "Rugged Longsword of Brutality"),
        ArtEntry("wpn_b_cycle02_weapon_swords_03", "Iron Longsword of the Scavenger"), ArtEntry("wpn_b_cycle02_weapon_swords_04", "Scrap Longsword of Clashing Steel"),
        ArtEntry("wpn_b_cycle02_weapon_swords_05", "Trench Longsword of Scrap"), ArtEntry("wpn_b_cycle02_weapon_swords_06", "Flint Longsword of the Rogue"),
        ArtEntry("wpn_b_cycle02_weapon_swords_07", "Stalker Longsword of Raw Force"), ArtEntry("wpn_b_cycle02_weapon_swords_08", "Tempered Longsword of the Trench"),
        ArtEntry("wpn_b_cycle02_weapon_swords_11", "Brutal Longsword of the Alley"), ArtEntry("wpn_b_cycle02_weapon_swords_12", "Forged Longsword of the Badlands"),
        ArtEntry("wpn_b_cycle02_weapon_swords_13", "Rough Longsword of the Bandit"), ArtEntry("wpn_b_cycle02_weapon_swords_14", "Scavenger Longsword of the Marauder"),
        ArtEntry("wpn_b_cycle02_weapon_swords_15", "Serrated Longsword of Vigor"), ArtEntry("wpn_b_cycle02_weapon_swords_16", "Dusk Longsword of the Drifter"),
        ArtEntry("wpn_b_cycle02_weapon_swords_17", "Sharp Longsword of Grit"), ArtEntry("wpn_b_cycle02_weapon_swords_20", "Grim Longsword of Hardship"),
        ArtEntry("wpn_b_cycle02_weapon_swords_21", "Notched Longsword of Rebellion"),
        ArtEntry("wpn_b_cycle03_weapon_axes_02", "Scrap Battleaxe of Ash"), ArtEntry("wpn_b_cycle03_weapon_axes_03", "Trench Battleaxe of Shrapnel"),
        ArtEntry("wpn_b_cycle03_weapon_axes_07", "Outlaw Battleaxe of the Marauder"), ArtEntry("wpn_b_cycle03_weapon_axes_10", "Flint Battleaxe of Grime"),
        ArtEntry("wpn_b_cycle03_weapon_axes_11", "Stalker Battleaxe of the Brawler"), ArtEntry("wpn_b_cycle03_weapon_axes_18", "Wasteland Battleaxe of Grime"),
        ArtEntry("wpn_b_cycle03_weapon_axes_20", "Rumble Battleaxe of the Slums"), ArtEntry("wpn_b_cycle03_weapon_axes_22", "Grizzled Battleaxe of the Trenches"),
        ArtEntry("wpn_b_cycle04_weapon_daggers_01", "Honed Dagger of Scrap"), ArtEntry("wpn_b_cycle04_weapon_daggers_10", "Marauder Dagger of Vigor"),
        ArtEntry("wpn_b_cycle04_weapon_daggers_11", "Stout Dagger of the Drifter"), ArtEntry("wpn_b_cycle04_weapon_daggers_15", "Notched Dagger of the Nomad"),
        ArtEntry("wpn_b_cycle04_weapon_daggers_18", "Rusty Dagger of Iron Will"), ArtEntry("wpn_b_cycle04_weapon_daggers_21", "Plated Dagger of Havoc"),
        ArtEntry("wpn_b_cycle04_weapon_daggers_22", "Crude Dagger of Spikes"), ArtEntry("wpn_b_cycle04_weapon_daggers_23", "Alloy Dagger of the Trenches"),
        ArtEntry("wpn_b_cycle06_weapon_energy_05", "Rough Plasma Edge of the Marauder"), ArtEntry("wpn_b_cycle06_weapon_energy_12", "Wasteland Plasma Edge of the Nomad"),
        ArtEntry("wpn_b_cycle06_weapon_energy_14", "Marauder Plasma Edge of the Pavement"), ArtEntry("wpn_b_cycle06_weapon_energy_15", "Stout Plasma Edge of the Pack"),
        ArtEntry("wpn_b_cycle06_weapon_energy_18", "Sharp Plasma Edge of the Wild"), ArtEntry("wpn_b_cycle06_weapon_energy_20", "Dusk Plasma Edge of the Trenches"),
        ArtEntry("wpn_b_cycle06_weapon_energy_22", "Notched Plasma Edge of Iron"),
        ArtEntry("wpn_b_cycle07_weapon_axes_02", "Grizzled Battleaxe of Ruin"), ArtEntry("wpn_b_cycle07_weapon_axes_03", "Marauder Battleaxe of Might"),
        ArtEntry("wpn_b_cycle07_weapon_axes_04", "Stout Battleaxe of Bones"), ArtEntry("wpn_b_cycle07_weapon_axes_06", "Blunt Battleaxe of the Reclaimed"),
        ArtEntry("wpn_b_cycle07_weapon_axes_07", "Ironclad Battleaxe of the Wastes"), ArtEntry("wpn_b_cycle07_weapon_axes_09", "Crude Battleaxe of Havoc"),
        ArtEntry("wpn_b_cycle07_weapon_axes_13", "Savage Battleaxe of the Wastelander"), ArtEntry("wpn_b_cycle07_weapon_axes_14", "Steel Battleaxe of Dust"),
        ArtEntry("wpn_b_cycle07_weapon_axes_17", "Rebel Battleaxe of Vigor"), ArtEntry("wpn_b_cycle07_weapon_axes_18", "Brawler Battleaxe of the Drifter"),
        ArtEntry("wpn_b_cycle07_weapon_axes_20", "Rebel Battleaxe of Havoc"), ArtEntry("wpn_b_cycle07_weapon_axes_21", "Brawler Battleaxe of Spikes"),
        ArtEntry("wpn_b_cycle08_weapon_daggers_05", "Brutal Dagger of the Alley"), ArtEntry("wpn_b_cycle08_weapon_daggers_09", "Spiked Dagger of Rust"),
        ArtEntry("wpn_b_cycle09_weapon_greatswords_02", "Chipped Greatsword of the Quarry"), ArtEntry("wpn_b_cycle09_weapon_greatswords_19", "Scrap Greatsword of Cinders"),
        ArtEntry("wpn_b_cycle09_weapon_greatswords_23", "Battered Greatsword of the Scavenger"), ArtEntry("wpn_b_cycle10_weapon_chainsaws_09", "Rebel Scrap-Saw of Dust"),
        ArtEntry("wpn_b_cycle10_weapon_chainsaws_11", "Alloy Scrap-Saw of the Underdog"), ArtEntry("wpn_b_cycle11_weapon_broadswords_07", "Plated Broadsword of the Badlands"),
        ArtEntry("wpn_b_cycle11_weapon_broadswords_16", "Rusty Broadsword of Iron"), ArtEntry("wpn_b_cycle12_weapon_daggers_01", "Stout Dagger of Grit"),
        ArtEntry("wpn_b_cycle12_weapon_daggers_20", "Ash Dagger of the Wild"), ArtEntry("wpn_b_cycle12_weapon_daggers_25", "Savage Dagger of the Pack"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_01", "Outlaw Warhammer of the Junkyard"), ArtEntry("wpn_b_dense_heavy_dense_heavy_02", "Jagged Warhammer of the Street"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_04", "Spiked Warhammer of the Slums"), ArtEntry("wpn_b_dense_heavy_dense_heavy_05", "Honed Warhammer of Ash"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_06", "Raider Warhammer of Shrapnel"), ArtEntry("wpn_b_dense_heavy_dense_heavy_07", "Cinder Warhammer of the Outlaw"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_08", "Blunt Warhammer of the Nomad"), ArtEntry("wpn_b_dense_heavy_dense_heavy_11", "Dusk Warhammer of the Junkyard"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_12", "Sharp Warhammer of the Street"), ArtEntry("wpn_b_dense_heavy_dense_heavy_13", "Plated Warhammer of the Frontier"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_14", "Crude Warhammer of the Raider"), ArtEntry("wpn_b_dense_heavy_dense_heavy_15", "Alloy Warhammer of the Scrapyard"),
        ArtEntry("wpn_b_dense_heavy_dense_heavy_16", "Rebel Warhammer of Ruin"),
        ArtEntry("wpn_b_dense_sword_dense_sword_01", "Blunt Longsword of Raw Force"), ArtEntry("wpn_b_dense_sword_dense_sword_02", "Ironclad Longsword of the Trench"),
        ArtEntry("wpn_b_dense_sword_dense_sword_03", "Rusty Longsword of Cinders"), ArtEntry("wpn_b_dense_sword_dense_sword_05", "Alloy Longsword of the Underdog"),
        ArtEntry("wpn_b_dense_sword_dense_sword_07", "Trench Longsword of the Wastes"), ArtEntry("wpn_b_dense_sword_dense_sword_08", "Flint Longsword of Rust"),
        ArtEntry("wpn_b_dense_sword_dense_sword_09", "Stalker Longsword of the Slums"), ArtEntry("wpn_b_dense_sword_dense_sword_11", "Flint Longsword of Raw Force"),
        ArtEntry("wpn_b_dense_sword_dense_sword_12", "Stalker Longsword of the Trench"), ArtEntry("wpn_b_dense_sword_dense_sword_13", "Tempered Longsword of Cinders"),
        ArtEntry("wpn_b_dense_sword_dense_sword_14", "Spiked Longsword of Fangs"), ArtEntry("wpn_b_dense_sword_dense_sword_15", "Honed Longsword of Brutality")
    )

    /**
     * Second weapon tier. It is the widest-shared pool in the catalog: RARE, EPIC and LEGENDARY
     * all include it, and for EPIC it is the whole pool. Adding an entry here therefore changes
     * the odds for three rarities at once. Entries whose identifiers carry hq or exotic segments
     * sit at the end of the list. This matters only to a caller that picks by position, because no
     * code in this catalog searches by identifier.
     */
    val RARE_WEAPONS = listOf(
        ArtEntry("wpn_r_cycle01_weapon_heavy_02", "Cobalt-Edged Warhammer of the Specter"), ArtEntry("wpn_r_cycle01_weapon_heavy_08", "Radiant Warhammer of Molten Fire"),
        ArtEntry("wpn_r_cycle01_weapon_heavy_10", "Acidic Warhammer of the Storm"),
        ArtEntry("wpn_r_cycle02_weapon_swords_18", "Cobalt-Edged Longsword of Blight"), ArtEntry("wpn_r_cycle02_weapon_swords_19", "Magma Longsword of the Phoenix"),
        ArtEntry("wpn_r_cycle03_weapon_axes_01", "Venomous Battleaxe of Torment"), ArtEntry("wpn_r_cycle03_weapon_axes_04", "Quicksilver Battleaxe of Shattered Stars"),
        ArtEntry("wpn_r_cycle03_weapon_axes_05", "Phantom Battleaxe of Venom"), ArtEntry("wpn_r_cycle03_weapon_axes_08", "Astral Battleaxe of Frostfire"),
        ArtEntry("wpn_r_cycle03_weapon_axes_09", "Nether Battleaxe of Whispers"), ArtEntry("wpn_r_cycle03_weapon_axes_12", "Viper Battleaxe of the Blackened Sky"),
        ArtEntry("wpn_r_cycle03_weapon_axes_13", "Blaze Battleaxe of Vengeance"), ArtEntry("wpn_r_cycle03_weapon_axes_19", "Overclocked Battleaxe of Bio-Hazard"),
        ArtEntry("wpn_r_cycle03_weapon_axes_23", "Cursed Battleaxe of Calamity"), ArtEntry("wpn_r_cycle03_weapon_axes_24", "Bio-Toxic Battleaxe of Cursed Flames"),
        ArtEntry("wpn_r_cycle03_weapon_axes_25", "Lethal Battleaxe of Solar Flares"),
        ArtEntry("wpn_r_cycle04_weapon_daggers_05", "Feral Dagger of the Rift"), ArtEntry("wpn_r_cycle04_weapon_daggers_07", "Dark-Steel Dagger of the Nether"),
        ArtEntry("wpn_r_cycle04_weapon_daggers_14", "Thunderforged Dagger of the Phantom"), ArtEntry("wpn_r_cycle04_weapon_daggers_24", "Crimson Dagger of the High Seas"),
        ArtEntry("wpn_r_cycle04_weapon_daggers_25", "Storm Dagger of Shadows"),
        ArtEntry("wpn_r_cycle06_weapon_energy_01", "Dread Plasma Edge of Glacial Spikes"), ArtEntry("wpn_r_cycle06_weapon_energy_03", "Venom Plasma Edge of Frostfire"),
        ArtEntry("wpn_r_cycle06_weapon_energy_06", "Warped Plasma Edge of Molten Fire"), ArtEntry("wpn_r_cycle06_weapon_energy_08", "Shrouded Plasma Edge of Obsidian Shards"),
        ArtEntry("wpn_r_cycle06_weapon_energy_11", "Kinetic Plasma Edge of the Rift"), ArtEntry("wpn_r_cycle06_weapon_energy_13", "Lethal Plasma Edge of the Nether"),
        ArtEntry("wpn_r_cycle06_weapon_energy_16", "Cobalt-Edged Plasma Edge of Lightning"), ArtEntry("wpn_r_cycle06_weapon_energy_17", "Magma Plasma Edge of the Rift"),
        ArtEntry("wpn_r_cycle06_weapon_energy_21", "Thunderforged Plasma Edge of Thunder"), ArtEntry("wpn_r_cycle06_weapon_energy_23", "Shadow Plasma Edge of the Horizon"),
        ArtEntry("wpn_r_cycle06_weapon_energy_24", "Frost Plasma Edge of Dark Whispers"),
        ArtEntry("wpn_r_cycle07_weapon_axes_05", "Vicious Battleaxe of Calamity"), ArtEntry("wpn_r_cycle07_weapon_axes_11", "Vicious Battleaxe of Whispers"),
        ArtEntry("wpn_r_cycle07_weapon_axes_12", "Dark-Steel Battleaxe of Stellar Winds"), ArtEntry("wpn_r_cycle07_weapon_axes_15", "Shadow Battleaxe of Torment"),
        ArtEntry("wpn_r_cycle07_weapon_axes_16", "Frost Battleaxe of Nightfall"), ArtEntry("wpn_r_cycle07_weapon_axes_19", "Gilded Battleaxe of Venom"),
        ArtEntry("wpn_r_cycle07_weapon_axes_22", "Quicksilver Battleaxe of the Scourge"), ArtEntry("wpn_r_cycle07_weapon_axes_23", "Phantom Battleaxe of Endless Night"),
        ArtEntry("wpn_r_cycle08_weapon_daggers_04", "Thunder Dagger of Torment"), ArtEntry("wpn_r_cycle08_weapon_daggers_06", "Dread Dagger of Whispers"),
        ArtEntry("wpn_r_cycle08_weapon_daggers_10", "Astral Dagger of the Storm"), ArtEntry("wpn_r_cycle08_weapon_daggers_11", "Nether Dagger of the Scourge"),
        ArtEntry("wpn_r_cycle08_weapon_daggers_14", "Spectral Dagger of the Maelstrom"), ArtEntry("wpn_r_cycle08_weapon_daggers_25", "Kinetic Dagger of the Storm"),
        ArtEntry("wpn_r_cycle09_weapon_greatswords_01", "Radiant Greatsword of Runic Power"), ArtEntry("wpn_r_cycle09_weapon_greatswords_03", "Quicksilver Greatsword of Nightfall"),
        ArtEntry("wpn_r_cycle09_weapon_greatswords_04", "Phantom Greatsword of the Voidwalker"), ArtEntry("wpn_r_cycle09_weapon_greatswords_09", "Dread Greatsword of Frostfire"),
        ArtEntry("wpn_r_cycle09_weapon_greatswords_11", "Arcane Greatsword of the Apex Predator"), ArtEntry("wpn_r_cycle09_weapon_greatswords_14", "Nether Greatsword of the Storm"),
        ArtEntry("wpn_r_cycle09_weapon_greatswords_22", "Tempest Greatsword of the Eclipse"), ArtEntry("wpn_r_cycle09_weapon_greatswords_25", "Cursed Greatsword of Endless Night"),
        ArtEntry("wpn_r_cycle10_weapon_chainsaws_10", "Venom Scrap-Saw of the Dragon"), ArtEntry("wpn_r_cycle10_weapon_chainsaws_18", "Shrouded Scrap-Saw of the Scourge"),
        ArtEntry("wpn_r_cycle10_weapon_chainsaws_20", "Overclocked Scrap-Saw of Venom"), ArtEntry("wpn_r_cycle11_weapon_broadswords_15", "Blaze Broadsword of Destruction"),
        ArtEntry("wpn_r_cycle12_weapon_daggers_02", "Phantom Dagger of Overdrive"), ArtEntry("wpn_r_cycle12_weapon_daggers_11", "Thunder Dagger of the High Seas"),
        ArtEntry("wpn_r_cycle12_weapon_daggers_18", "Venom Dagger of the Nether"), ArtEntry("wpn_r_cycle12_weapon_daggers_23", "Tempest Dagger of Calamity"),
        ArtEntry("wpn_r_cycle12_weapon_daggers_24", "Spectral Dagger of Cursed Flames"),
        ArtEntry("wpn_r_hq01_scrap_cog_cleaver_saw", "Frost-Bitten Cleaver of Blight"), ArtEntry("wpn_r_hq01_spiked_wasteland_warhammer", "Radiant Warhammer of the Horizon"),
        ArtEntry("wpn_r_hq02_double_headed_executioner_axe", "Shrouded Battleaxe of the Storm"), ArtEntry("wpn_r_hq02_serrated_wasteland_katana", "Lethal Katana of the Specter"),
        ArtEntry("wpn_r_hq_melee_09_scrap_cog_cleaver", "Shadow Cleaver of the Scourge"), ArtEntry("wpn_r_hq_melee_12_syringe_scimitar", "Cobalt-Edged Scimitar of the Voidwalker"),
        ArtEntry("wpn_r_hq_melee_13_chained_candy_mace", "Runic Mace of the Storm"), ArtEntry("wpn_r_hq_melee_15_clockwork_brass_spear", "Nether Brass Spear of the High Seas"),
        ArtEntry("wpn_r_hq_melee_16_rusty_spiked_hatchet", "Kinetic Hatchet of Blight"), ArtEntry("wpn_r_w_heavy_exotic_02", "Glacial Warhammer of the Phoenix")
    )

    /**
     * Third weapon tier. It is reached only through LEGENDARY, where it follows RARE_WEAPONS, and
     * through PRISMATIC, where it comes before ULTIMATE_WEAPONS. An entry added here shows up in
     * both merged pools and in WEAPONS. The upload and hq identifiers at the end follow the same
     * wpn_l_ prefix as the rest, so a prefix check on the identifier still classifies them as this
     * tier.
     */
    val LEGENDARY_WEAPONS = listOf(
        ArtEntry("wpn_l_cycle02_weapon_swords_22", "Cosmic Longsword of Divine Retribution"), ArtEntry("wpn_l_cycle02_weapon_swords_25", "Cataclysm Longsword of Divine Wrath"),
        ArtEntry("wpn_l_cycle03_weapon_axes_14", "Astral-Sovereign Battleaxe of Solar Flare"), ArtEntry("wpn_l_cycle03_weapon_axes_16", "Dread-King Battleaxe of Titans"),
        ArtEntry("wpn_l_cycle04_weapon_daggers_02", "Oblivion Dagger of Galactic Fury"), ArtEntry("wpn_l_cycle04_weapon_daggers_08", "Starlight Dagger of Starlight Sovereign"),
        ArtEntry("wpn_l_cycle04_weapon_daggers_09", "Infernal Dagger of Divine Wrath"), ArtEntry("wpn_l_cycle04_weapon_daggers_20", "Starlight Dagger of the Overlord"),
        ArtEntry("wpn_l_cycle06_weapon_energy_02", "Infernal Plasma Edge of the Astral Plane"), ArtEntry("wpn_l_cycle06_weapon_energy_07", "Zenith Plasma Edge of Void Dominion"),
        ArtEntry("wpn_l_cycle06_weapon_energy_19", "Voidwalker Plasma Edge of Divine Retribution"), ArtEntry("wpn_l_cycle07_weapon_axes_10", "Celestial Battleaxe of Devastation"),
        ArtEntry("wpn_l_cycle08_weapon_daggers_02", "Chaos-Infused Dagger of the Underworld"), ArtEntry("wpn_l_cycle08_weapon_daggers_12", "Primordial Dagger of the Dark Horizon"),
        ArtEntry("wpn_l_cycle08_weapon_daggers_17", "Dark-Matter Dagger of the Ancients"), ArtEntry("wpn_l_cycle08_weapon_daggers_18", "Archon Dagger of Timeless Echoes"),
        ArtEntry("wpn_l_cycle08_weapon_daggers_19", "Hellfire Dagger of the Dread Realm"), ArtEntry("wpn_l_cycle08_weapon_daggers_21", "Archon Dagger of Carnage"),
        ArtEntry("wpn_l_cycle08_weapon_daggers_23", "Soulreaper Dagger of Unbound Space"), ArtEntry("wpn_l_cycle08_weapon_daggers_24", "Eclipse Dagger of Shattered Galaxies"),
        ArtEntry("wpn_l_cycle09_weapon_greatswords_05", "Starfall Greatsword of Supremacy"), ArtEntry("wpn_l_cycle09_weapon_greatswords_06", "Dark-Matter Greatsword of the Black Sun"),
        ArtEntry("wpn_l_cycle09_weapon_greatswords_08", "Titan-Bane Greatsword of Nether Lords"), ArtEntry("wpn_l_cycle09_weapon_greatswords_13", "Archon Greatsword of Endless Ruin"),
        ArtEntry("wpn_l_cycle09_weapon_greatswords_15", "Soulreaper Greatsword of Shattered Galaxies"), ArtEntry("wpn_l_cycle09_weapon_greatswords_16", "Eclipse Greatsword of Oblivion"),
        ArtEntry("wpn_l_cycle09_weapon_greatswords_18", "Cataclysm Greatsword of the Black Sun"), ArtEntry("wpn_l_cycle09_weapon_greatswords_20", "Infernal Greatsword of Solar Flare"),
        ArtEntry("wpn_l_cycle09_weapon_greatswords_21", "Cataclysm Greatsword of Eternity"), ArtEntry("wpn_l_cycle09_weapon_greatswords_24", "Mythic Greatsword of Cosmic Dust"),
        ArtEntry("wpn_l_cycle10_weapon_chainsaws_01", "Eternal Scrap-Saw of Astral Sovereignty"), ArtEntry("wpn_l_cycle10_weapon_chainsaws_02", "Omega Scrap-Saw of Chaos"),
        ArtEntry("wpn_l_cycle10_weapon_chainsaws_08", "Chaos-Infused Scrap-Saw of the Void Nexus"), ArtEntry("wpn_l_cycle10_weapon_chainsaws_12", "World-Ender Scrap-Saw of Unbound Space"),
        ArtEntry("wpn_l_cycle10_weapon_chainsaws_13", "Singularity Scrap-Saw of Shattered Galaxies"), ArtEntry("wpn_l_cycle10_weapon_chainsaws_15", "Doomforged Scrap-Saw of Supremacy"),
        ArtEntry("wpn_l_cycle10_weapon_chainsaws_19", "Cataclysmic Scrap-Saw of Absolute Zero"), ArtEntry("wpn_l_cycle10_weapon_chainsaws_21", "Netherbane Scrap-Saw of Annihilation"),
        ArtEntry("wpn_l_cycle10_weapon_chainsaws_22", "Cataclysmic Scrap-Saw of the Astral Plane"), ArtEntry("wpn_l_cycle11_weapon_broadswords_01", "Singularity Broadsword of Mortal Peril"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_04", "Starfall Broadsword of Oblivion"), ArtEntry("wpn_l_cycle11_weapon_broadswords_05", "Dark-Matter Broadsword of Extinction"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_06", "Archon Broadsword of the Singularity"), ArtEntry("wpn_l_cycle11_weapon_broadswords_08", "Soulreaper Broadsword of Primordial Might"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_09", "Eclipse Broadsword of the Cosmos"), ArtEntry("wpn_l_cycle11_weapon_broadswords_10", "Hellfire Broadsword of Divine Retribution"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_12", "Eclipse Broadsword of the Dread Realm"), ArtEntry("wpn_l_cycle11_weapon_broadswords_13", "Genesis Broadsword of Cataclysmic Fire"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_14", "Alpha Broadsword of Judgment"), ArtEntry("wpn_l_cycle11_weapon_broadswords_17", "World-Ender Broadsword of the Infernal Forge"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_18", "Singularity Broadsword of Astral Sovereignty"), ArtEntry("wpn_l_cycle11_weapon_broadswords_19", "Supernova Broadsword of Chaos"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_21", "Singularity Broadsword of the Void Emperor"), ArtEntry("wpn_l_cycle11_weapon_broadswords_22", "Supernova Broadsword of Primordial Might"),
        ArtEntry("wpn_l_cycle11_weapon_broadswords_24", "Solaris Broadsword of the Fallen"), ArtEntry("wpn_l_cycle11_weapon_broadswords_25", "Chrono-Warped Broadsword of Divine Retribution"),
        ArtEntry("wpn_l_cycle12_weapon_daggers_05", "Doomforged Dagger of the Black Sun"), ArtEntry("wpn_l_cycle12_weapon_daggers_06", "Solaris Dagger of the Void Emperor"),
        ArtEntry("wpn_l_cycle12_weapon_daggers_13", "Dark-Matter Dagger of Unbound Space"), ArtEntry("wpn_l_cycle12_weapon_daggers_17", "Nebula Dagger of the Cosmos"),
        ArtEntry("wpn_l_cycle12_weapon_daggers_21", "Titan-Bane Dagger of Eternal Genesis"), ArtEntry("wpn_l_hq01_corrupted_reaper_scythe", "Dark-Matter Reaper of Extinction"),
        ArtEntry("wpn_l_hq01_runic_violet_broadsword", "Nebula Broadsword of Solar Flare"), ArtEntry("wpn_l_hq02_rainbow_jawbreaker_mace", "Mythic Mace of Titans"),
        ArtEntry("wpn_l_hq02_toxic_venom_bone_dagger", "Titan-Bane Dagger of the Fallen"), ArtEntry("wpn_l_hq_melee_11_ruby_core_waraxe", "Hellfire Waraxe of Dominance"),
        ArtEntry("wpn_l_upload_toxic_buzzsaw_plasma_battleaxe", "Chaos-Infused Battleaxe of Infinite Light"), ArtEntry("wpn_l_upload_toxic_glow_serrated_greatsword", "Netherbane Greatsword of Solar Flare")
    )

    /**
     * Top weapon tier, the smallest of the four lists, and reached only through PRISMATIC. A
     * PRISMATIC pool is LEGENDARY_WEAPONS followed by these entries. So if a caller picks
     * uniformly from that pool, the chance of landing in this tier is this list's size divided by
     * the combined size. Growing LEGENDARY_WEAPONS therefore lowers the share of these entries
     * without any edit here.
     */
    val ULTIMATE_WEAPONS = listOf(
        ArtEntry("wpn_u_celestial_holy_mace", "Ancient Dragon-Tooth Mace of Cosmic Omnipotence"), ArtEntry("wpn_u_cosmic_void_katana", "Celestial Radiant Katana of Sovereign Divinity"),
        ArtEntry("wpn_u_cycle01_weapon_heavy_01", "Grand Archon Warhammer of Astral Ascendance"), ArtEntry("wpn_u_cycle04_weapon_daggers_13", "Celestial Radiant Dagger of the Infinite Void"),
        ArtEntry("wpn_u_cycle07_weapon_axes_08", "Supernova Archon Battleaxe of Primordial Genesis"), ArtEntry("wpn_u_cycle09_weapon_greatswords_07", "Eternal Oblivion Greatsword of the Eternal Eclipse"),
        ArtEntry("wpn_u_cycle11_weapon_broadswords_02", "Supernova Archon Broadsword of the Eternal Eclipse"), ArtEntry("wpn_u_cycle11_weapon_broadswords_11", "Primordial Voidwalker Broadsword of the Supernova Core"),
        ArtEntry("wpn_u_cycle11_weapon_broadswords_20", "Infernal Supernova Broadsword of Sovereign Divinity"), ArtEntry("wpn_u_dragon_tooth_dagger", "Cosmic Solaris Dagger of Astral Ascendance"),
        ArtEntry("wpn_u_flaming_greatsword", "Celestial Radiant Greatsword of Sovereign Divinity"), ArtEntry("wpn_u_weapon_starlight_laser_broadsword_hires", "Primordial Voidwalker Plasma Edge of Cosmic Omnipotence")
    )

    /**
     * Concatenated once, when the object is initialised, so forSlot(WEAPON) returns one shared
     * list instead of building a new one on each call. It must stay below all four tier lists,
     * because otherwise Kotlin's in-order initialization would make the plus operator meet a tier
     * that is still null. The order is basic, then rare, then legendary, then ultimate, and the
     * result holds every weapon entry with no tier filter. Only the plain slot lookup uses it,
     * never a rarity-aware lookup.
     */
    val WEAPONS = BASIC_WEAPONS + RARE_WEAPONS + LEGENDARY_WEAPONS + ULTIMATE_WEAPONS

    /** The weapon art pool for [rarity]; each tier overlaps with its neighbours. */
    fun weaponsForRarity(rarity: Rarity): List<ArtEntry> = when (rarity) {
        // Both low rarities share the basic pool unchanged. This branch returns the stored list
        // itself rather than a copy, so a caller that gets COMMON and a caller that gets UNCOMMON
        // hold the same instance. That works because listOf gives a read-only List, which callers
        // cannot change through that type.
        Rarity.COMMON, Rarity.UNCOMMON -> BASIC_WEAPONS
        // List plus builds a new list on every call, so each RARE lookup allocates a fresh
        // concatenation with basic entries first and rare entries after. For example,
        // weaponsForRarity(RARE) yields every BASIC_WEAPONS entry in order, followed by every
        // RARE_WEAPONS entry. An index-based pick therefore lands in the basic tier whenever the
        // index is below BASIC_WEAPONS.size.
        Rarity.RARE -> BASIC_WEAPONS + RARE_WEAPONS
        // EPIC is the only rarity whose weapon pool is exactly one tier above the basic one, with
        // no merge. It returns the shared RARE_WEAPONS instance directly, so it does no
        // allocation, unlike RARE or LEGENDARY. Its pool contains only entries with the wpn_r_
        // prefix. Tracing it, forSlotAndRarity(WEAPON, EPIC) goes to weaponsForRarity(EPIC), which
        // returns RARE_WEAPONS.
        Rarity.EPIC -> RARE_WEAPONS
        // A fresh concatenation with rare entries first, then legendary entries, built again on
        // each call. This pool and EPIC's share every rare entry, and this pool and PRISMATIC's
        // share every legendary entry. That overlap is what links each tier to its neighbours, as
        // the doc comment above describes.
        Rarity.LEGENDARY -> RARE_WEAPONS + LEGENDARY_WEAPONS
        // The highest rarity draws from the legendary and ultimate tiers only. It never includes
        // basic or rare entries, so no wpn_b_ or wpn_r_ identifier can come back for PRISMATIC.
        // The when expression has no else branch, so adding a new Rarity constant stops
        // compilation until it is given a pool here. That keeps every rarity mapped to a non-empty
        // list.
        Rarity.PRISMATIC -> LEGENDARY_WEAPONS + ULTIMATE_WEAPONS
    }

    /**
     * Single pool for BODY_ARMOR, returned whole at every rarity, because forSlotAndRarity sends
     * all non-weapon slots through forSlot. Names such as starter_tier1 or legendary_tier4 in an
     * identifier do not filter anything. A starter entry can come back for a PRISMATIC body-armour
     * request just as a legendary-named entry can for COMMON.
     */
    val BODY_ARMOR = listOf(
        ArtEntry("arm_adamantite_harness", "Adamantite Aegis Harness"), ArtEntry("arm_assassin_tunic", "Assassin's Nightshade Tunic"),
        ArtEntry("arm_celestial_dawn_vestment", "Celestial Dawn Vestment"), ArtEntry("arm_crimson_plate_armor", "Crimson Dragonscale Plate"),
        ArtEntry("arm_cycle02_gear_05", "Scavenger's Scrap Plate"), ArtEntry("arm_cycle02_gear_16", "Wasteland Raider Carapace"),
        ArtEntry("arm_cycle07_helms_21", "Ironclad Greathelm Vestment"), ArtEntry("arm_cycle10_pauldrons_04", "Pauldron-Reinforced Greatplate"),
        ArtEntry("arm_cycle10_pauldrons_05", "Heavy Juggernaut Cuirass"), ArtEntry("arm_cycle10_pauldrons_19", "Doomguard Shell Plate"),
        ArtEntry("arm_dragon_scale_chestpiece", "Ancient Wyrmscale Cuirass"), ArtEntry("arm_dread_flail_brigandine", "Dread Flail Brigandine"),
        ArtEntry("arm_elemental_fire_cuirass", "Infernal Fire Cuirass"), ArtEntry("arm_emerald_viper_garb", "Emerald Viper Garb"),
        ArtEntry("arm_gothic_steel_plate_mail", "Gothic Steel Plate Mail"), ArtEntry("arm_invisible_knight_armour", "Phantom Knight Carapace"),
        ArtEntry("arm_iron_plate_mail", "Iron Bastion Plate"), ArtEntry("arm_legendary_tier4_06", "Archon's Radiant Battleplate"),
        ArtEntry("arm_legendary_tier4_08", "Starlight Sovereign Cuirass"), ArtEntry("arm_legendary_tier4_09", "Astral Vanguard Hauberk"),
        ArtEntry("arm_legendary_tier4_10", "Dread-Lord Shell"), ArtEntry("arm_legendary_tier4_25", "Cosmic Bulwark Greatplate"),
        ArtEntry("arm_mithril_cuirass", "Mithril Vanguard Cuirass"), ArtEntry("arm_paladin_golden_breastplate", "Paladin's Sun-Forged Breastplate"),
        ArtEntry("arm_scale_mail_armor", "Scale Mail of the Deep"), ArtEntry("arm_serpent_scale_jacket", "Serpent Scale Jacket"),
        ArtEntry("arm_shadow_leather_vest", "Shadow Stalker Vest"), ArtEntry("arm_soulreaper_harness", "Soulreaper Exoskeleton"),
        ArtEntry("arm_starter_tier1_06", "Novice Ironplate Mail"), ArtEntry("arm_starter_tier1_07", "Leather Scout Tunic"),
        ArtEntry("arm_starter_tier1_08", "Copperchain Vest"), ArtEntry("arm_starter_tier1_09", "Reinforced Padded Brigandine"),
        ArtEntry("arm_starter_tier1_10", "Hardened Hide Carapace"), ArtEntry("arm_steel_breastplate", "Refined Steel Breastplate"),
        ArtEntry("arm_storm_bringer_plate", "Stormbringer Stormplate"), ArtEntry("arm_studded_leather_armor", "Studded Raider Armor"),
        ArtEntry("arm_synthesizer_tech_vest", "Synthesizer Tech-Vest"), ArtEntry("arm_thunderlord_vestment", "Thunderlord Vestment"),
        ArtEntry("arm_titan_destroyer_cuirass", "Titan Destroyer Cuirass"), ArtEntry("arm_toxic_stiletto_tunic", "Toxic Stiletto Tunic"),
        ArtEntry("arm_valiant_crusader_armor", "Valiant Crusader Cuirass"), ArtEntry("arm_valkyrie_winged_armor", "Valkyrie Winged Armor"),
        ArtEntry("arm_void_mage_robes", "Void-Mage Robes")
    )

    /**
     * Pool returned for the BOOTS slot. Like every non-weapon pool it is not split by rarity, so
     * adding an entry makes it reachable at every rarity right away. The list is built once and
     * shared, so all callers see the same entries in the same order.
     */
    val BOOTS = listOf(
        ArtEntry("boot_arcane_silk_slippers", "Arcane Silk Slippers"), ArtEntry("boot_assassin_boots", "Assassin's Shadow Treads"),
        ArtEntry("boot_cycle02_gear_06", "Scavenger Padded Treads"), ArtEntry("boot_cycle04_armour_17", "Reinforced Iron Sabatons"),
        ArtEntry("boot_cycle08_armour_11", "Wasteland Trench Striders"), ArtEntry("boot_cycle09_boots_01", "Starlight Swift-Boots"),
        ArtEntry("boot_dragon_scale_boots", "Dragonscale War-Striders"), ArtEntry("boot_iron_greaves", "Iron Bastion Greaves"),
        ArtEntry("boot_legendary_tier4_18", "Archon's Golden War-Greaves"), ArtEntry("boot_legendary_tier4_20", "Cosmic Void-Striders"),
        ArtEntry("boot_midas_golden_boots", "Midas Golden Striders"), ArtEntry("boot_mithril_striders", "Mithril Wind-Walkers"),
        ArtEntry("boot_refined_steel_greaves", "Refined Steel Greaves"), ArtEntry("boot_scholar_enchanted_slippers", "Scholar's Enchanted Slippers"),
        ArtEntry("boot_shadow_treads", "Shadow Stalker Treads"), ArtEntry("boot_sharp_blade_boots", "Sharp-Blade Cleat Boots"),
        ArtEntry("boot_steel_plate_boots", "Heavy Steel Plate Boots"), ArtEntry("boot_synthesizer_tech_boots", "Synthesizer Kinetic Boots"),
        ArtEntry("boot_vampiric_blood_treads", "Vampiric Blood Treads"), ArtEntry("boot_warlord_striders", "Warlord Heavy Striders")
    )

    /**
     * Pool for EquipmentSlot.RING. Note that the property name is plural while the enum constant
     * is singular, and the link between them exists only in forSlot. For example,
     * forSlotAndRarity(RING, PRISMATIC) skips the weapon branch, calls forSlot(RING) and gets this
     * list, with the rarity argument discarded.
     */
    val RINGS = listOf(
        ArtEntry("ring_amber_insect_ring", "Amber Insect Fossil Band"), ArtEntry("ring_amethyst_void_ring", "Amethyst Void-Eye Ring"),
        ArtEntry("ring_aquamarine_tidal_band", "Aquamarine Tidal Band"), ArtEntry("ring_bloodstone_vampire_ring", "Bloodstone Vampire Loop"),
        ArtEntry("ring_carnelian_vitality_band", "Carnelian Vitality Ring"), ArtEntry("ring_cycle12_rings_02", "Astral Rift Signet"),
        ArtEntry("ring_dark", "Dark Abyss Band"), ArtEntry("ring_diamond_radiance_band", "Diamond Radiance Band"),
        ArtEntry("ring_emerald_poison_band", "Emerald Poison Serpent Ring"), ArtEntry("ring_garnet_lich_ring", "Garnet Lich Ring"),
        ArtEntry("ring_garnet_warrior_ring", "Garnet Warrior Signet"), ArtEntry("ring_jade_serpent_band", "Jade Serpent Coil"),
        ArtEntry("ring_moonstone_arcane_ring", "Moonstone Arcane Ring"), ArtEntry("ring_moonstone_night_ring", "Moonstone Night-Glow Band"),
        ArtEntry("ring_obsidian_shadow_band", "Obsidian Shadow Band"), ArtEntry("ring_opal_chrono_ring", "Opal Chrono-Warp Ring"),
        ArtEntry("ring_opaline_seer_ring", "Opaline Seer Loop"), ArtEntry("ring_pearl_ocean_ring", "Pearl Ocean Jewel"),
        ArtEntry("ring_peridot_serpent_band", "Peridot Serpent Ring"), ArtEntry("ring_phoenix_feather_loop", "Phoenix Feather Loop"),
        ArtEntry("ring_ruby_band", "Ruby Flamecrest Ring"), ArtEntry("ring_ruby_flame_band", "Ruby Dragon-Eye Band"),
        ArtEntry("ring_sapphire_frost_ring", "Sapphire Frost Ring"), ArtEntry("ring_shadow", "Shadowfang Loop"),
        ArtEntry("ring_star_sapphire_cosmic_ring", "Star-Sapphire Cosmic Ring"), ArtEntry("ring_sunstone_day_ring", "Sunstone Dawn Ring"),
        ArtEntry("ring_topaz", "Topaz Thunderloop"), ArtEntry("ring_topaz_thunder_ring", "Topaz Storm Loop")
    )

    /**
     * Pool for EquipmentSlot.OFFHAND. The slot is named OFFHAND but this property is SHIELDS, so a
     * search by slot name will not find it; forSlot is the only place that joins them. Every entry
     * here is reachable at every rarity, including those whose identifiers carry the hero_offhand
     * segment.
     */
    val SHIELDS = listOf(
        ArtEntry("shd_aegis_defender_plate", "Aegis Defender Plate"), ArtEntry("shd_ancient_rune_carapace", "Ancient Rune Carapace"),
        ArtEntry("shd_cycle02_gear_01", "Heavy Iron Bulwark"), ArtEntry("shd_cycle02_gear_02", "Spiked Bone Carapace"),
        ArtEntry("shd_cycle04_armour_15", "Knight's Crest Shield"), ArtEntry("shd_cycle05_shields_21", "Paladin's Sun-Ward"),
        ArtEntry("shd_cycle05_shields_23", "Dread-Plate Greatshield"), ArtEntry("shd_cycle05_shields_25", "Rune-Forged Buckler"),
        ArtEntry("shd_cycle08_armour_12", "Reinforced Steel Heater Shield"), ArtEntry("shd_cycle08_armour_17", "Arcane Spell-Ward Carapace"),
        ArtEntry("shd_cycle08_armour_21", "Celestial Bulwark"),
        ArtEntry("shd_hero_offhand_01", "Bulwark of the Sun King"), ArtEntry("shd_hero_offhand_02", "Dragon-Skull Pavise"),
        ArtEntry("shd_hero_offhand_03", "Titanium Riot Shield"), ArtEntry("shd_hero_offhand_04", "Void-Star Buckler"),
        ArtEntry("shd_hero_offhand_05", "Holy Radiant Aegis"), ArtEntry("shd_hero_offhand_06", "Nether-Steel Barrier"),
        ArtEntry("shd_hero_offhand_07", "Starlight Forcefield"), ArtEntry("shd_hero_offhand_08", "Frost-Etched Pavise"),
        ArtEntry("shd_hero_offhand_09", "Rust-Spike Scavenger Wall"), ArtEntry("shd_hero_offhand_10", "Storm-Caller Buckler"),
        ArtEntry("shd_hero_offhand_11", "Chrono-Deflector"), ArtEntry("shd_hero_offhand_12", "Kinetic Barrier Ward"),
        ArtEntry("shd_hero_offhand_13", "Iron Bastion Tower Shield"), ArtEntry("shd_hero_offhand_14", "Obsidian Gatekeeper"),
        ArtEntry("shd_hero_offhand_15", "Astral Reflection Shield"), ArtEntry("shd_hero_offhand_16", "Bio-Hazard Riot Plate"),
        ArtEntry("shd_hero_offhand_17", "Golden Sovereign Buckler"), ArtEntry("shd_hero_offhand_18", "Vanguard Wall of Valor"),
        ArtEntry("shd_hero_offhand_19", "Scrap-Metal Barricade")
    )

    /**
     * Pool for the TRINKET slot, built once and shared like the other slot lists. It is non-empty,
     * as are all pools in this catalog. That means any forSlot or forSlotAndRarity call returns at
     * least one entry, whatever the slot or rarity.
     */
    val TRINKETS = listOf(
        ArtEntry("tri_cosmic_galaxy_pouch", "Cosmic Galaxy Leather Pouch"), ArtEntry("tri_cycle02_gear_09", "Scavenger's Lucky Gear-Token"),
        ArtEntry("tri_cycle02_gear_11", "Overclocked Kinetic Battery"), ArtEntry("tri_cycle02_gear_14", "Ancient Brass Clockwork Cog"),
        ArtEntry("tri_cycle02_gear_20", "Gyro-Stabilized Compass"), ArtEntry("tri_cycle04_armour_06", "Reinforced Iron Talisman"),
        ArtEntry("tri_cycle06_amulet_05", "Emerald Eye Pendant"), ArtEntry("tri_cycle06_amulet_07", "Ruby Core Amulet"),
        ArtEntry("tri_cycle06_amulet_09", "Topaz Spark Brooch"), ArtEntry("tri_cycle06_amulet_10", "Sapphire Frost Charm"),
        ArtEntry("tri_cycle06_amulet_11", "Amethyst Void Talisman"), ArtEntry("tri_cycle06_amulet_15", "Golden Scarab Brooch"),
        ArtEntry("tri_cycle06_amulet_20", "Diamond Prism Locket"), ArtEntry("tri_cycle12_talisman_07", "Celestial Sun-Talisman"),
        ArtEntry("tri_cycle12_talisman_11", "Moonlit Astral Pendant"), ArtEntry("tri_hero_relic_23", "Hero's Runic Relic")
    )

    /** The full art pool for [slot]; [EquipmentSlot.WEAPON] uses every weapon tier. */
    fun forSlot(slot: EquipmentSlot): List<ArtEntry> = when (slot) {
        // Returns the combined list prepared at initialization, so this lookup does no allocation.
        // Its content differs from forSlotAndRarity(WEAPON, r) for every rarity: no single rarity
        // pool covers all four tiers. Code that needs tier-correct weapons must use the
        // rarity-aware lookup.
        EquipmentSlot.WEAPON -> WEAPONS
        // Returns the stored list instance, not a copy, as all non-weapon branches do.
        EquipmentSlot.BODY_ARMOR -> BODY_ARMOR
        // Direct mapping to the boots pool, with no filtering.
        EquipmentSlot.BOOTS -> BOOTS
        // The singular RING constant maps to the plural RINGS property.
        EquipmentSlot.RING -> RINGS
        // OFFHAND is served by the SHIELDS list, which makes this branch the only link between
        // that slot name and that pool.
        EquipmentSlot.OFFHAND -> SHIELDS
        // The last enum branch. There is no else, so a new EquipmentSlot constant makes this when
        // fail to compile until a pool is named for it.
        EquipmentSlot.TRINKET -> TRINKETS
    }

    /** Rarity-aware art pool: weapons are tiered by [rarity], other slots use their full pool. */
    fun forSlotAndRarity(slot: EquipmentSlot, rarity: Rarity): List<ArtEntry> = when (slot) {
        // Only weapons depend on rarity. Every other slot goes to forSlot through the else branch
        // below, so rarity is ignored there. Unlike forSlot, this when has an else, so a new
        // EquipmentSlot constant would compile here and quietly get forSlot's pool. For example,
        // (WEAPON, LEGENDARY) gives RARE_WEAPONS plus LEGENDARY_WEAPONS, while (BOOTS, LEGENDARY)
        // gives BOOTS.
        EquipmentSlot.WEAPON -> weaponsForRarity(rarity)
        else -> forSlot(slot)
    }
}
