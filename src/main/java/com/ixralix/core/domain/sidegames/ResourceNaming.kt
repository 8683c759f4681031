package com.ixralix.core.domain.sidegames

/**
 * Generated display names for resource variants: a prefix from the group's bank (position = tier),
 * followed by the variant's or group's suffix, then a numeral once the bank runs out.
 * Variants with a [ResourceKind.fixedName] use that name instead.
 */
object ResourceNaming {

    /** Number of prefixes each bank holds per cycle. */
    const val PREFIXES_PER_CYCLE = 28

    /**
     * Index is tier minus one. Index 0 is tier 1, so here tier 1 is "Copper" and tier 2 is "Iron".
     */
    private val ORE = listOf(
        // Basic metals.
        "Copper",
        "Iron",
        "Silver",
        "Gold",
        // Fantasy ores.
        "Mithril",
        "Voidsteel",
        "Adamant",
        "Orichalc",
        "Meteoric",
        "Runesteel",
        "Bloodiron",
        "Starforged",
        "Glimmersteel",
        "Duskiron",
        "Sunmetal",
        "Wraithsilver",
        "Titanbrass",
        "Eclipsium",
        "Seraphite",
        "Nullsteel",
        "Aetherium",
        "Zenithine",
        "Empyrium",
        "Halcyonite",
        "Obsidion",
        "Novacore",
        "Quasarite",
        "Eternium",
    )

    private val COAL = listOf(
        // Basic furnace fuels.
        "Lignite",
        "Bituminous",
        "Anthracite",
        // Fantasy combustibles.
        "Emberite",
        "Cindrite",
        "Scoriate",
        "Blazecoke",
        "Infernite",
        "Magmite",
        "Pyroclast",
        "Solarite",
        "Phoenixash",
        "Wraithcoal",
        "Voidcoke",
        "Starcinder",
        "Sableflame",
        "Titanforge",
        "Eclipsecoal",
        "Seraphcoke",
        "Nullember",
        "Aethercoal",
        "Zenithcoke",
        "Empyreash",
        "Halcyoncoal",
        "Obsidiember",
        "Novacinder",
        "Quasarflame",
        "Eternalember",
    )

    private val WOOD = listOf(
        // Common trees.
        "Birch",
        "Oak",
        "Ash",
        "Ironwood",
        // Exotic trees.
        "Duskwood",
        "Bloodoak",
        "Frostbirch",
        "Emberash",
        "Thornwood",
        "Stormpine",
        "Cinderpine",
        "Verdantoak",
        "Onyxpine",
        "Gildedash",
        "Radiantbirch",
        "Umbralpine",
        "Prismwood",
        "Astraloak",
        "Sablewood",
        "Titanpine",
        "Eclipsewood",
        "Seraphash",
        "Voidoak",
        "Aetherpine",
        "Zenithpine",
        "Empyrealwood",
        "Halcyonoak",
        "Eternalwood",
    )

    private val HERB = listOf(
        // Tiers 1-13.
        "Bitter",
        "Deep",
        "Ember",
        "Frost",
        "Dawn",
        "Thorn",
        "Storm",
        "Cinder",
        "Verdant",
        "Onyx",
        "Gilded",
        "Radiant",
        "Umbral",
        // Tiers 14-26.
        "Prism",
        "Astral",
        "Sable",
        "Titan",
        "Eclipse",
        "Seraph",
        "Void",
        "Aether",
        "Zenith",
        "Empyreal",
        "Halcyon",
        "Obsidian",
        "Nova",
        // Tiers 27-28.
        "Quasar",
        "Eternal",
    )

    private val PRODUCE = listOf(
        // Tiers 1-13.
        "Pale",
        "Dusk",
        "Gold",
        "Ember",
        "Frost",
        "Thorn",
        "Storm",
        "Cinder",
        "Verdant",
        "Onyx",
        "Gilded",
        "Radiant",
        "Umbral",
        // Tiers 14-26.
        "Prism",
        "Astral",
        "Sable",
        "Titan",
        "Eclipse",
        "Seraph",
        "Void",
        "Aether",
        "Zenith",
        "Empyreal",
        "Halcyon",
        "Obsidian",
        "Nova",
        // Tiers 27-28.
        "Quasar",
        "Eternal",
    )

    private val BAIT = listOf(
        // Basic bait.
        "Grub",
        "Worm",
        "Nightcrawler",
        // Fantasy bait.
        "Emberlarva",
        "Frostmite",
        "Thorngrub",
        "Stormworm",
        "Cindermite",
        "Verdantlarva",
        "Onyxgrub",
        "Gildedworm",
        "Radiantmite",
        "Umbrallarva",
        "Prismgrub",
        "Astralworm",
        "Sablemite",
        "Titanlarva",
        "Eclipsegrub",
        "Seraphworm",
        "Voidmite",
        "Aetherlarva",
        "Zenithgrub",
        "Empyrealworm",
        "Halcyonmite",
        "Obsidianlarva",
        "Novagrub",
        "Quasarworm",
        "Eternalmite",
    )

