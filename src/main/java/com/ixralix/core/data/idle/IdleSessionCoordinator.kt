/*
 * Settles offline progress when the app comes to the foreground, then times the active session so
 * that time spent in the app is credited as idle time. onForeground loads deployed characters,
 * settles earnings and the daily grant, starts the session clock, and may publish a welcome-back
 * summary. tickActiveAccrual and onBackground credit whole elapsed seconds and stamp the inactive
 * time. A sessionStartMs of zero means no session is running, so those calls credit nothing
 * outside a foreground period.
 */
package com.ixralix.core.data.idle

import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class IdleSessionCoordinator(
    private val repo: GameRepository,
    private val now: () -> Long = System::currentTimeMillis,
    private val loadCharacter: suspend (String) -> Boolean = { false },
) {
    private var sessionStartMs: Long = 0L

    // With replay = 1, a collector that subscribes after onForeground still gets the latest
    // welcome, and the extra buffer slot lets tryEmit succeed while a collector is busy.
    private val _welcome = MutableSharedFlow<OfflineWelcome>(replay = 1, extraBufferCapacity = 1)
    val welcome: SharedFlow<OfflineWelcome> = _welcome.asSharedFlow()

    suspend fun onForeground(): OfflineWelcome? {
        val nowMs = now()
        val lastActive = repo.current.lastActiveEpochMs
        // A lastActive of zero means there is no earlier timestamp, so no welcome is built. The
        // coercion keeps a clock that moved backwards from giving negative away time.
        val hadAnchor = lastActive > 0L
        val awaySeconds = ((nowMs - lastActive) / 1000L).coerceAtLeast(0L)

        // Runs before settlement so that deployed characters missing from parkedCharacters get a
        // load attempt first.
        loadDeployedCharacters()

        val summary = repo.settleOfflineEarnings(nowMs)
        repo.grantDailyFreeIdle(nowMs)

        sessionStartMs = nowMs

        // For example, 299 seconds away shows nothing, while 300 or more builds a summary, which
        // is still dropped if worthShowing is false.
        if (hadAnchor && awaySeconds >= WELCOME_BACK_MIN_AWAY_SECONDS) {
            val effectiveRate = IdleEconomy.effectiveIdleMultiplier(
                repo.resolveStats(repo.current.playerStats, nowMs).idleEfficiencyRating,
            )
            val event = OfflineWelcome(
                summary.arena.goldEarned,
                awaySeconds,
                summary.arena.expEarned,
                effectiveRate,
                nowMs,
                summary.arena.consumedSeconds,
                summary.settledLocation,
                summary.sideGameGold,
                summary.sideGameCrystals,
                summary.shardsEarned,
                summary.rariteEarned,
                summary.epiciteEarned,
                summary.legoneEarned,
                summary.pristoneEarned,
                summary.equipmentLoot,
                bankedLines(summary.zone),
                InfinityValue.of(summary.zone?.stardust ?: 0.0),
                summary.zone?.heldBackByCap ?: InfinityValue.ZERO,
                summary.cappedLines,
                summary.deployedPaid,
                summary.deployedUnpaid,
                summary.arena.consumedSeconds == 0L,
            )
            if (!event.worthShowing) return null
            _welcome.tryEmit(event)
            return event
        }
        return null
    }

    private suspend fun loadDeployedCharacters() {
        val deployedIds = repo.current.idleAssignments.keys
        for (charId in deployedIds) {
            if (!repo.current.parkedCharacters.containsKey(charId)) {
                // Load failures are ignored; the character simply stays unloaded.
                runCatching { loadCharacter(charId) }
            }
        }
    }

    private fun bankedLines(zone: ResourceZoneEngine.Settlement?): List<OfflineWelcome.ResourceLine> {
        val produced = zone?.produced ?: return emptyList()
        if (produced.isEmpty()) return emptyList()
        // Drops zero or negative amounts, merges entries that share a stockLine, and puts the
        // largest lines first.
        return produced.entries
            .filter { !(it.value <= 0.0) }
            .groupBy { it.key.stockLine }
            .map { (line, entries) ->
                OfflineWelcome.ResourceLine(line, entries.fold(InfinityValue.ZERO) { acc, entry -> acc + InfinityValue.of(entry.value) })
            }
            .sortedByDescending { it.amount }
    }

    fun tickActiveAccrual(nowEpochMs: Long = now()): Long {
        val start = sessionStartMs
        if (start <= 0L) return 0L
        val elapsedSeconds = (nowEpochMs - start) / 1000L
        if (elapsedSeconds <= 0L) return 0L
        repo.accrueEarnedIdle(elapsedSeconds)
        // Advancing the start by whole seconds keeps the leftover fraction for the next tick. For
        // example, start 10,000 and now 12,700 credit 2 seconds and move the start to 12,000.
        sessionStartMs = start + elapsedSeconds * 1000L
        repo.markInactive(nowEpochMs)
        return elapsedSeconds
    }

    fun onBackground() {
        val nowMs = now()
        if (sessionStartMs > 0L) {
            val activeSeconds = ((nowMs - sessionStartMs) / 1000L).coerceAtLeast(0L)
            if (activeSeconds > 0L) {
                repo.accrueEarnedIdle(activeSeconds)
            }
        }
        repo.markInactive(nowMs)
        // Zero ends the session, so later ticks credit nothing until onForeground restarts it.
        sessionStartMs = 0L
    }

    companion object {
        const val WELCOME_BACK_MIN_AWAY_SECONDS = 300L
    }
}
