package com.ixralix.core.domain.math

/**
 * Typed failure for inventory operations that would exceed the inventory capacity.
 */
class InventoryFullException(message: String) : Exception(message)
