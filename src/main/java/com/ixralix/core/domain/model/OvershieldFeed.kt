/*
 * Enumerates two overshield feed kinds, REGEN and VAMP.
 */
package com.ixralix.core.domain.model

enum class OvershieldFeed { REGEN, VAMP }
