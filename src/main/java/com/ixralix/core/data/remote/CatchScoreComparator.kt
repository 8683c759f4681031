package com.ixralix.core.data.remote

import com.ixralix.core.domain.sidegames.fishing.CaughtFish

/** Orders caught fish by catch score, highest first. */
class CatchScoreComparator<T> : Comparator<Any> {
    /**
     * The arguments are swapped for descending order, and anything that is not a CaughtFish throws
     * ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int = compareValues((b as CaughtFish).catchScore, (a as CaughtFish).catchScore)
}
