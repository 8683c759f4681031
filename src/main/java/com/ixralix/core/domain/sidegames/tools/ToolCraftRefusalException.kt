package com.ixralix.core.domain.sidegames.tools

/**
 * Carries a [ToolCraftRefusal] as an [Exception] so [ToolCraft.quote] can
 * return it inside a failed [Result] instead of throwing.
 */
class ToolCraftRefusalException(val refusal: ToolCraftRefusal) : Exception(refusal.toString())
