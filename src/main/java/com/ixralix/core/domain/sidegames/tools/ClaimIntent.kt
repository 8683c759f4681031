package com.ixralix.core.domain.sidegames.tools

/**
 * The intent behind a single claim.
 *
 *  - [RESPECT_HOLDER]: leave the tool with its current holder.
 *  - [TAKE]: take it regardless.
 */
enum class ClaimIntent { RESPECT_HOLDER, TAKE }
