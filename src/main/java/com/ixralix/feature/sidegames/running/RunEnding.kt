package com.ixralix.feature.sidegames.running

/**
 * Why a run ended. Pure domain, no UI.
 *
 *  - [STUMBLED_OUT]: the run ended on its own.
 *  - [RETIRED]: the player called it.
 */
enum class RunEnding { STUMBLED_OUT, RETIRED }
