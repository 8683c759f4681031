package com.ixralix.core.domain.mvi

/**
 * Marker interface for user actions / events (inputs to the state machine).
 * Sealed hierarchies should implement this interface.
 */
interface MviIntent
