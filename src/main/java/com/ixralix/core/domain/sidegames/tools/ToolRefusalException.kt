package com.ixralix.core.domain.sidegames.tools

/** Carries a [ToolRefusal] as an exception; the message is the refusal's text. */
class ToolRefusalException(
    val refusal: ToolRefusal,
) : Exception(refusal.toString())
