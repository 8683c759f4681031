package com.ixralix.core.domain.engine

import com.ixralix.core.domain.math.CharacterStatsResolver
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarTier
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.model.TalentNode
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.UniverseRun
import com.ixralix.core.domain.model.Vec2

/**
 * The Talent Universe's mechanics, as pure functions of (seed, state, input): field
 * generation around any coordinate, reach, selection, stat resolution, and the Big
 * Bang reset.
 *
 * Everything here is deterministic given the same inputs — same seed + same
 * selection sequence yields the same field and the same stats, always.
 */
object TalentUniverseEngine {

    /** Seed used when none is given. */
    const val DEFAULT_SEED: Long = 42L

    /** Default field-generation window radius, in world units. */
    const val DEFAULT_WINDOW_RADIUS: Double = 900.0

    /** Max stage above which stage-scaled reach and universe picks start to accrue. */
    const val UNIVERSE_UNLOCK_STAGE: Int = 100

    /**
     * Added to `TalentState.expansion` on every pick; the reachable radius is divided
     * by the expansion, so each pick shrinks the reach.
     */
    const val EXPANSION_PER_PICK: Double = 0.055

    /** Reach multiplier gained per stage past [UNIVERSE_UNLOCK_STAGE]. */
    const val STAGE_REACH_GAIN: Double = 0.012

    /**
     * Multiplier (always >= 1.0) on the influence radius: exactly 1.0 up to
     * [UNIVERSE_UNLOCK_STAGE], then growing by [STAGE_REACH_GAIN] per stage past it.
     */
    fun stageReachBonus(playerMaxStage: Int): Double {
        // Clamped so stages at or below the unlock leave the bonus at exactly 1.0. At stage 150
        // the bonus is 1.0 + 50 * 0.012 = 1.6, which allows floor(0.6 / 0.055) = 10 universe
        // picks.
        val stagesPast = (playerMaxStage - UNIVERSE_UNLOCK_STAGE).coerceAtLeast(0)
        return 1.0 + stagesPast * STAGE_REACH_GAIN
    }

    /**
     * Picks allowed for [playerMaxStage]: the stage bonus above 1.0 divided by
     * [EXPANSION_PER_PICK], floored. Zero up to and including the unlock stage.
     */
    fun allowedUniversePicks(playerMaxStage: Int): Int =
        kotlin.math.floor((stageReachBonus(playerMaxStage) - 1.0) / EXPANSION_PER_PICK).toInt()

    // -------------------------------------------------------------------------
    // Coordinate hashing: identical inputs -> identical bits.
    // -------------------------------------------------------------------------
    private fun mix64(input: Long): Long {
        var z = input
        // Long multiplication wraps on overflow. The wrap is part of the mixing, so results depend
        // on exact 64-bit arithmetic.
        z = (z xor (z ushr 30)) * -4658895280553007687L
        z = (z xor (z ushr 27)) * -7723592293110705685L
        return z xor (z ushr 31)
    }

    /**
     * Mixes the seed, cell coordinates and salt into a single well-distributed
     * 64-bit value, with a full mix step per folded-in value.
     */
    private fun hash(seed: Long, cx: Long, cy: Long, salt: Long): Long {
        // Every saved node id is resolved again through this hash, so any change here silently
        // reassigns tiers and stats to ids already held in saved state. The same applies to the
        // salt values, the constants and the order of folding.
        val inner = mix64(cy * 2685821657736338717L + salt)
        val mid = mix64(cx * -7046029254386353131L + inner)
        return mix64(seed * -7046029254386353131L + mid)
    }

    /** Maps a hash to [0,1) via its top 53 bits, scaled by exactly 2^-53. */
    private fun unit(seed: Long, cx: Long, cy: Long, salt: Long): Double =
        (hash(seed, cx, cy, salt) ushr 11) * (1.0 / (1L shl 53))

    // -------------------------------------------------------------------------
    // Field generation
    // -------------------------------------------------------------------------

    // Salt per per-cell decision.
    private const val S_EXIST = 1L
    /**
     * Each per-cell decision reads its own salt. Changing a salt value changes that decision for
     * every existing cell.
     */
    private const val S_X = 2L
    private const val S_Y = 3L
    private const val S_TIER = 4L
    private const val S_STAT = 5L
    private const val S_MAG = 6L

