package com.ixralix.core.domain.math

/** Raised when an inventory operation would take materials that aren't there. */
class InsufficientMaterialsException(message: String) : Exception(message)
