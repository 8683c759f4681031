/*
 * Sleeps until the given expiry timestamp, then prunes buffs at the clock's current time; a null
 * expiry prunes at once.
 */
package com.ixralix.feature.combat

import kotlinx.coroutines.delay

internal class BuffExpiryAction(
    private val model: CombatViewModel,
) {
    suspend operator fun invoke(expiry: Long?) {
        if (expiry == null) {
            model.gameRepository.pruneBuffs(model.clock().toLong())
            return
        }
        val waitMs = expiry - model.clock().toLong()
        // Past expiries, such as 900 at clock 1000, skip the delay.
        if (waitMs > 0L) {
            delay(waitMs)
        }
        // Prune buffs that have expired by now.
        model.gameRepository.pruneBuffs(model.clock().toLong())
    }
}