    /** Fraction of grid cells that hold a node at all. Sparse — the field is mostly empty space. */
    const val NODE_DENSITY: Double = 0.50

    /** Grid spacing between candidate node cells, in world units. */
    const val CELL_SIZE: Double = 55.0

    /** How far (fraction of CELL_SIZE, each axis) a node can be jittered from its cell center. */
    const val CELL_JITTER: Double = 0.72

    /** The black hole's base influence radius, in world units. */
    const val INFLUENCE_RADIUS: Double = 220.0

    /** Rarity weights for node star tiers, from most to least common; they sum to 1.0. */
    private val TIER_WEIGHTS: List<Pair<StarTier, Double>> = listOf(
        StarTier.WHITE to 0.44,
        StarTier.YELLOW to 0.25,
        StarTier.GREEN to 0.15,
        StarTier.BLUE to 0.08,
        StarTier.PURPLE to 0.05,
        StarTier.ORANGE to 0.025,
        StarTier.PRISMATIC to 0.005
    )

    /** Constellations for YELLOW nodes: a name and the stat pool its nodes roll from. */
    val CONSTELLATIONS: List<Pair<String, List<GameStatId>>> = listOf(
        "Fortune" to listOf(GameStatId.LUCK, GameStatId.DROP_RATE, GameStatId.IDLE_EFF),
        "Harvest" to listOf(GameStatId.EXP_BOOST, GameStatId.GOLD_BOOST, GameStatId.SHARD_BOOST),
        "Bulwark" to listOf(GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.DODGE),
        "Briar" to listOf(GameStatId.RESISTANCE, GameStatId.THORNS, GameStatId.REGEN),
        "Onslaught" to listOf(GameStatId.ATTACK, GameStatId.CRITICAL_RATE, GameStatId.CRIT_DAMAGE),
        "Tempest" to listOf(GameStatId.ATK_SPEED, GameStatId.PENETRATION, GameStatId.VAMP)
    )

    /**
     * Every stat a node is allowed to grant: [CharacterStatsResolver.MAPPED_STATS]
     * plus the gold and shard booster stats.
     */
    val GRANTABLE_STATS: List<GameStatId> =
        (CharacterStatsResolver.MAPPED_STATS + GameStatId.GOLD_BOOST + GameStatId.SHARD_BOOST).distinct()

    /**
     * This list only keeps stats the resolver maps. If none of them are mapped, BLUE nodes roll
     * from an empty pool and grant nothing.
     */
    private val PROGRESSION_STATS = listOf(
        GameStatId.EXP_BOOST, GameStatId.IDLE_EFF, GameStatId.DROP_RATE, GameStatId.LUCK
    ).filter { it in CharacterStatsResolver.MAPPED_STATS }

    /** Candidate stats, stat count and magnitude scaling for one star tier. */
    data class TalentArchetype(
        val candidateStats: List<GameStatId>,
        val statCount: Int,
        val baseMagnitude: Double,
        val magnitudePerRadius: Double
    )

    /**
     * getValue throws for a tier missing here, so every tier that tierForRoll can return needs an
     * entry.
     */
    private val EFFECT_TABLE: Map<StarTier, TalentArchetype> = mapOf(
        StarTier.WHITE to TalentArchetype(
            listOf(
                GameStatId.ATTACK, GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.ATK_SPEED,
                GameStatId.CRITICAL_RATE, GameStatId.LUCK, GameStatId.REGEN
            ),
            1, 25.0, 0.05
        ),
        StarTier.YELLOW to TalentArchetype(GRANTABLE_STATS, 2, 80.0, 0.10),
        StarTier.GREEN to TalentArchetype(GRANTABLE_STATS, 1, 200.0, 0.20),
        StarTier.BLUE to TalentArchetype(PROGRESSION_STATS, 2, 120.0, 0.20),
        StarTier.PURPLE to TalentArchetype(GRANTABLE_STATS, 3, 260.0, 0.30),
        StarTier.ORANGE to TalentArchetype(GRANTABLE_STATS, 4, 380.0, 0.45),
        StarTier.PRISMATIC to TalentArchetype(GRANTABLE_STATS, 6, 600.0, 0.70)
    )

