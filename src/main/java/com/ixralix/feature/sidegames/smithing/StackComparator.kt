/*
 * Orders map entries by their resource key alone and ignores their values.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.sidegames.Resource

class StackComparator<T>(private val comparator: Comparator<Resource>) : Comparator<Map.Entry<Resource, T>> {
    /**
     * Entries with equal keys compare as 0.
     */
    override fun compare(a: Map.Entry<Resource, T>, b: Map.Entry<Resource, T>): Int =
        comparator.compare(a.key, b.key)
}