    private val CROP = listOf(
        // Tiers 1-13 — field tones, then shared colour words.
        "Field",
        "Meadow",
        "Harvest",
        "Ember",
        "Frost",
        "Thorn",
        "Storm",
        "Cinder",
        "Verdant",
        "Onyx",
        "Gilded",
        "Radiant",
        "Umbral",
        // Tiers 14-26.
        "Prism",
        "Astral",
        "Sable",
        "Titan",
        "Eclipse",
        "Seraph",
        "Void",
        "Aether",
        "Zenith",
        "Empyreal",
        "Halcyon",
        "Obsidian",
        "Nova",
        // Tiers 27-28.
        "Quasar",
        "Eternal",
    )

    private val FISH = listOf(
        // Tiers 1-13 — water tones.
        "Silt",
        "Reed",
        "Brine",
        "Coral",
        "Tide",
        "Abyss",
        "Kelp",
        "Pearl",
        "Squall",
        "Glacier",
        "Mire",
        "Lagoon",
        "Trench",
        // Tiers 14-26.
        "Siren",
        "Kraken",
        "Maelstrom",
        "Leviathan",
        "Nautilus",
        "Aurora",
        "Tempest",
        "Fathom",
        "Riptide",
        "Undertow",
        "Sargasso",
        "Vortex",
        "Nadir",
        // Tiers 27-28.
        "Zephyr",
        "Everdeep",
    )

    /**
     * Groups missing from BANKS borrow the PRODUCE prefixes.
     */
    private val GENERIC = PRODUCE

    /**
     * BAR shares the ORE bank, so a bar and an ore of the same tier carry the same prefix. At tier
     * 2 both start with "Iron".
     */
    private val BANKS = mapOf(
        ResourceGroup.ORE to ORE,
        ResourceGroup.BAR to ORE,
        ResourceGroup.COAL to COAL,
        ResourceGroup.WOOD to WOOD,
        ResourceGroup.HERB to HERB,
        ResourceGroup.PRODUCE to PRODUCE,
        ResourceGroup.BAIT to BAIT,
        ResourceGroup.CROP to CROP,
        ResourceGroup.FISH to FISH,
    )

    /** Numerals appended per cycle through a bank (index = cycle); past the end of this list the
     * bare cycle number plus one is printed instead. */
    private val ROMAN = listOf(
        "",
        "II",
        "III",
        "IV",
        "V",
        "VI",
        "VII",
        "VIII",
        "IX",
        "X",
        "XI",
        "XII",
        "XIII",
        "XIV",
        "XV",
        "XVI",
        "XVII",
        "XVIII",
        "XIX",
        "XX",
    )

    /** The player-facing name of [kind] at [tier]. A fixed-named variant returns its
     * [ResourceKind.fixedName] regardless of tier; tiers below 1 count as tier 1. */
    fun displayName(kind: ResourceKind, tier: Int = 1): String {
        // A fixed name is returned before tier is read, so it never gets a numeral.
        kind.fixedName?.let { return it }
        // Tier 0 and negative tiers become tier 1, which keeps the index and cycle below from
        // going negative.
        val zeroBased = tier.coerceAtLeast(1) - 1
        val bank = prefixesFor(kind.group)
        // Wrapping uses bank.size, not PREFIXES_PER_CYCLE. With a 28-entry bank, tier 30 gives
        // index 29 % 28 = 1.
        val prefix = bank[zeroBased % bank.size]
        // Parallel groups use the variant's own suffix; the others use the group's name suffix.
        val suffix = if (kind.group.isParallel) kind.kindSuffix else kind.group.nameSuffix
        // Tier 28 gives cycle 27 / 28 = 0 and no numeral. Tier 30 gives cycle 1 and " II". Tier 57
        // gives index 0, cycle 2 and " III".
        return prefix + suffix + numeralSuffix(zeroBased / bank.size)
    }

    /**
     * Uses the resource's own tier, which goes through the same tier-1 floor.
     */
    fun displayName(resource: Resource): String = displayName(resource.kind, resource.tier)

    /** The numeral extension for ladder [cycle] (0 = the first pass through the bank).
     * Empty for cycle 0. */
    fun numeralSuffix(cycle: Int): String = when {
        // Cycle 0 and negative cycles add nothing, so first-pass names are the bare prefix plus
        // suffix.
        cycle <= 0 -> ""
        // ROMAN holds 20 entries, so cycles 1-19 print II to XX. Cycle 20 falls through and prints
        // " 21".
        cycle < ROMAN.size -> " ${ROMAN[cycle]}"
        else -> " ${cycle + 1}"
    }

    /**
     * There is no error for an unmapped group. It silently gets the GENERIC prefixes.
     */
    fun prefixesFor(group: ResourceGroup): List<String> = BANKS[group] ?: GENERIC

    /** Number of generated variants in [group] times the size of its bank. */
    fun authoredNameCount(group: ResourceGroup): Int =
        ResourceKind.inGroup(group).count { it.isGenerated } * prefixesFor(group).size
}