    /** Whether grid cell `(cx, cy)` holds a node at all. */
    private fun cellHasNode(seed: Long, cx: Long, cy: Long): Boolean =
        unit(seed, cx, cy, S_EXIST) < NODE_DENSITY

    /**
     * Walks the cumulative weights. A roll of 0.70 passes 0.44 and 0.69 and stops at 0.84, giving
     * GREEN. Because of floating-point summing, the cumulative total can land a little under 1.0,
     * so the PRISMATIC return catches rolls above it.
     */
    private fun tierForRoll(roll: Double): StarTier {
        var acc = 0.0
        for ((tier, weight) in TIER_WEIGHTS) {
            acc += weight
            if (roll < acc) return tier
        }
        return StarTier.PRISMATIC
    }

    /**
     * The format is c<cx>_<cy>, for example "c-3_5". nodeById parses exactly this shape, so the
     * two must change together.
     */
    private fun cellId(cx: Long, cy: Long): String = "c${cx}_$cy"

    /**
     * Decide exactly what occupies grid cell `(cx, cy)`, or `null` if the cell is
     * empty. Pure — [generateField] calls this for every candidate cell inside its
     * window, and [nodeById] resolves a single id back to its cell and calls this too.
     */
    fun nodeAtCell(seed: Long, cx: Long, cy: Long): TalentNode? {
        // Empty cells return before any other hash is computed.
        if (!cellHasNode(seed, cx, cy)) return null
        // The jitter is (u - 0.5) * 0.72 * 55, which moves the node up to 19.8 units either way
        // from the cell centre at cx * 55.
        val x = cx * CELL_SIZE + (unit(seed, cx, cy, S_X) - 0.5) * CELL_JITTER * CELL_SIZE
        val y = cy * CELL_SIZE + (unit(seed, cx, cy, S_Y) - 0.5) * CELL_JITTER * CELL_SIZE
        val coord = Vec2(x, y)
        // The distance is measured from the world origin, not from the black hole, so grants grow
        // the farther a node lies from the origin.
        val radiusDistance = coord.distanceTo(Vec2.ORIGIN)

        val tier = tierForRoll(unit(seed, cx, cy, S_TIER))

        val archetype = EFFECT_TABLE.getValue(tier)

        val stats: Map<GameStatId, Double>
        val effectId: String?

        if (tier == StarTier.YELLOW) {
            // ushr 1 clears the sign bit before the modulo picks a constellation index.
            val cidx =
                (hash(seed, cx, cy, S_STAT) ushr 1).mod(CONSTELLATIONS.size.toLong()).toInt()
            val (name, pool) = CONSTELLATIONS[cidx]
            // YELLOW rolls from the constellation's pool rather than archetype.candidateStats.
            stats = rollStats(seed, cx, cy, pool, archetype.statCount, archetype, radiusDistance)
            effectId = "constellation_${name.lowercase()}"
        } else {
            stats = rollStats(seed, cx, cy, archetype.candidateStats, archetype.statCount, archetype, radiusDistance)
            effectId = null
        }

        return TalentNode(
            id = cellId(cx, cy),
            baseCoord = coord,
            tier = tier,
            statGrant = stats,
            effectId = effectId
        )
    }

    /** Selects up to [count] distinct stats from [pool] and scales their grants by both archetype and radius. */
    private fun rollStats(
        seed: Long,
        cx: Long,
        cy: Long,
        pool: List<GameStatId>,
        count: Int,
        arche: TalentArchetype,
        radius: Double
    ): Map<GameStatId, Double> {
        // An empty pool yields a node with no grants.
        if (pool.isEmpty()) return emptyMap()
        // The count is capped at the pool size, so the loop can stop once every distinct stat is
        // found.
        val n = count.coerceAtMost(pool.size)
        val chosen = mutableMapOf<GameStatId, Double>()
        var trial = 0L

        // Duplicate picks use up a trial but not a slot. After n * 8 + 8 trials (56 when n = 6),
        // the map may hold fewer than n stats.
        while (chosen.size < n && trial < n * 8L + 8L) {
            val idx =
                (hash(seed, cx, cy, S_STAT + trial).ushr(1))
                    .mod(pool.size.toLong()).toInt()
            val candidate = pool[idx]
            if (candidate !in chosen) {
                val magRoll = unit(seed, cx, cy, S_MAG + trial)
                // The factor 0.4 * u + 0.8 lies in [0.8, 1.2). A YELLOW node 500 units from the
                // origin has a base of 80 + 0.10 * 500 = 130, so each stat grants between 104 and
                // 156.
                chosen[candidate] = (arche.baseMagnitude + arche.magnitudePerRadius * radius) * (0.4 * magRoll + 0.8)
            }
            trial++
        }
        return chosen
    }

