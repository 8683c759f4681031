package com.ixralix.core.data.sync

import com.ixralix.core.data.model.AccountState
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.remote.ProfileRemoteSource
import com.ixralix.core.data.remote.ProfileSerializer
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.session.DeviceSession
import com.ixralix.core.data.session.DeviceSessionPolicy
import com.ixralix.core.data.session.SessionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns the round-trip between the in-memory [GameRepository] cache and the profile documents behind
 * one [ProfileRemoteSource].
 *
 * **Threading.** The mutating entry points ([hydrate], [takeOverSession], [resetForNewIdentity], [save])
 * are suspend functions guarded by a [Mutex]; calling them from multiple coroutines is safe.
 * [startAutoSave] launches a throttled collector; call it exactly once.
 *
 * **Ownership.** The coordinator claims the device lock on hydrate and does not adopt the remote state
 * if another device holds it ([SessionStatus.HeldByOtherDevice]). The UI reads [sessionStatus] to
 * decide whether to render the conflict modal; saves refuse to write unless this device holds the lock.
 *
 * **Throttle.** The auto-save flow saves a debounce interval after the last change (default 5 s) and
 * at a periodic floor (default 10 s) so continuous changes still get saved. See [startAutoSave].
 */
class ProfileSyncCoordinator(
    private val repository: GameRepository,
    private val remote: ProfileRemoteSource,
    internal val sessionId: String,
    private val deviceLabel: String,
    private val now: () -> Long = { System.currentTimeMillis() },
) {

    private val _isHydrated = MutableStateFlow(false)
    val isHydrated: StateFlow<Boolean> = _isHydrated.asStateFlow()

    internal val _sessionStatus = MutableStateFlow<SessionStatus>(SessionStatus.Unknown)
    val sessionStatus: StateFlow<SessionStatus> = _sessionStatus.asStateFlow()

    /**
     * Last error from a sync operation, or null when clean. Surfaced so the UI can show a sync warning
     * banner instead of failing silently. Cleared on the next successful save.
     */
    internal val _lastError = MutableStateFlow<Throwable?>(null)
    val lastError: StateFlow<Throwable?> = _lastError.asStateFlow()

    private var lastSavedState: PlayerProfileState? = null
    private var lastHeartbeatMs: Long = 0L

    private val hydrationLock = Mutex()
    private val saveLock = Mutex()

    /**
     * Load the remote profile, evaluate the device lock and, if this device may take it, claim the lock
     * and adopt the remote state (or seed a new remote profile when none exists). On a conflict the
     * remote state is NOT applied; only [sessionStatus] changes so the caller can surface the modal.
     *
     * @return `Result.success(true)` if the remote profile was adopted; `false` if already hydrated, if
     *         another device holds the lock, or if a new profile was seeded; or the wrapped throwable on
     *         remote failure.
     */
    suspend fun hydrate(): Result<Boolean> = hydrationLock.withLock {
        // Repeat calls after a successful hydration return false without touching the remote.
        if (_isHydrated.value) return Result.success(false)

        val userId = remote.currentUserId().getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }
        val raw = remote.load(userId).getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }

        // A missing document gives a null session, which the policy evaluates like any other.
        val session = raw?.let { DeviceSession.fromMap(it["session"]) }
        when (val decision = DeviceSessionPolicy.evaluate(session, sessionId, now())) {
            is DeviceSessionPolicy.Decision.Claim -> applyRemote(userId, raw)
            is DeviceSessionPolicy.Decision.Conflict -> {
                _sessionStatus.value = SessionStatus.HeldByOtherDevice(
                    deviceLabel = decision.deviceLabel,
                    heartbeatAgeMs = decision.heartbeatAgeMs,
                )
                // A conflict is not a sync error, so any earlier error is cleared while the modal
                // is shown.
                _lastError.value = null
                Result.success(false)
            }
        }
    }

    /**
     * Force-claim the session after the user acts on the conflict modal. Re-reads the remote, claims
     * the lock under this device's identity, then applies the remote profile via the same path as
     * [hydrate]. No-op (returns `Result.success(false)`) if status is not HeldByOtherDevice.
     */
    suspend fun takeOverSession(): Result<Boolean> = hydrationLock.withLock {
        // The policy is not re-evaluated here. The lock is taken even if the other device's
        // heartbeat is fresh.
        if (_sessionStatus.value !is SessionStatus.HeldByOtherDevice) return Result.success(false)

        val userId = remote.currentUserId().getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }
        val raw = remote.load(userId).getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }

        applyRemote(userId, raw)
    }

    private suspend fun applyRemote(
        userId: String,
        raw: Map<String, Any?>?,
    ): Result<Boolean> {
        // The lock is claimed before the remote data is adopted. If the claim fails, the cache,
        // latch and status stay as they were.
        val claimed = claimSession(userId).getOrElse { claimError ->
            // Without the lock we cannot safely proceed — do NOT mark the session Active or hydrate
            // from this read.
            _lastError.value = claimError
            return Result.failure(claimError)
        }
        _sessionStatus.value = SessionStatus.Active
        // The claim counts as a heartbeat, so an unchanged state within 30 s of it is not
        // rewritten.
        lastHeartbeatMs = claimed

        if (raw == null) {
            // No remote yet: seed a default document so the gate clears and later saves have a target.
            _isHydrated.value = true
            repository.setHydrated(true)
            val seed = repository.current
            val session = DeviceSession(sessionId, deviceLabel, claimed, claimed)
            // If the seed write fails (network blip), leave lastSavedState unset so the next save
            // forces a re-write rather than no-op-ing against the in-memory state we never persisted.
            val writeResult = writeAllDocuments(userId, seed, session)
            writeResult.onSuccess {
                lastSavedState = seed
                _lastError.value = null
            }
            writeResult.exceptionOrNull()?.let { _lastError.value = it }
            return Result.success(false)
        }

        val state = composeProfile(userId, raw).getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }
        repository.updateProfile { state }
        // Recording the adopted state means the first auto-save after hydration skips the write
        // unless the state changed or the heartbeat is stale.
        lastSavedState = state
        _isHydrated.value = true
        repository.setHydrated(true)
        _lastError.value = null
        return Result.success(true)
    }

    /**
     * Builds the profile from the root document, the active character's document and the bank
     * document. Roots that still carry the old inline fields serve as the fallback for a missing
     * character or bank document.
     */
    private suspend fun composeProfile(
        userId: String,
        root: Map<String, Any?>,
    ): Result<PlayerProfileState> {
        // A missing or non-String activeCharacterId falls back to "c1".
        val activeCharacterId = root["activeCharacterId"] as? String ?: "c1"
        // The root is only used as a fallback when it still has playerStats or goldBalance.
        // Otherwise a missing character or bank document decodes from null.
        val legacyRoot = if (!root.containsKey("playerStats") && !root.containsKey("goldBalance")) null else root
        val characterRaw = remote.loadCharacter(userId, activeCharacterId)
            .getOrElse { return Result.failure(it) }
            ?: legacyRoot
        val accountRaw = remote.loadBank(userId).getOrElse { return Result.failure(it) }
            ?: legacyRoot
        val remoteCharacter = ProfileSerializer.characterFromMap(characterRaw, activeCharacterId, now())
        val remoteAccount = ProfileSerializer.bankFromMap(accountRaw)
        val remoteRoster = ProfileSerializer.rosterFromMap(root).ifEmpty {
            // Accounts without a stored roster get a one-entry roster built from the active character.
            listOf(remoteCharacter.toSummary())
        }
        // The character is replayed onto the fresh state first, and the bank after it.
        val replayed = remoteAccount.applyTo(remoteCharacter.applyTo(
            PlayerProfileState(activeCharacterId = remoteCharacter.id, roster = remoteRoster),
        ))
        return Result.success(ProfileSerializer.healCurrencyInvariant(replayed))
    }

    /** Writes this device's session into the root document; returns the claim time on success. */
    private suspend fun claimSession(userId: String): Result<Long> {
        val stamp = now()
        val session = DeviceSession(sessionId, deviceLabel, stamp, stamp)
        return remote.save(userId, mapOf("session" to DeviceSession.toMap(session))).map { stamp }
    }

    /** Suspends until [isHydrated] is true. */
    suspend fun awaitHydrated() {
        // StateFlow replays its current value, so this returns at once when hydration already
        // happened.
        isHydrated.first { it }
    }

    /**
     * Load a roster character that is neither active nor parked into the repository cache from its
     * backend document.
     * @return `Result.success(Unit)` once the cache holds the character (or already did), or
     *     `Result.failure(_)` when the remote fails or the character has no document.
     */
    suspend fun loadCharacterIntoCache(id: String): Result<Unit> {
        val profile = repository.current
        // Characters already held as active or parked need no remote read.
        if (id == profile.activeCharacterId || profile.parkedCharacters.containsKey(id)) {
            return Result.success(Unit)
        }
        val userId = remote.currentUserId().getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }
        val raw = remote.loadCharacter(userId, id).getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        } ?: return Result.failure(
            IllegalStateException("Character '$id' is on the roster but has no document."),
        )
        val decoded = ProfileSerializer.characterFromMap(raw, id, now())
        // The roster entry's identity fields take precedence over the ones in the document.
        val summary = profile.rosterEntry(id)
        repository.cacheLoadedCharacter(
            if (summary != null) decoded.copy(
                id = id,
                name = summary.name,
                createdAtEpochMs = summary.createdAtEpochMs,
            ) else decoded,
        )
        return Result.success(Unit)
    }

    /**
     * Clears the hydration latch, session state and cached profile, then hydrates again so the
     * coordinator can be reused for a new identity.
     */
    suspend fun resetForNewIdentity(): Result<Boolean> {
        hydrationLock.withLock {
            // Hold the save lock too so no save runs while the state is being cleared.
            saveLock.withLock {
                // The locks are taken hydrationLock first, then saveLock. Any path that needs both
                // must use the same order, or two callers can deadlock.
                _isHydrated.value = false
                repository.setHydrated(false)
                _sessionStatus.value = SessionStatus.Unknown
                lastSavedState = null
                lastHeartbeatMs = 0L
                // The profile goes back to defaults while the latch is false, so the save gate
                // blocks these defaults from ever being written over the remote profile.
                repository.updateProfile { PlayerProfileState() }
            }
        }
        // Mutex is not reentrant, so hydrate() must run only after both locks are released.
        // Calling it inside the block would suspend forever on hydrationLock.
        return hydrate()
    }

    /**
     * Save the current state. Fail-closed:
     *  - refuses if [isHydrated] is false (prevents overwriting a real save with a default seed),
     *  - refuses if [sessionStatus] is not [SessionStatus.Active] (another device may own the account).
     *
     * Heartbeat skip: when the state equals the last persisted state and the last write is less than
     * 30 s old, nothing is written. Otherwise all documents are written, which also refreshes the
     * session heartbeat.
     *
     * On write failure, [lastError] is set and the failure is returned; success clears it.
     */
    suspend fun save(): Result<Unit> = saveLock.withLock {
        // Hydration is checked before the lock, so a fresh coordinator reports the hydration
        // reason first.
        saveGateFailure()?.let { gateError ->
            _lastError.value = gateError
            return Result.failure(gateError)
        }
        val userId = remote.currentUserId().getOrElse { error ->
            _lastError.value = error
            return Result.failure(error)
        }
        val currentState = repository.current
        val stamp = now()

        // When lastSavedState is null, nothing counts as unchanged, so the first save after a
        // failed seed always writes.
        val unchanged = currentState == lastSavedState
        // If the last write was at 100_000 ms, an unchanged state at 125_000 is skipped (25 s). At
        // 131_000 it is written again to refresh the heartbeat.
        if (unchanged && stamp - lastHeartbeatMs < DeviceSessionPolicy.HEARTBEAT_INTERVAL_MS) {
            return Result.success(Unit)
        }
        val session = DeviceSession(sessionId, deviceLabel, stamp, stamp)
        val writeResult = writeAllDocuments(userId, currentState, session)
        writeResult.onSuccess {
            lastSavedState = currentState
            lastHeartbeatMs = stamp
            _lastError.value = null
        }
        writeResult.exceptionOrNull()?.let { _lastError.value = it }
        return writeResult
    }

    /**
     * Writes the root document with the session, the active character's document, the bank document
     * and the documents of parked characters that changed since the last persisted snapshot, all in
     * one [ProfileRemoteSource.saveAll] call. Character and bank documents carry the session id.
     */
    private suspend fun writeAllDocuments(
        userId: String,
        state: PlayerProfileState,
        session: DeviceSession,
    ): Result<Unit> {
        val active = CharacterState.fromProfile(state)
        val sessionField = mapOf(FIELD_SESSION_ID to session.activeSessionId)
        // This reads lastSavedState before the caller updates it. Because the snapshot only
        // advances on a successful write, parked characters that changed under a failed write are
        // written again on the next attempt.
        val previousParked = lastSavedState?.parkedCharacters ?: emptyMap()
        val characterDocs = buildMap {
            // The active character is written on every save, whether or not it changed.
            put(active.id, ProfileSerializer.characterToMap(active) + sessionField)
            // Without a prior snapshot every parked character is written; afterwards only changed ones.
            for ((id, parked) in state.parkedCharacters) {
                // Comparison uses equals on the parked values. A character that is no longer in
                // parkedCharacters is not written by this pass.
                if (previousParked[id] != parked) {
                    put(id, ProfileSerializer.characterToMap(parked) + sessionField)
                }
            }
        }
        return remote.saveAll(
            userId,
            ProfileSerializer.rootToMap(state) + ("session" to DeviceSession.toMap(session)),
            characterDocs,
            ProfileSerializer.bankToMap(AccountState.fromProfile(state)) + sessionField,
        )
    }

    private fun currentSession(stamp: Long): DeviceSession =
        DeviceSession(sessionId, deviceLabel, stamp, stamp)

    /**
     * Returns an exception describing why this device is not allowed to save, or null if saving is
     * permitted. Hydration is checked first, the device lock second.
     */
    private fun saveGateFailure(): Throwable? = when {
        // This branch blocks a default profile from overwriting a real remote save before
        // hydration completes.
        !_isHydrated.value ->
            IllegalStateException(
                "Refusing to save before hydration: the local profile is still defaults and would overwrite the remote save with an empty one.",
            )
        // Any status other than Active blocks the write, including Unknown before the first
        // hydrate.
        _sessionStatus.value !is SessionStatus.Active ->
            IllegalStateException(
                "Refusing to save without the device lock (status=${_sessionStatus.value}): another device is playing this account and this write would clobber its progress.",
            )
        else -> null
    }

    /**
     * Launch the auto-save loop. Awaits [isHydrated], then saves whenever the repository's game state
     * has been quiet for [debounceMillis], and additionally every [floorMillis] while it changes, so
     * progress is persisted even under continuous UI churn.
     */
    @OptIn(FlowPreview::class)
    fun startAutoSave(
        scope: CoroutineScope,
        debounceMillis: Long = AUTO_SAVE_DEBOUNCE_MILLIS,
        floorMillis: Long = AUTO_SAVE_FLOOR_MILLIS,
    ): Job {
        return scope.launch {
            // Waiting first keeps the save gate from recording a "not hydrated" error for every
            // early change.
            awaitHydrated()
            // Both branches can emit for the same change. saveLock serializes the saves, and the
            // unchanged check turns the second into a no-op. With changes every second for 30 s,
            // saves fire near 10, 20 and 30 s from sample, then about 5 s after the last change
            // from debounce.
            merge(
                repository.gameState.debounce(debounceMillis),
                repository.gameState.sample(floorMillis),
            ).collect {
                // The Result is dropped; failures reach the UI only through lastError.
                save()
            }
        }
    }

    /**
     * Launch the session-watch loop. Awaits [isHydrated], then observes the remote profile and updates
     * [sessionStatus] when the device lock changes hands. Does nothing if no user is signed in.
     */
    fun startSessionWatch(scope: CoroutineScope): Job {
        return scope.launch {
            awaitHydrated()
            // A failed user lookup is treated the same as no signed-in user: the watch ends
            // without setting an error.
            val userId = remote.currentUserId().getOrNull() ?: return@launch
            // catch completes the flow after recording the error, so the watch stops observing
            // after its first upstream failure.
            remote.observe(userId)
                .catch(SessionWatchErrorHandler(this@ProfileSyncCoordinator)::invoke)
                .collect(SessionTakeoverWatcher(this@ProfileSyncCoordinator))
        }
    }

    companion object {
        /** Field carrying the active session id on every character and bank document a save writes. */
        const val FIELD_SESSION_ID: String = "sessionId"

        /** Debounce window — time since the last change before the collector fires a save. */
        const val AUTO_SAVE_DEBOUNCE_MILLIS: Long = 5_000L

        /**
         * Floor — the sampling period that keeps saves coming under continuous change, which the
         * debounce alone would defer indefinitely.
         */
        const val AUTO_SAVE_FLOOR_MILLIS: Long = 10_000L
    }
}
