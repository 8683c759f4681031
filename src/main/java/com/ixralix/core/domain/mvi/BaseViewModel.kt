package com.ixralix.core.domain.mvi

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class BaseViewModel<S : MviState, I : MviIntent, E : MviEffect>(initialState: S) {

    private val _uiState = MutableStateFlow(initialState)

    /** Observe this from the UI layer to react to state changes. */
    val uiState: StateFlow<S> = _uiState.asStateFlow()

    /**
     * No replay or buffer: emit suspends until every subscriber takes the effect, and an effect
     * emitted with no subscriber is dropped.
     */
    private val _effect = MutableSharedFlow<E>()

    /**
     * One-time side-effects (navigation, snackbars, etc.) consumed by the UI.
     * Uses [MutableSharedFlow] so effects are **not** replayed after configuration changes.
     */
    val effect: SharedFlow<E> = _effect.asSharedFlow()

    /** The current state at any point in time. */
    val currentState: S get() = _uiState.value

    /** The single entry-point for all user actions / events. */
    abstract fun processIntent(intent: I)

    /**
     * Atomically updates the state via a pure reducer function.
     *
     * @param reducer Receives the current state and returns the new state.
     */
    protected fun updateState(reducer: S.() -> S) {
        // update retries on a concurrent change, so the reducer may run more than once and must
        // have no side effects.
        _uiState.update { currentState -> currentState.reducer() }
    }

    /** Emits a one-time side-effect that the UI should react to (e.g. navigate). */
    protected suspend fun emitEffect(effect: E) {
        _effect.emit(effect)
    }
}