    /**
     * Resolve an opaque node id back to its concrete node, or null if the id is not
     * a well-formed node id for [seed]. Pure: the same inputs always resolve to the
     * same node.
     */
    fun nodeById(seed: Long, id: String): TalentNode? {
        // This is the inverse of cellId. It returns null for malformed ids, and also for
        // well-formed ids whose cell is empty.
        if (!id.startsWith("c")) return null
        val rest = id.substring(1)
        val sep = rest.indexOf('_')
        // sep <= 0 rejects ids with an empty cx part.
        if (sep <= 0) return null
        val cx = rest.substring(0, sep).toLongOrNull() ?: return null
        val cy = rest.substring(sep + 1).toLongOrNull() ?: return null
        return nodeAtCell(seed, cx, cy)
    }

    private fun forEachCellInDisc(centre: Vec2, radius: Double, action: (Long, Long) -> Unit) {
        val minCx = kotlin.math.floor((centre.x - radius) / CELL_SIZE).toLong()
        val maxCx = kotlin.math.floor((centre.x + radius) / CELL_SIZE).toLong()
        val minCy = kotlin.math.floor((centre.y - radius) / CELL_SIZE).toLong()
        val maxCy = kotlin.math.floor((centre.y + radius) / CELL_SIZE).toLong()

        for (cx in minCx..maxCx) for (cy in minCy..maxCy) action(cx, cy)
    }

    /**
     * Field generation as a function of `(seed, centre)`: every node within
     * [windowRadius] of [centre] is included. Node existence, jitter, tier and effect
     * are hashed from the cell coordinates alone, so the same physical node gets the
     * same attributes no matter which window it was generated through.
     */
    fun generateField(
        seed: Long = DEFAULT_SEED,
        centre: Vec2 = Vec2.ORIGIN,
        windowRadius: Double = DEFAULT_WINDOW_RADIUS,
    ): TalentField {
        val nodes = mutableListOf<TalentNode>()

        // These bounds form a square around the centre, and the distance check below trims it to a
        // disc. For the origin with radius 900, each axis spans cells -17..16, which is 1156
        // cells.
        val minCx = kotlin.math.floor((centre.x - windowRadius) / CELL_SIZE).toLong()
        val maxCx = kotlin.math.floor((centre.x + windowRadius) / CELL_SIZE).toLong()
        val minCy = kotlin.math.floor((centre.y - windowRadius) / CELL_SIZE).toLong()
        val maxCy = kotlin.math.floor((centre.y + windowRadius) / CELL_SIZE).toLong()

        for (cx in minCx..maxCx) {
            for (cy in minCy..maxCy) {
                val node = nodeAtCell(seed, cx, cy)
                // The check uses the jittered coordinate, not the cell centre.
                if (node != null && node.baseCoord.distanceTo(centre) <= windowRadius) {
                    nodes += node
                }
            }
        }
        return TalentField(seed, nodes)
    }

    // -------------------------------------------------------------------------
    // The current black-hole position (derived, not stored)
    // -------------------------------------------------------------------------

    /**
     * Where this run's black hole currently sits, in world space — resolved from
     * `state.blackHoleNodeId` back to that node's static `baseCoord`. Falls back to
     * the origin when nothing has been picked yet or the id doesn't resolve.
     *
     * Takes [seed] directly rather than a whole `TalentField`, since [nodeById]
     * re-resolves the id from the seed alone.
     */
    fun blackHoleCoord(seed: Long, state: TalentState): Vec2 =
        state.blackHoleNodeId?.let { nodeById(seed, it)?.baseCoord } ?: Vec2.ORIGIN

