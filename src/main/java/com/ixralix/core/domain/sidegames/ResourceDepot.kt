package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.storage.StorageUpgrades
import kotlin.math.abs
import kotlin.math.pow

/**
 * The central, unbounded deposit every side game writes to.
 *
 * Keys are **stack keys**, not raw qualities. A resource is banded to its
 * stack floor ([QualityScale.bandFloor]), so a fractional quality piles up on
 * its banded stack instead of creating a separate entry per quality.
 *
 * The number of distinct stacks is bounded by [MAX_STACKS]. Once the depot
 * holds that many, a deposit for a key it doesn't hold yet goes to the
 * nearest existing band of the same kind, tier and rarity
 * ([nearestExistingBand]), if there is one.
 */
class ResourceDepot private constructor(
    val balances: Map<Resource, InfinityValue>,
    @Suppress("UNUSED_PARAMETER") alreadyNormalised: Boolean,
) {
    /**
     * Public construction always normalises: keys are banded, duplicates are summed and
     * non-positive amounts are dropped.
     */
    constructor(balances: Map<Resource, InfinityValue> = emptyMap()) : this(normalize(balances), true)

    /**
     * This goes through the public constructor, so the new balances are normalised again.
     */
    fun copy(balances: Map<Resource, InfinityValue> = this.balances): ResourceDepot = ResourceDepot(balances)

    /**
     * Equality looks only at the balances, which are already normalised.
     */
    override fun equals(other: Any?): Boolean = other is ResourceDepot && balances == other.balances

    override fun hashCode(): Int = balances.hashCode()

    override fun toString(): String = "ResourceDepot(${balances.size} stacks)"

    /**
     * Outcome of a [deposit]: the resulting depot, how much was stored and how
     * much did not fit under the cap.
     */
    data class Deposit(
        val depot: ResourceDepot,
        val stored: InfinityValue,
        val overflow: InfinityValue,
    ) { val wasCapped: Boolean get() = !overflow.isZero }

    /**
     * Only the exact banded stack is read, not other stacks on the same line.
     */
    fun balanceOf(resource: Resource): InfinityValue = balances[stackKey(resource)] ?: InfinityValue.ZERO

    /** Whether the stock that may fund [resource] under [policy] covers [amount]. */
    fun has(resource: Resource, amount: Double, policy: DepotSpendPolicy = DepotSpendPolicy.UNRESTRICTED): Boolean =
        covers(stockFor(resource, policy), amount)

    /**
     * Whether the depot can pay [cost] under [policy]. When every requirement
     * sits on its own stock line, each one is checked against its combined
     * stock; otherwise the real allocator decides.
     */
    fun canAfford(cost: Map<Resource, Double>, policy: DepotSpendPolicy = DepotSpendPolicy.UNRESTRICTED): Boolean {
        val demand = demandByRequirement(cost)
        if (demand.isEmpty()) return true
        // This compares the stock lines of the banded keys. Two requirements on one line could
        // each pass the per-line check but fail together.
        val sameLine = demand.keys.map { it.stockLine }.toSet().size < demand.size
        if (!sameLine) return demand.all { (requirement, amount) -> covers(stockFor(requirement, policy), amount) }
        // Requirements sharing a stock line may compete for the same stacks,
        // so only the real allocator can tell whether all of them fit.
        return spend(cost, policy) != null
    }

    /**
     * Store `amount` at the banded stack, subject to an optional [cap] on the
     * total held on the stack's line. When the line is already at the cap,
     * nothing is stored; otherwise only the remaining room is stored and the
     * excess becomes [Deposit.overflow]. With `cap == null` the entire amount
     * is stored.
     */
    fun deposit(resource: Resource, amount: Double, cap: InfinityValue? = null): Deposit {
        // A zero or negative amount returns this same depot, storing nothing and overflowing
        // nothing.
        if (amount <= 0.0) return Deposit(this, InfinityValue.ZERO, InfinityValue.ZERO)

        val key = stackTargetFor(resource)
        val current = balances[key] ?: InfinityValue.ZERO
        val total = InfinityValue.of(amount)
        if (cap == null) return Deposit(withBalance(key, current + total), total, InfinityValue.ZERO)

        // The cap applies to the whole line (same kind and tier, positive stacks only), not just
        // the target stack.
        val line = totalStock(key.stockLine)
        if (line >= cap) return Deposit(this, InfinityValue.ZERO, total)

        // For example, with a cap of 100 and 80 already on the line, a deposit of 30 stores 20 and
        // overflows 10.
        val room = cap - line
        return if (total <= room) {
            Deposit(withBalance(key, current + total), total, InfinityValue.ZERO)
        } else {
            Deposit(withBalance(key, current + room), room, total - room)
        }
    }

    /**
     * Atomically spend every `(resource → amount)` in [cost], applying
     * [policy] to stack selection. Returns the new [ResourceDepot] when the
     * full set could be paid, or `null` otherwise (see [SpendOutcome]).
     */
    fun spend(cost: Map<Resource, Double>, policy: DepotSpendPolicy): ResourceDepot? =
        (spendOutcome(cost, policy) as? SpendOutcome.Paid)?.depot

    /**
     * [spendOutcome] for a [ResourceCost], with the cost's own policy
     * ([ResourceCost.policyOver]) applied over [base].
     */
    fun spendOutcome(cost: ResourceCost, base: DepotSpendPolicy): SpendOutcome =
        spendOutcome(cost.lines, cost.policyOver(base))

    /** [spend] for a [ResourceCost], with the cost's own policy applied over [base]. */
    fun spend(cost: ResourceCost, base: DepotSpendPolicy): ResourceDepot? = spend(cost.lines, cost.policyOver(base))

    /**
     * Attempt to spend [cost] under [policy], distinguishing "not enough
     * stock" ([SpendOutcome.InsufficientStock]) from "stock exists, but the
     * policy excluded it" ([SpendOutcome.BlockedByPolicy]). In the latter
     * case the outcome lists the rarity of every excluded stack that some
     * requirement could have drawn from.
     */
    fun spendOutcome(cost: Map<Resource, Double>, policy: DepotSpendPolicy): SpendOutcome {
        trySpend(cost, policy)?.let { return SpendOutcome.Paid(it) }
        // When every rarity is allowed, a retry without restrictions could not succeed either.
        if (policy.allowedRarities.containsAll(DepotSpendPolicy.ALL_RARITIES)) {
            // The policy already admits every rarity, so it can't be what blocked the spend.
            return SpendOutcome.InsufficientStock
        }
        // If even the unrestricted spend fails, the shortfall is real stock, not the policy.
        trySpend(cost, DepotSpendPolicy.UNRESTRICTED) ?: return SpendOutcome.InsufficientStock

        // Unrestricted succeeded, so the policy is what blocked the spend.
        val blocking = balances.keys
            .filter { stockKey ->
                !policy.allows(stockKey) &&
                    demandByRequirement(cost).keys.any { requirement -> stockKey.satisfies(requirement) }
            }
            .mapTo(LinkedHashSet()) { it.rarity }
        // Rarities keep the order of the balances' keys, each listed once.
        return SpendOutcome.BlockedByPolicy(blocking)
    }

    /** The all-or-nothing allocator behind [spendOutcome]: null when any requirement can't be funded. */
    private fun trySpend(cost: Map<Resource, Double>, policy: DepotSpendPolicy): ResourceDepot? {
        val demand = demandByRequirement(cost)
        // An empty or all non-positive cost succeeds without changing anything.
        if (demand.isEmpty()) return this

        // Draws go into a working copy, so returning null on any requirement leaves this depot
        // untouched.
        val next = balances.toMutableMap()
        // Requirements are served in descending order.
        val ordered = demand.entries.sortedByDescending { it.key }

        // Requirements are taken in descending Resource order, so earlier ones get first pick of
        // any stacks they share with later ones.
        for ((requirement, amount) in ordered) {
            var remaining = InfinityValue.of(amount)
            // Candidates come from the working copy, so stacks already drained by an earlier
            // requirement are no longer available.
            val candidates = next.keys
                .filter { it.satisfies(requirement) && policy.allows(it) }
                .sorted()
            for (key in policy.arrange(candidates)) {
                if (!remaining.isPositive) break
                val available = next[key] ?: continue
                if (!available.isPositive) continue
                if (available <= remaining) {
                    remaining = remaining - available
                    // A stack that is fully drained is removed, so the result holds no zero
                    // entries.
                    next.remove(key)
                    continue
                }
                next[key] = available - remaining
                remaining = InfinityValue.ZERO
            }
            // A remainder up to one part in 10^12 of the requested amount still counts as paid and
            // is never charged. For example, asking for 1e6 succeeds with up to 1e-6 left unpaid.
            if (remaining > InfinityValue.of(SPEND_ROUNDING_TOLERANCE * amount)) return null
        }

        return copy(next)
    }

    /**
     * Same tolerance as spending, so has/canAfford agree with spend near the exact amount.
     */
    private fun covers(stock: InfinityValue, amount: Double): Boolean =
        stock >= InfinityValue.of((1.0 - SPEND_ROUNDING_TOLERANCE) * amount)

    /**
     * This skips normalisation, so the key must already be banded and the balance positive, as it
     * is for every deposit path.
     */
    private fun withBalance(key: Resource, balance: InfinityValue): ResourceDepot = ResourceDepot(balances + (key to balance), true)

    /**
     * Collapses a raw `(resource → amount)` cost down to one entry per
     * banded stack key, summing duplicates and dropping non-positive amounts.
     */
    private fun demandByRequirement(cost: Map<Resource, Double>): Map<Resource, Double> {
        if (cost.isEmpty()) return emptyMap()
        val result = LinkedHashMap<Resource, Double>(cost.size)
        for ((resource, amount) in cost) {
            if (amount <= 0.0) continue
            val key = stackKey(resource)
            // Qualities in the same band add into a single demand entry.
            result[key] = (result[key] ?: 0.0) + amount
        }
        return result
    }

    fun stacksOf(kind: ResourceKind): Map<Resource, InfinityValue> =
        balances.filterKeys { it.kind == kind }.filterValues { it.isPositive }

    /** Every positive stack that [Resource.isSameStock] matches with [resource]. */
    fun stacksLike(resource: Resource): Map<Resource, InfinityValue> =
        balances.filterKeys { it.isSameStock(resource) }.filterValues { it.isPositive }

    /** Every positive stack of [line]'s kind and tier. */
    fun stacksIn(line: Resource.StockLine): Map<Resource, InfinityValue> =
        balances
            .filterKeys { it.kind == line.kind && it.tier == line.tier }
            .filterValues { it.isPositive }

    fun totalStock(resource: Resource): InfinityValue = totalStock(resource.stockLine)

    fun totalStock(line: Resource.StockLine): InfinityValue =
        stacksIn(line).values.fold(InfinityValue.ZERO, InfinityValue::plus)

    /**
     * Combined stock able to fund [requirement]: the sum over **every** stack
     * that satisfies its banded key and that [policy] allows, not just the
     * best single stack.
     */
    fun stockFor(requirement: Resource, policy: DepotSpendPolicy = DepotSpendPolicy.UNRESTRICTED): InfinityValue {
        // The requirement is banded before matching, the same way spends are.
        val banded = stackKey(requirement)
        return balances.entries
            .filter { it.key.satisfies(banded) && policy.allows(it.key) }
            .fold(InfinityValue.ZERO) { total, (_, amount) -> total + amount }
    }

    /** The greatest held stack among [stacksLike] for [resource], or null when none is held. */
    fun bestStackOf(resource: Resource): Resource? = stacksLike(resource).keys.maxOrNull()

    fun bestOfKind(kind: ResourceKind): Resource? =
        balances.filterKeys { it.kind == kind }.filterValues { it.isPositive }.keys.maxOrNull()

    private fun stackTargetFor(resource: Resource): Resource {
        val key = stackKey(resource)
        // Existing keys and new keys below the limit are stored as they are. Without a band of the
        // same kind, tier and rarity, a new stack is still created, so the count can go past
        // MAX_STACKS.
        if (balances.containsKey(key) || balances.size < MAX_STACKS) return key
        return nearestExistingBand(key) ?: key
    }

    /**
     * When two bands are equally far in quality, the one earlier in Resource order wins.
     */
    private fun nearestExistingBand(key: Resource): Resource? =
        balances.keys
            .filter { it.kind == key.kind && it.tier == key.tier && it.rarity == key.rarity }
            .minWithOrNull(compareBy({ abs(it.quality - key.quality) }, { it }))

    companion object {
        /** Distinct stacks held before deposits for new keys merge into an existing band. */
        const val MAX_STACKS = 2000

        /** Relative shortfall a spend may leave unpaid, to absorb rounding. */
        const val SPEND_ROUNDING_TOLERANCE = 1e-12

        fun stackKey(resource: Resource): Resource {
            val floor = QualityScale.bandFloor(resource.quality)
            // A quality already on its floor keeps the original instance instead of making a copy.
            return if (resource.quality == floor) resource else resource.copy(quality = floor)
        }

        private fun normalize(raw: Map<Resource, InfinityValue>): Map<Resource, InfinityValue> {
            if (raw.isEmpty()) return emptyMap()
            val result = LinkedHashMap<Resource, InfinityValue>(raw.size)
            for ((resource, amount) in raw) {
                if (!amount.isPositive) continue
                val key = stackKey(resource)
                result[key] = (result[key] ?: InfinityValue.ZERO) + amount
            }
            return result
        }

        /**
         * The soft cap for a stock line holding a **common** material: a base
         * of 1000 divided by the line's tier and scaled up by mastery, stage
         * and purchased storage.
         */
        fun softCapFor(
            line: Resource.StockLine,
            masteryLevel: Int,
            maxStage: Int,
            storage: StorageLevels = StorageLevels.NONE,
        ): InfinityValue = capFor(1000.0, line, masteryLevel, maxStage, storage)

        /**
         * The soft cap for a stock line holding a **rare** material: the same
         * scaling as [softCapFor], from a base of 100.
         */
        fun rareSoftCapFor(
            line: Resource.StockLine,
            masteryLevel: Int,
            maxStage: Int,
            storage: StorageLevels = StorageLevels.NONE,
        ): InfinityValue = capFor(100.0, line, masteryLevel, maxStage, storage)

        private fun capFor(
            base: Double,
            line: Resource.StockLine,
            masteryLevel: Int,
            maxStage: Int,
            storage: StorageLevels,
        ): InfinityValue {
            // Mastery level 1 or below gives 1.0, and each further level multiplies by 1.22. Stage
            // is clamped at 0. For example, base 1000, tier 2 and mastery 3 give 500 × 1.4884 =
            // 744.2, before the stage and storage factors.
            val byMastery = 1.22.pow((masteryLevel - 1).coerceAtLeast(0))
            val byStage = 1.015.pow(maxStage.coerceAtLeast(0))
            // Higher tiers get a proportionally lower cap.
            val tierPenalty = 1.0 / line.tier
            val byPurchase = storage.multiplierOn(StorageUpgrades.StorageTrack.DEPOT)
            return InfinityValue.of(base * tierPenalty)
                .times(InfinityValue.of(byMastery))
                .times(InfinityValue.of(byStage))
                .times(InfinityValue.of(byPurchase))
        }

        /** Common soft cap for a concrete stack, on the resource's own line. */
        fun softCapFor(
            resource: Resource,
            masteryLevel: Int,
            maxStage: Int,
            storage: StorageLevels = StorageLevels.NONE,
        ): InfinityValue = softCapFor(resource.stockLine, masteryLevel, maxStage, storage)

        /**
         * Consumption multiplier for [current] against its soft [cap]: 1.0× at or
         * below 75 %, then a linear decay that reaches exactly 0.0× at 100 %, and
         * 0.0× above it. A zero or non-positive cap yields 0.0×.
         */
        fun throttleFor(current: InfinityValue, cap: InfinityValue): Double {
            if (cap.isZero || !cap.isPositive) return 0.0
            // An empty or negative stock always consumes at full rate.
            if (current <= InfinityValue.ZERO) return 1.0
            // The knee, as a fraction at which throttling begins.
            val knee = cap.times(0.75)
            if (current <= knee) return 1.0
            if (current >= cap) return 0.0
            // For example, with a cap of 1000 the knee is 750, so at 900 the excess is 150 of 250
            // and the multiplier is 0.4.
            val flatToCapSpan = cap - knee
            val excess = current - knee
            // This guards the division against a span that rounds down to zero.
            if (flatToCapSpan.isZero) return 0.0
            // Linear 1.0 → 0.0 across the excess band, exactly 0.0 at the cap.
            return (1.0 - excess.div(flatToCapSpan).toDouble()).coerceIn(0.0, 1.0)
        }
    }
}
