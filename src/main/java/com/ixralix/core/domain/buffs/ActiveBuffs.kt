package com.ixralix.core.domain.buffs

import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId

/**
 * The set of expiring combat stat buffs. Pure Kotlin.
 *
 * Expiry is applied on read: every query takes the current time. An empty set contributes
 * nothing to any stat, so "no active buffs" leaves an [EquippedStatsAggregate] unchanged.
 *
 * The type is immutable: [grant] and [prune] return new instances. It stores whatever it is
 * given; persisted sets should be rebuilt through [restored].
 */
data class ActiveBuffs(
    val buffs: List<ActiveBuff> = emptyList(),
) {

    val size: Int get() = buffs.size

    val isEmpty: Boolean get() = buffs.isEmpty()

    /** Buffs still valid at [nowEpochMs], in stable storage order. */
    fun active(nowEpochMs: Long): List<ActiveBuff> = buffs.filter { it.isActive(nowEpochMs) }

    /**
     * Drop everything no longer valid at [nowEpochMs], dedupe by [ActiveBuff.Key] keeping the
     * highest-[potency][ActiveBuff.potency] entry, and cap the total to [MAX_ACTIVE] keeping the
     * latest-expiring entries. The result is ordered soonest-expiring first. Returns the same
     * instance when nothing changed.
     */
    fun prune(nowEpochMs: Long): ActiveBuffs {
        // Computed once per prune, so every kept buff ends at or before now + 86,400,000 ms.
        val maxExpiry = nowEpochMs + MAX_DURATION_MILLIS
        val byKey = LinkedHashMap<ActiveBuff.Key, ActiveBuff>()
        for (buff in buffs) {
            // Expired entries are dropped before dedupe, so a stale entry can never hold a key
            // against a live one.
            if (!buff.isActive(nowEpochMs)) continue
            // Clamp a far-future expiry so a corrupt store can't hold a buff past the max duration.
            val bounded = if (buff.expiresAtEpochMs > maxExpiry) {
                // The clamped copy is what gets compared and stored, so potency uses the bounded
                // remaining time.
                buff.copy(expiresAtEpochMs = maxExpiry)
            } else {
                buff
            }
            val existing = byKey[bounded.key]
            // Strictly greater: on equal potency the entry seen first in storage order stays,
            // unlike grantWithOutcome, where a tie goes to the newcomer.
            if (existing == null || bounded.potency(nowEpochMs) > existing.potency(nowEpochMs)) {
                byKey[bounded.key] = bounded
            }
        }
        // Sort after dedupe, so capTo keeps the MAX_ACTIVE latest-expiring buffs.
        val kept = capTo(byKey.values.sortedWith(ORDER))
        // List equality is element-wise, so an already normalized store returns this same
        // instance.
        return if (kept == buffs) this else ActiveBuffs(kept)
    }

    /**
     * The outcome of a [grantWithOutcome]: the resulting [buffs] plus whether the proposed buff
     * actually [landed] in them (`true`), or was rejected or dropped (`false`). Callers use
     * [landed] to *report* only the effects that really took hold — a fed meal that loses the
     * refresh must not credit the player with an effect that never changed the store.
     */
    data class Grant(val buffs: ActiveBuffs, val landed: Boolean)

    /**
     * Grant [buff] into the set, returning the new (pruned) set. Two paths:
     *
     *  - **Stacking** — no active buff holds the same `(source, stat)` key, so [buff] is added
     *    alongside every other active buff. Buffs from different sources therefore sum on a stat
     *    they both target.
     *  - **Refresh** — an active buff already holds the key. If the incumbent's [potency]
     *    (`ratingBonus × remainingSeconds`) is *strictly stronger*, [buff] is rejected, the pruned
     *    store is returned and `landed = false`. Otherwise [buff] replaces the incumbent.
     *
     * Guards:
     *  - The effective expiry is bounded to `now + `[MAX_DURATION][MAX_DURATION_MILLIS] (1 day), so
     *    even a [buff] built with an absurd expiry can't become immortal.
     *  - A null or inactive [buff] is a no-op.
     *
     * The result is sorted by [ORDER] and capped by [capTo]; `landed` is true exactly when the
     * bounded [buff] is in the returned set.
     */
    fun grantWithOutcome(buff: ActiveBuff?, nowEpochMs: Long): Grant {
        val pruned = prune(nowEpochMs)
        /**
         * Even a null grant returns the pruned store, so expired entries are still dropped.
         */
        val incoming = buff ?: return Grant(pruned, landed = false)
        if (!incoming.isActive(nowEpochMs)) return Grant(pruned, landed = false) // nothing to grant
        // Clamp the incoming expiry to the same MAX_DURATION ceiling prune() applies to stored entries.
        val boundedIncoming = if (incoming.expiresAtEpochMs > nowEpochMs + MAX_DURATION_MILLIS) {
            incoming.copy(expiresAtEpochMs = nowEpochMs + MAX_DURATION_MILLIS)
        } else {
            incoming
        }
        /**
         * pruned holds at most one buff per key, so this finds the only incumbent.
         */
        val existing = pruned.buffs.firstOrNull { it.key == boundedIncoming.key }
        // Refresh guard: the strictly stronger existing buff holds the key; keep it, reject the
        // weaker incoming.
        if (existing != null && existing.potency(nowEpochMs) > boundedIncoming.potency(nowEpochMs)) {
            return Grant(pruned, landed = false)
        }
        // Either a stack (no same key) or a refresh the incoming won.
        val merged = pruned.buffs.filter { it.key != boundedIncoming.key } + boundedIncoming
        val capped = capTo(merged.sortedWith(ORDER))
        /**
         * capTo can drop the incoming buff when MAX_ACTIVE others expire later. The incumbent was
         * already filtered out, so both are gone and landed is false.
         */
        return Grant(ActiveBuffs(capped), landed = capped.any { it == boundedIncoming })
    }

    /** [grantWithOutcome], discarding the rejected-call signal. Convenience for tests and callers
     * that don't need to report the outcome. */
    fun grant(buff: ActiveBuff?, nowEpochMs: Long): ActiveBuffs = grantWithOutcome(buff, nowEpochMs).buffs

    /**
     * The sum of active buff ratings per stat at [nowEpochMs]. Stats with no active buff do not
     * appear. It is a pure *addition*, so a buff can only ever raise a derived rating.
     */
    fun ratingBonuses(nowEpochMs: Long): Map<GameStatId, Double> {
        val active = active(nowEpochMs)
        if (active.isEmpty()) return emptyMap()
        val out = HashMap<GameStatId, Double>(active.size)
        for (buff in active) {
            // Skip a non-finite or non-positive bonus: one corrupt/imported entry must not
            // poison or lower the derived rating that feeds combat.
            if (!buff.ratingBonus.isFinite() || buff.ratingBonus <= 0.0) continue
            // Different sources on one stat add up: a MEAL 60 and a RUNNERS_HASTE 40 on ATK_SPEED
            // give 100.
            out[buff.statId] = (out[buff.statId] ?: 0.0) + buff.ratingBonus
        }
        return out
    }

    /** Total active buff rating for [statId] at [nowEpochMs] — 0.0 when none is active. */
    fun ratingFor(statId: GameStatId, nowEpochMs: Long): Double =
        buffs.fold(0.0) { acc, buff ->
            if (buff.statId == statId && buff.isActive(nowEpochMs) &&
                buff.ratingBonus.isFinite() && buff.ratingBonus > 0.0
            ) acc + buff.ratingBonus else acc
        }

    // --- Aggregate composition -------------------------------------------------------------

    /**
     * Fold the currently-active buffs onto [aggregate] as a pure *addition*. When no buff is
     * active, the same [aggregate] instance is returned.
     */
    fun applyTo(aggregate: EquippedStatsAggregate, nowEpochMs: Long): EquippedStatsAggregate {
        val bonuses = ratingBonuses(nowEpochMs)
        // Returning the input unchanged keeps its identity when no buff is active.
        if (bonuses.isEmpty()) return aggregate
        val merged = aggregate.statRatings.toMutableMap()
        for ((stat, bonus) in bonuses) {
            // A stat absent from the aggregate starts at 0.0, so a buff can add a stat the
            // aggregate lacks.
            merged[stat] = (merged[stat] ?: 0.0) + bonus
        }
        // Built from a copied map, so the incoming aggregate's map is not modified.
        return EquippedStatsAggregate(merged)
    }

    /** The soonest expiry among the currently-active buffs, or null if none is active. */
    fun nextExpiryEpochMs(nowEpochMs: Long): Long? =
        active(nowEpochMs).minOfOrNull { it.expiresAtEpochMs }

    companion object {
        /**
         * Shared default with no buffs. grant returns a new instance rather than changing it.
         */
        val EMPTY: ActiveBuffs = ActiveBuffs()

        /** Upper bound on how many buffs are retained. */
        private const val MAX_ACTIVE: Int = 8

        /**
         * Storage / effective-expiry ceiling in ms (1 day). Applied in [prune] and
         * [grantWithOutcome] so even a corrupt or far-future stored expiry can't pin a buff
         * "active" forever.
         */
        private val MAX_DURATION_MILLIS: Long = 24L * 60L * 60L * 1000L

        /**
         * Total order: the soonest-expiring buff first, then by source and stat ordinal. [capTo]
         * drops from the front, so the latest-expiring buffs are kept.
         */
        private val ORDER: Comparator<ActiveBuff> = compareBy<ActiveBuff> { it.expiresAtEpochMs }
            .thenBy { it.source.ordinal }
            .thenBy { it.statId.ordinal }

        /** Keep at most [MAX_ACTIVE] buffs from an already soonest-first [ordered] list. */
        private fun capTo(ordered: List<ActiveBuff>): List<ActiveBuff> =
            if (ordered.size <= MAX_ACTIVE) ordered else ordered.drop(ordered.size - MAX_ACTIVE)

        /**
         * Rebuild a persisted buff set through the same normalization a live grant gets, so
         * stored data can't bypass the freshness, duplicate-key, or [MAX_ACTIVE] cap policies.
         */
        fun restored(buffs: List<ActiveBuff>, nowEpochMs: Long): ActiveBuffs =
            ActiveBuffs(buffs).prune(nowEpochMs)
    }
}
