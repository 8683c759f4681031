package com.ixralix.core.designsystem.mvi

import androidx.lifecycle.ViewModel
import com.ixralix.core.domain.mvi.MviEffect
import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.mvi.MviState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Base ViewModel implementing MVI architectural pattern.
 * 
 * @param S The UI State representing the current state of the screen
 * @param I The User intents/actions
 * @param E The One-time effects
 */
abstract class AndroidBaseViewModel<S : MviState, I : MviIntent, E : MviEffect>(
    initialState: S
) : ViewModel() {

    // Inner mutable state
    private val _uiState = MutableStateFlow(initialState)
    
    /**
     * Current state for observing in the UI
     */
    val uiState: StateFlow<S> = _uiState.asStateFlow()

    // Inner mutable side effect channel
    private val _effect = MutableSharedFlow<E>()
    /**
     * With no replay and no buffer, an effect emitted while nothing collects is dropped, not
     * queued for a later collector.
     */
    val effect: SharedFlow<E> = _effect.asSharedFlow()

    /**
     * Retrieves the current state snapshot.
     */
    val currentState: S
        get() = _uiState.value

    /**
     * Processes user intent. Should be implemented by the subclass.
     */
    abstract fun processIntent(intent: I)

    /**
     * Atomically updates the current state.
     */
    fun updateState(reducer: (S) -> S) {
        // update retries on a concurrent write, so the reducer may run more than once and must be
        // free of side effects.
        _uiState.update(reducer)
    }

    /**
     * Emits a one-time side effect. Must be called from within a coroutine.
     */
    suspend fun emitEffect(effect: E) {
        // Suspends until every current collector has taken the effect, so a slow collector holds
        // up the caller.
        _effect.emit(effect)
    }
}
