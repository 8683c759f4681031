package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.model.Rarity

// ── Boons Catalog ─────────────────────────────────────────────────────────────
object RiftBoonsCatalog {
    /**
     * Values are fractions: 0.20 is +20%. Duo boons count toward their first school's synergy;
     * RiftCombatEngine reacts to them by id.
     */
    val ALL_BOONS: List<RiftBoonDef> = listOf(
        RiftBoonDef("void_rending_touch", "Rending Touch", BoonSchool.VOID, Rarity.UNCOMMON,
            "Strikes afflict Void Bleed.", voidBleedDmgPct = 0.15),
        RiftBoonDef("void_reapers_mark", "Reaper's Mark", BoonSchool.VOID, Rarity.EPIC,
            "Execute non-boss enemies below 12% HP.", executeThresholdPct = 0.12),
        RiftBoonDef("void_abyssal_thirst", "Abyssal Thirst", BoonSchool.VOID, Rarity.RARE,
            "Heal for 8% of strike damage.", lifestealPct = 0.08),
        RiftBoonDef("star_celestial_might", "Celestial Might", BoonSchool.STARLIGHT, Rarity.COMMON,
            "+20% Attack Power.", statBonusAtkPct = 0.20),
        RiftBoonDef("star_piercing_gaze", "Piercing Gaze", BoonSchool.STARLIGHT, Rarity.RARE,
            "+25% Critical Strike chance.", statBonusCritChancePct = 0.25),
        RiftBoonDef("star_supernova_wrath", "Supernova Wrath", BoonSchool.STARLIGHT, Rarity.EPIC,
            "+60% Critical Strike damage.", statBonusCritDmgPct = 0.60),
        RiftBoonDef("chrono_quickened_pulse", "Quickened Pulse", BoonSchool.CHRONO, Rarity.COMMON,
            "+20% Attack Speed.", statBonusAtkSpeedPct = 0.20),
        RiftBoonDef("chrono_echo_strike", "Echo Strike", BoonSchool.CHRONO, Rarity.RARE,
            "20% chance for a strike to echo for 80% damage.", echoStrikeChancePct = 0.20),
        RiftBoonDef("chrono_chronobreak", "Chronobreak", BoonSchool.CHRONO, Rarity.LEGENDARY,
            "A fatal blow rewinds time, reviving you at 30% Max HP.", cheatDeathHpPct = 0.30),
        RiftBoonDef("vanguard_bulwark", "Bulwark", BoonSchool.VANGUARD, Rarity.COMMON,
            "+25% Armor.", statBonusArmorPct = 0.25),
        RiftBoonDef("vanguard_titan_vigor", "Titan Vigor", BoonSchool.VANGUARD, Rarity.COMMON,
            "+20% Max HP.", statBonusHpPct = 0.20),
        RiftBoonDef("vanguard_thorned_aegis", "Thorned Aegis", BoonSchool.VANGUARD, Rarity.RARE,
            "Reflect 25% of incoming damage.", thornsReflectPct = 0.25),
        RiftBoonDef("vanguard_overguard", "Overguard", BoonSchool.VANGUARD, Rarity.EPIC,
            "Start each fight with a shield of 20% Max HP.", chamberStartShieldPct = 0.20),
        RiftBoonDef("aether_ember_tithe", "Ember Tithe", BoonSchool.AETHER, Rarity.UNCOMMON,
            "+30% Void Embers from kills.", bonusVoidEmbersPct = 0.30),
        RiftBoonDef("aether_gilded_heart", "Gilded Heart", BoonSchool.AETHER, Rarity.RARE,
            "+20% Void Embers and +10% Max HP.", bonusVoidEmbersPct = 0.20, statBonusHpPct = 0.10),
        RiftBoonDef("duo_temporal_fortress", "Temporal Fortress", BoonSchool.CHRONO, Rarity.LEGENDARY,
            "A perfect parry grants a shield of 30% Max HP.", secondarySchool = BoonSchool.VANGUARD, isDuoBoon = true),
        RiftBoonDef("duo_decaying_paradox", "Decaying Paradox", BoonSchool.VOID, Rarity.LEGENDARY,
            "Stuns last longer and Void Bleed ticks twice as fast.", secondarySchool = BoonSchool.CHRONO, isDuoBoon = true),
        RiftBoonDef("duo_event_horizon", "Event Horizon", BoonSchool.VOID, Rarity.LEGENDARY,
            "Bleeding enemies take 40% ATK per second in void blasts.", secondarySchool = BoonSchool.STARLIGHT, isDuoBoon = true),
        RiftBoonDef("duo_abyssal_carapace", "Abyssal Carapace", BoonSchool.VANGUARD, Rarity.LEGENDARY,
            "Heal 35% of damage your shield absorbs or thorns reflect.", secondarySchool = BoonSchool.VOID, isDuoBoon = true),
        RiftBoonDef("duo_supernova_bastion", "Supernova Bastion", BoonSchool.VANGUARD, Rarity.LEGENDARY,
            "A broken shield bursts for 300% ATK and stuns for 2s.", secondarySchool = BoonSchool.STARLIGHT, isDuoBoon = true),
        RiftBoonDef("duo_photon_warp", "Photon Warp", BoonSchool.STARLIGHT, Rarity.LEGENDARY,
            "Crits have a 25% chance to reset your last skill's cooldown.", secondarySchool = BoonSchool.CHRONO, isDuoBoon = true),
    )

    /** Three boons of one school activate its synergy. */
    val SYNERGIES: List<RiftSynergy> = listOf(
        RiftSynergy(BoonSchool.VOID, "Abyssal Hunger", "Crits afflict 3 Void Bleed stacks; bleeds deal +50% damage."),
        RiftSynergy(BoonSchool.STARLIGHT, "Stellar Overload", "Above 100% Crit chance, crits deal +50% damage."),
        RiftSynergy(BoonSchool.CHRONO, "Time Loop", "A perfect parry resets every skill cooldown."),
        RiftSynergy(BoonSchool.VANGUARD, "Living Fortress", "Gain Attack Power equal to 50% of your Armor."),
    )
}
