package com.ixralix.core.domain.mvi

/**
 * Marker interface for immutable UI state representations.
 * All state data classes should implement this interface.
 */
interface MviState
