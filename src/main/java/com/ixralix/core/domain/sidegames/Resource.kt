package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity

/**
 * A tracked side-game resource: a [kind] at a [tier], carrying a [rarity]
 * and a [quality].
 *
 * [kind] + [tier] identify the *stock line* ([StockLine]); [rarity] and
 * [quality] are ignored when comparing stock lines ([isSameStock]).
 *
 * @property kind what the resource is.
 * @property tier tier of the resource; 1 by default.
 * @property rarity rarity of the resource.
 * @property quality quality, 1..100.
 */
data class Resource(
  val kind: ResourceKind,
  val tier: Int = 1,
  val rarity: Rarity = Rarity.COMMON,
  val quality: Int = 1,
) : Comparable<Resource> {

  /**
   * Any construction or copy() that breaks these throws IllegalArgumentException. withRarity(),
   * next() and the companion factories all pass through this check.
   */
  init {
    require(tier >= 1) { "tier must be >= 1, got $tier for $kind" }
    require(quality in 1..100) {
      "quality must be in 1..100, got $quality for $kind"
    }
  }

  /** The group this kind belongs to. */
  val group: ResourceGroup get() = kind.group

  /** The zone of this kind. */
  val zone: ResourceZone? get() = kind.zone

  /** Whether this kind is a fuel; see [ResourceKind.isFuel]. */
  val isFuel: Boolean get() = kind.isFuel

  /** Whether this kind is a gem; see [ResourceKind.isGem]. */
  val isGem: Boolean get() = kind.isGem

  /** Human display name for [kind] at [tier]. */
  val displayName: String get() = ResourceNaming.displayName(kind, tier)

  /** Rarity-led label: rarity name, display name, then the quality label. */
  val label: String get() = "${rarity.displayName} $displayName ${QualityScale.label(quality)}"

  /** Ratio for [quality]. */
  val qualityRatio: Double get() = QualityScale.ratio(quality)

  /** Combined rarity + quality score. */
  val combinedScore: Double get() = QualityScale.combinedScore(rarity, quality)

  fun withRarity(newRarity: Rarity): Resource = copy(rarity = newRarity)

  /**
   * Clamps first because copy() reruns the init check. withQuality(150) gets QualityScale.clamp's
   * result, where the constructor would throw.
   */
  fun withQuality(newQuality: Int): Resource = copy(quality = QualityScale.clamp(newQuality))

  /** True iff [other] is the same stock line (kind + tier), ignoring [rarity]/[quality]. */
  fun isSameStock(other: Resource): Boolean = kind == other.kind && tier == other.tier

  /** True iff this resource meets [requirement]: same stock line, rarity and quality at least as high. */
  fun satisfies(requirement: Resource): Boolean =
    kind == requirement.kind && tier == requirement.tier &&
      rarity >= requirement.rarity && quality >= requirement.quality

  /** The stock-line key this unit belongs to. */
  val stockLine: StockLine get() = StockLine(kind, tier)

  /** The stat a spend on this resource powers ([ResourceKind.buffedStat]). */
  val buffedStat: GameStatId? get() = kind.buffedStat

  /** The next tier up the same kind. */
  operator fun next(): Resource = copy(tier = tier + 1)

  /** The same kind at an explicit [newTier], at least 1. */
  fun at(newTier: Int): Resource = copy(tier = newTier.coerceAtLeast(1))

  /**
   * Orders by kind, then tier, then rarity, then quality, covering all four fields that equals
   * compares. An ore at tier 2 COMMON sorts after tier 1 of any rarity.
   */
  override fun compareTo(other: Resource): Int {
    kind.compareTo(other.kind).takeIf { it != 0 }?.let { return it }
    tier.compareTo(other.tier).takeIf { it != 0 }?.let { return it }
    rarity.compareTo(other.rarity).takeIf { it != 0 }?.let { return it }
    return quality.compareTo(other.quality)
  }

  /** Compact identity string: display name, then kind, tier, rarity and quality. */
  override fun toString(): String = "$displayName(${kind.name} T$tier ${rarity.name} Q$quality)"

  /**
   * The stock-line unit: a [kind] at a [tier].
   *
   * @property kind resource kind of the line.
   * @property tier tier of the line.
   */
  data class StockLine(
    val kind: ResourceKind,
    val tier: Int,
  ) {
    /**
     * Same tier rule as Resource, so atFloor() always builds a valid Resource with the default
     * rarity and quality 1.
     */
    init {
      require(tier >= 1) { "tier must be >= 1, got $tier for $kind" }
    }

    /** The [Resource] of this line at the floor ([Rarity.COMMON], quality 1). */
    fun atFloor(): Resource = Resource(kind = kind, tier = tier)

    /**
     * The "(line)" tag marks this as a line's text. A Resource's text adds kind, tier, rarity and
     * quality instead.
     */
    override fun toString(): String = "${ResourceNaming.displayName(kind, tier)}(line)"
  }

  /**
   * Each factory goes through the constructor, so a tier below 1 or a quality outside 1..100
   * throws. rolled() throws too if QualityScale.roll returns a quality outside that range.
   */
  companion object {
    /** Ore at [tier]. */
    fun ore(tier: Int, rarity: Rarity = Rarity.COMMON, quality: Int = 1): Resource =
      Resource(ResourceKind.ORE, tier, rarity, quality)

    /** Coal at [tier]. */
    fun coal(tier: Int, rarity: Rarity = Rarity.COMMON, quality: Int = 1): Resource =
      Resource(ResourceKind.COAL, tier, rarity, quality)

    /** Wood at [tier]. */
    fun wood(tier: Int, rarity: Rarity = Rarity.COMMON, quality: Int = 1): Resource =
      Resource(ResourceKind.WOOD, tier, rarity, quality)

    /** Bait at [tier]. */
    fun bait(tier: Int, rarity: Rarity = Rarity.COMMON, quality: Int = 1): Resource =
      Resource(ResourceKind.BAIT, tier, rarity, quality)

    /** A bar at [tier]. */
    fun bar(tier: Int, rarity: Rarity = Rarity.COMMON, quality: Int = 1): Resource =
      Resource(ResourceKind.BAR, tier, rarity, quality)

    /** A kind with randomly rolled rarity and quality. */
    fun rolled(
      kind: ResourceKind,
      tier: Int,
      skillDepth: Int,
      luckRating: Double,
      luckRatio: Double,
      randomSupplier: () -> Double,
    ): Resource = Resource(
      kind = kind,
      tier = tier,
      rarity = QualityScale.rollRarity(luckRating, randomSupplier),
      quality = QualityScale.roll(skillDepth, luckRatio, randomSupplier),
    )

    /** The herb for a stat, or null if there is none (tier 1, common by default). */
    fun herbFor(stat: GameStatId, tier: Int = 1, rarity: Rarity = Rarity.COMMON, quality: Int = 1): Resource? =
      ResourceKind.herbFor(stat)?.let { Resource(it, tier, rarity, quality) }

    /**
     * The fixed constants below take the constructor defaults: tier 1, COMMON, quality 1.
     */
    val NUTRIENTS: Resource = Resource(ResourceKind.NUTRIENTS)

    val STAMINA: Resource = Resource(ResourceKind.STAMINA)

    val ENHANCEMENT_MAT: Resource = Resource(ResourceKind.ENHANCEMENT_MAT)

    val HEARTWOOD: Resource = Resource(ResourceKind.HEARTWOOD)

    val PHOSPHORUS: Resource = Resource(ResourceKind.PHOSPHORUS)

    val SEEDS: Resource = Resource(ResourceKind.SEEDS)

    val MULCH: Resource = Resource(ResourceKind.MULCH)

    /**
     * Companion properties initialize in declaration order, and GEM_LADDER reads these four gems.
     * Declaring it above them would fill the list with nulls.
     */
    val RARITE: Resource = Resource(ResourceKind.GEM_RARITE)

    val EPICITE: Resource = Resource(ResourceKind.GEM_EPICITE)

    val LEGONE: Resource = Resource(ResourceKind.GEM_LEGONE)

    val PRISTONE: Resource = Resource(ResourceKind.GEM_PRISTONE)

    /** The four gems in ladder order, Rarite to Pristone. */
    val GEM_LADDER: List<Resource> = listOf(RARITE, EPICITE, LEGONE, PRISTONE)
  }
}