    /** Convenience overload taking a `TalentField` — only its `seed` is ever read. */
    fun blackHoleCoord(field: TalentField, state: TalentState): Vec2 =
        blackHoleCoord(field.seed, state)

    /**
     * The black hole's current reachable radius: how far from its current position a
     * new node can be, given its expansion level, without the stage bonus.
     */
    fun reachableRadius(state: TalentState): Double = INFLUENCE_RADIUS / state.expansion

    /** Stage-aware overload of [reachableRadius], scaled by [stageReachBonus]. */
    fun reachableRadius(state: TalentState, playerMaxStage: Int): Double =
        (INFLUENCE_RADIUS * stageReachBonus(playerMaxStage)) / state.expansion

    /**
     * Every not-yet-acquired node currently inside the black hole's reach, measured
     * from `blackHoleCoord(field, state)`. Empty means the player has hit the horizon
     * (see `isAtHorizon`).
     */
    fun reachableNodes(field: TalentField, state: TalentState): List<TalentNode> =
        reachableNodes(field.seed, state, reachableRadius(state))

    /** Stage-aware overload of [reachableNodes], using [playerMaxStage] for the reach. */
    fun reachableNodes(field: TalentField, state: TalentState, playerMaxStage: Int): List<TalentNode> =
        reachableNodes(field.seed, state, reachableRadius(state, playerMaxStage))

    private fun reachableNodes(
        seed: Long,
        state: TalentState,
        reach: Double
    ): List<TalentNode> {
        // Reach is measured from the black hole's node, or from the origin before the first pick.
        val bh = blackHoleCoord(seed, state)
        val result = mutableListOf<TalentNode>()

        val minCx = kotlin.math.floor((bh.x - reach) / CELL_SIZE).toLong()
        val maxCx = kotlin.math.floor((bh.x + reach) / CELL_SIZE).toLong()
        val minCy = kotlin.math.floor((bh.y - reach) / CELL_SIZE).toLong()
        val maxCy = kotlin.math.floor((bh.y + reach) / CELL_SIZE).toLong()

        for (cx in minCx..maxCx) {
            for (cy in minCy..maxCy) {
                val node = nodeAtCell(seed, cx, cy)
                // Acquired nodes are excluded, and that includes the node the black hole sits on.
                if (node != null &&
                    node.id !in state.acquiredNodeIds &&
                    node.baseCoord.distanceTo(bh) <= reach
                ) {
                    result += node
                }
            }
        }
        return result
    }

    /** True when no unacquired node is within the stage-aware reach — the horizon. */
    fun isAtHorizon(field: TalentField, state: TalentState, playerMaxStage: Int): Boolean =
        reachableNodes(field, state, playerMaxStage).isEmpty()

    /** Overload of [isAtHorizon] without the stage bonus. */
    fun isAtHorizon(field: TalentField, state: TalentState): Boolean =
        reachableNodes(field, state).isEmpty()

    // -------------------------------------------------------------------------
    // Selection
    // -------------------------------------------------------------------------

    data class SelectionResult(
        val newState: TalentState,
        val grantedStats: Map<GameStatId, Double>,
        val effectId: String?,
        /** The expansion this pick added. */
        val pushBackApplied: Double,
        /** True when no unexplored node is reachable from the new position. */
        val reachedHorizon: Boolean
    )

    /**
     * Select the node with id [nodeId]. Returns null when the id isn't a well-formed
     * node id for this field's seed, was already acquired, or isn't within the
     * black hole's current reach.
     */
    fun select(field: TalentField, state: TalentState, nodeId: String, playerMaxStage: Int): SelectionResult? =
        select(field.seed, state, nodeId, reachableRadius(state, playerMaxStage), { isAtHorizon(field, it, playerMaxStage) })

    fun select(field: TalentField, state: TalentState, nodeId: String): SelectionResult? =
        select(field.seed, state, nodeId, reachableRadius(state), { isAtHorizon(field, it) })

