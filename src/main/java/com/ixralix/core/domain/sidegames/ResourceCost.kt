package com.ixralix.core.domain.sidegames

/**
 * A sink's resource price, tagged on whether the player named the lines
 * ([HandPicked]) or the game chose them ([Automatic]); the tag decides the
 * spend policy.
 *
 * @see ResourceCost.policyOver
 */
sealed interface ResourceCost {
  /** Requested amount per line. */
  val lines: Map<Resource, Double>

  /**
   * Checks only for entries. A cost whose lines all map to 0.0 still counts as non-empty.
   */
  val isEmpty: Boolean get() = lines.isEmpty()

  /**
   * [HandPicked] spends [base] with its order set to `LOWEST_FIRST`;
   * [Automatic] uses [base] unchanged.
   */
  fun policyOver(base: DepotSpendPolicy): DepotSpendPolicy = when (this) {
    is HandPicked -> base.copy(
      order = SpendOrder.LOWEST_FIRST,
    )
    is Automatic -> base
  }

  /** The player named these exact lines. */
  data class HandPicked(
    override val lines: Map<Resource, Double>,
  ) : ResourceCost

  /** The game chose this mix; spend follows the base policy. */
  data class Automatic(
    override val lines: Map<Resource, Double>,
  ) : ResourceCost

  /**
   * Factories return the interface type. The single-line handPicked builds a one-entry map.
   */
  companion object {
    fun handPicked(lines: Map<Resource, Double>): ResourceCost =
      HandPicked(lines)

    fun handPicked(resource: Resource, amount: Double): ResourceCost =
      HandPicked(mapOf(resource to amount))

    fun automatic(lines: Map<Resource, Double>): ResourceCost =
      Automatic(lines)
  }
}
