package com.ixralix.core.domain.mvi

/**
 * Marker interface for one-time side-effects (navigation, snackbars, dialogs, etc.).
 * Effects are emitted from the ViewModel and consumed by the UI.
 */
interface MviEffect
