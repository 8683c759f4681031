package com.ixralix.core.data.model

import com.ixralix.core.data.debug.DevGates
import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.engine.CharacterUnlockLadder
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.AstralState
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.EquippedPowerPoints
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.StarlightForgeState
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.zones.ZoneSkill

/**
 * Snapshot of persisted player state.
 * [playerStats] holds the **base** hero stats, kept separate from [aggregateStats].
 */
data class PlayerProfileState(
  val playerStats: CharacterStats = CharacterStats(),
  val inventoryItems: List<EquipmentItem> = emptyList(),
  val equippedSlots: Map<EquipmentSlot, EquipmentItem?> =
    EquipmentSlot.entries.associateWith { null },
  val aggregateStats: EquippedStatsAggregate = EquippedStatsAggregate(),
  val equippedPowerPoints: EquippedPowerPoints = EquippedPowerPoints(),
  val ascensionState: AscensionState = AscensionState(),
  val talentState: TalentState = TalentState(),
  val talentTreeState: TalentTreeState = TalentTreeState(),
  val characterStatistics: CharacterStatistics = CharacterStatistics(),
  val playerMaxStage: Int = 1,
  /** Highest stage reached by the active hero. */
  val lifetimeMaxStage: Int = 1,
  val goldBalance: InfinityValue = InfinityValue.ZERO,
  val shardBalance: InfinityValue = InfinityValue.ZERO,
  val transmuteGemsBalance: InfinityValue = InfinityValue.ZERO,
  val crystalBalance: InfinityValue = InfinityValue.ZERO,
  val maxInventoryCapacity: Int = 50,
  /** Equipment stored in the bank. */
  val bankEquipment: List<EquipmentItem> = emptyList(),
  val maxBankCapacity: Int = 50,
  /** Whether equipment swap warnings are shown. */
  val switchWarningsEnabled: Boolean = true,
  /** See [DepotSpendPolicy]. */
  val depotSpendPolicy: DepotSpendPolicy = DepotSpendPolicy.DEFAULT,
  /** Auto-scrap newly gained gear. Off by default. */
  val autoScrapOnGainEnabled: Boolean = false,
  /** Filter for automatic on-gain scrapping — see [AutoScrapFilter]. */
  val autoScrapFilter: AutoScrapFilter = AutoScrapFilter(),
  val hasClaimedHealBubble: Boolean = false,
  /** Unlock notes already shown to the player. */
  val seenUnlockNotes: List<String> = emptyList(),
  val idleBalanceSeconds: Long = 0L,
  val lastActiveEpochMs: Long = 0L,
  /** Epoch day when the daily free idle grant was claimed (`0` = never). */
  val dailyFreeIdleGrantedEpochDay: Long = 0L,

  val guildId: String? = null,
  val guildName: String? = null,
  val guildTag: String? = null,
  val guildRank: String? = null,
  val guildContributionPoints: Double = 0.0,

  val activeListingsCount: Int = 0,
  val marketplaceSalesGoldEarned: InfinityValue = InfinityValue.ZERO,

  val activeListings: List<PlayerListing> = emptyList(),

  /** Collectibles keyed by id → number of copies owned. */
  val collectibles: Map<String, Long> = emptyMap(),
  /** Shiny collectible counts, kept separate from the plain ones in [collectibles]. */
  val shinyCollectibles: Map<String, Long> = emptyMap(),

  val astralState: AstralState = AstralState(),
  val starlightForge: StarlightForgeState = StarlightForgeState(),
  /** Forging currency balances. */
  val rariteBalance: InfinityValue = InfinityValue.ZERO,
  val epiciteBalance: InfinityValue = InfinityValue.ZERO,
  val legoneBalance: InfinityValue = InfinityValue.ZERO,
  val pristoneBalance: InfinityValue = InfinityValue.ZERO,
  /** Gear-mod forging materials per mod. */
  val modFragments: Map<EquipmentModId, Int> = emptyMap(),
  val modCores: Map<EquipmentModId, Int> = emptyMap(),
  /** Equipped shrine ids. */
  val equippedShrines: List<String> = emptyList(),
  /** Equipped relic ids. */
  val equippedRelics: List<String> = emptyList(),
  /** Owned pet ids. Starts with the Cyber Pup. */
  val unlockedPets: List<String> = listOf("CYBER_PUP"),
  /** The equipped pet, if any. */
  val equippedPetId: String? = null,
  /** Side-game resource banks — see [com.ixralix.core.domain.sidegames.ResourceDepot]. */
  val depot: ResourceDepot = ResourceDepot(),
  /** Fish pantry stock. */
  val fishPantry: FishStock = FishStock(),
  /** Owned side-game tools — see [com.ixralix.core.domain.sidegames.tools.ToolRack]. */
  val toolRack: ToolRack = ToolRack.STARTING,
  /** Storage upgrade levels — see [StorageLevels]. */
  val storageLevels: StorageLevels = StorageLevels.NONE,
  /** Per-zone gathering skills, one entry per zone. */
  val zoneSkills: Map<ResourceZone, ZoneSkill> = ResourceZone.entries.associateWith { ZoneSkill(it) },
  /** Per-activity mastery. */
  val masteryTracks: Map<ActivityId, MasteryTrack> = ActivityId.entries.associateWith { MasteryTrack(it) },
  /** Per-activity high scores. */
  val activityHighScores: Map<ActivityId, ActivityHighScore> = ActivityId.entries.associateWith { ActivityHighScore(it) },
  val appearance: CharacterAppearance = CharacterAppearance.DEFAULT,
  /** Active timed buffs ([ActiveBuffs]). */
  val activeBuffs: ActiveBuffs = ActiveBuffs.EMPTY,
  /**
   * Id of the hero currently loaded into the top-level fields above. Other heroes are
   * kept as [CharacterState] snapshots in [parkedCharacters].
   */
  val activeCharacterId: String = "c1",
  /** Index of every hero, including the active one. */
  val roster: List<CharacterSummary> = listOf(CharacterSummary(id = "c1", name = "Hero")),
  /** Snapshots of heroes not currently loaded, keyed by character id — see [CharacterState]. */
  val parkedCharacters: Map<String, CharacterState> = emptyMap(),
) {
  /** This hero's roster row, or null when absent. */
  fun rosterEntry(id: String): CharacterSummary? = roster.firstOrNull { it.id == id }

  /** Roster with the active row replaced by a summary of the live fields ([CharacterState.fromProfile]), keeping its location. */
  fun rosterWithActiveRefreshed(): List<CharacterSummary> {
    // The active hero's current data lives in the top-level fields, not in its roster row. This
    // summary is rebuilt from those fields so the row reflects current values rather than whatever
    // was last written to the roster.
    val live = CharacterState.fromProfile(this).toSummary()
    // Roster order is preserved. If no row has activeCharacterId, the roster comes back unchanged
    // and no row is added. If several rows share that id, each one is replaced by the same live
    // summary.
    return roster.map { row ->
      if (row.id == activeCharacterId) {
        // The location is taken from the stored row, not from the live summary. A location set on
        // the roster therefore survives the refresh even if the live summary carries a different
        // one.
        live.copy(location = row.location)
      } else {
        row
      }
    }
  }

  /** Account-wide best lifetime stage (drives multi-character unlocks). */
  val accountLifetimeMaxStage: Int
    get() = roster.fold(lifetimeMaxStage) { best, row -> maxOf(best, row.lifetimeMaxStage) }

  /** Character slots unlocked by the ladder, capped at [DEFAULT_CHARACTER_CAP]. */
  val unlockedCharacterSlots: Int
    get() =
      CharacterUnlockLadder
        .unlockedCharacterCount(accountLifetimeMaxStage)
        .coerceAtMost(DEFAULT_CHARACTER_CAP)

  /** True when another hero may be created. */
  val canCreateCharacter: Boolean
    get() = roster.size < unlockedCharacterSlots

  /** Stage needed for the next slot, or null when a slot is free or the cap is reached. */
  val nextCharacterUnlockStage: Long?
    get() =
      if (canCreateCharacter || roster.size >= DEFAULT_CHARACTER_CAP) {
        // Null covers two cases. Either a slot is already free, so nothing needs unlocking, or the
        // roster has reached DEFAULT_CHARACTER_CAP, so no later slot exists even if the ladder
        // lists higher stages. For example, with 10 heroes this is always null.
        null
      } else {
        // This is reached only when every unlocked slot is filled and the roster is below the cap.
        // It asks for the stage of the slot after the current count. For example, with 3 heroes it
        // asks for slot 4.
        CharacterUnlockLadder.requiredLifetimeStageFor(roster.size + 1)
      }

  /** The active hero's location (Arena when it has no roster row). */
  val activeLocation: CharacterLocation
    get() = rosterEntry(activeCharacterId)?.location ?: CharacterLocation.Arena

  /** The active hero is not holding the Arena. */
  val isActiveCharacterAwayFromArena: Boolean
    get() = !activeLocation.holdsArena

  /** The side game the active hero is assigned to, or null. */
  val activeSideGame: ActivityId?
    get() = activeLocation.activityOrNull

  /** The resource zone the active hero is assigned to, or null. */
  val activeZone: ResourceZone?
    get() = activeLocation.zoneOrNull

  /** Heroes whose location holds the Arena, in roster order. */
  val arenaHolders: List<CharacterSummary>
    get() = roster.filter { it.location.holdsArena }

  /** Locations of every non-active hero that does not hold the Arena, keyed by id. */
  val idleAssignments: Map<String, CharacterLocation>
    get() = roster
      .filter { it.id != activeCharacterId && !it.location.holdsArena }
      .associate { it.id to it.location }

  /** Non-active heroes assigned to a side game ([idleAssignments] filtered by activity). */
  val idleSideGameAssignments: Map<String, ActivityId>
    get() = idleAssignments
      .mapNotNull { (id, location) -> location.activityOrNull?.let { id to it } }
      .toMap()

  /** Non-active heroes assigned to a resource zone ([idleAssignments] filtered by zone). */
  val idleZoneAssignments: Map<String, ResourceZone>
    get() = idleAssignments
      .mapNotNull { (id, location) -> location.zoneOrNull?.let { id to it } }
      .toMap()

  /** True when side games are available ([DevGates.sideGamesUnlocked], or stage 100 with at least two heroes). */
  val sideGamesUnlocked: Boolean
    get() =
      DevGates.sideGamesUnlocked ||
        (accountLifetimeMaxStage >= GameBalance.SideGames.UNLOCK_LIFETIME_STAGE &&
          roster.size >= GameBalance.SideGames.UNLOCK_MIN_CHARACTERS)

  /** When [sideGamesUnlocked] is false, the unlock progress; otherwise null. */
  val sideGameUnlockRequirement: SideGameUnlockRequirement?
    get() =
      if (sideGamesUnlocked) {
        // Null also results when DevGates.sideGamesUnlocked alone opens side games, even if the
        // stage and hero-count thresholds are not met.
        null
      } else {
        // The arguments are required stage, current account best stage, required hero count,
        // current hero count, with the thresholds sideGamesUnlocked uses. For example, a best
        // stage of 80 with one hero gives (100, 80, 2, 1).
        SideGameUnlockRequirement(
          GameBalance.SideGames.UNLOCK_LIFETIME_STAGE,
          accountLifetimeMaxStage,
          GameBalance.SideGames.UNLOCK_MIN_CHARACTERS,
          roster.size,
        )
      }

  /** The active hero is the only Arena holder. */
  val arenaHandoverRequired: Boolean
    get() =
      arenaHolders.size == 1 &&
        arenaHolders.single().id == activeCharacterId

  /** Non-active heroes the active one could hand the Arena to. */
  val arenaHandoverCandidates: List<ArenaHandoverCandidate>
    get() =
      roster
        .filter { it.id != activeCharacterId }
        .map { ArenaHandoverCandidate(it.id, it.name, it.location) }

  // DEFAULT_CHARACTER_CAP bounds unlockedCharacterSlots and sets when nextCharacterUnlockStage
  // stops reporting. Because canCreateCharacter compares against the capped slot count, creation
  // is refused once the roster holds this many heroes.
  companion object {
    /** Maximum number of character slots. */
    const val DEFAULT_CHARACTER_CAP = 10
  }
}