    private fun select(
        seed: Long,
        state: TalentState,
        nodeId: String,
        reach: Double,
        horizonAfter: (TalentState) -> Boolean,
    ): SelectionResult? {
        val node = nodeById(seed, nodeId) ?: return null
        // This runs after nodeById, so a malformed id and an already-acquired id both return null.
        if (nodeId in state.acquiredNodeIds) return null

        val bhBefore = blackHoleCoord(seed, state)

        // Reach is checked from the position before the move.
        if (node.baseCoord.distanceTo(bhBefore) > reach) return null

        // Each pick raises expansion by 0.055. After four picks from 1.0, expansion is 1.22, so
        // the unbonused reach falls from 220 to about 180.3.
        val newState = state.copy(
            acquiredNodeIds = state.acquiredNodeIds + nodeId,
            // Selecting a node also moves the black hole onto it.
            blackHoleNodeId = nodeId,
            expansion = state.expansion + EXPANSION_PER_PICK,
            pointsSpent = state.pointsSpent + 1,
        )
        // The horizon is evaluated from the new position with the new, smaller reach.
        return SelectionResult(
            newState = newState,
            grantedStats = node.statGrant,
            effectId = node.effectId,
            pushBackApplied = EXPANSION_PER_PICK,
            reachedHorizon = horizonAfter(newState)
        )
    }

    // -------------------------------------------------------------------------
    // Stat resolution ("bolt-on", never destructive)
    // -------------------------------------------------------------------------

    /**
     * The summed grant from every node acquired across the current universe AND every
     * past universe snapshotted on `state.pastUniverses`. Every grant is a plain
     * additive contribution. The field is not read; both seeds come from `state`.
     */
    fun totalStatGrants(field: TalentField, state: TalentState): Map<GameStatId, Double> =
        totalStatGrants(state)

    /** The fully self-contained resolver — both seeds come from `state`, no field needed. */
    fun totalStatGrants(state: TalentState): Map<GameStatId, Double> {
        // Stats no node grants are absent from the result, not present as 0.0.
        val result = HashMap<GameStatId, Double>()

        fun addGrantsFor(seed: Long, acquiredIds: Set<String>) {
            for (id in acquiredIds) {
                // Ids that no longer resolve to a node are skipped without error.
                val node = nodeById(seed, id) ?: continue
                for ((stat, value) in node.statGrant) {
                    result[stat] = (result[stat] ?: 0.0) + value
                }
            }
        }

        // Past universes are resolved with their own seeds, so their grants persist after every
        // Big Bang.
        addGrantsFor(state.seed, state.acquiredNodeIds)
        for (past in state.pastUniverses) {
            addGrantsFor(past.seed, past.acquiredNodeIds)
        }
        return result
    }

    // -------------------------------------------------------------------------
    // The Big Bang reset
    // -------------------------------------------------------------------------

    /**
     * Snapshots the current universe into `pastUniverses`, then starts a fresh universe
     * with a new seed derived from the old seed and snapshot count. The snapshot keeps
     * the old seed and its acquired ids, so their grants still count in [totalStatGrants].
     *
     * The caller is responsible for checking [isAtHorizon] first; this does not enforce
     * that precondition itself.
     */
    fun generateBigBang(state: TalentState): TalentState {
        // Adding the snapshot count makes successive resets from a chain of seeds produce distinct
        // inputs. The addition wraps on overflow.
        val newSeed = mix64(state.seed + state.pastUniverses.size + 1L)
        // The reset also costs one point. canBigBang compares pointsSpent, including node picks,
        // against allowedUniversePicks.
        val updated = state.copy(
            seed = newSeed,
            acquiredNodeIds = emptySet(),
            blackHoleNodeId = null,
            expansion = 1.0,
            pointsSpent = state.pointsSpent + 1,
            pastUniverses = state.pastUniverses + UniverseRun(state.seed, state.acquiredNodeIds),
        )
        return updated
    }

    /**
     * Whether the Big Bang option can appear right now: the player must be at the
     * horizon (see `isAtHorizon`) and `state.pointsSpent` must still be below
     * `allowedUniversePicks` for [playerMaxStage].
     */
    fun canBigBang(field: TalentField, state: TalentState, playerMaxStage: Int): Boolean =
        isAtHorizon(field, state, playerMaxStage) && state.pointsSpent < allowedUniversePicks(playerMaxStage)
}
