package com.ixralix.app.settings

import android.content.Context

import com.ixralix.app.navigation.OverlayDestination

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists the user's Orb Menu choices: which companion orbs show, which side each
 * sits on, and the snake mode flag. Backed by SharedPreferences.
 */
class OrbMenuPreferences(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _config = MutableStateFlow(load())

    val config: StateFlow<OrbMenuConfig> = _config.asStateFlow()

    /** Orb-eligible destinations in canonical order — used for the selection picker. */
    val eligibleOrbs: List<OverlayDestination> =
        OverlayDestination.entries.filter { it.orbEligible }

    private fun load(): OrbMenuConfig {
        val left = prefs.getStringSet(KEY_LEFT, null)
        val right = prefs.getStringSet(KEY_RIGHT, null)
        val leftOrbs = if (left == null) DEFAULT_LEFT_ORBS else
            OverlayDestination.entries.filter { it.orbEligible && it.name in left }
        val rightOrbs = if (right == null) DEFAULT_RIGHT_ORBS else
            OverlayDestination.entries.filter { it.orbEligible && it.name in right }
        return OrbMenuConfig(leftOrbs, rightOrbs, prefs.getBoolean(KEY_SNAKE, false))
    }

    private fun persist(config: OrbMenuConfig) {
        prefs.edit()
            .putStringSet(KEY_LEFT, config.leftOrbs.map { it.name }.toSet())
            .putStringSet(KEY_RIGHT, config.rightOrbs.map { it.name }.toSet())
            .putBoolean(KEY_SNAKE, config.snakeMode)
            .apply()
        _config.value = config
    }

    /** The side the destination currently sits on, or OFF if it isn't shown. */
    fun getOrbSide(destination: OverlayDestination): OrbSide = when {
        destination in _config.value.leftOrbs -> OrbSide.LEFT
        destination in _config.value.rightOrbs -> OrbSide.RIGHT
        else -> OrbSide.OFF
    }

    /** Moves an eligible orb to the given side (or hides it), keeping both sides in canonical order. */
    fun setOrbSide(destination: OverlayDestination, side: OrbSide) {
        if (!destination.orbEligible) return
        val left = _config.value.leftOrbs.toMutableList()
        val right = _config.value.rightOrbs.toMutableList()
        left.remove(destination); right.remove(destination)
        when (side) {
            OrbSide.LEFT -> left.add(destination)
            OrbSide.RIGHT -> right.add(destination)
            OrbSide.OFF -> Unit
        }
        val newLeft = OverlayDestination.entries.filter { it in left }
        val newRight = OverlayDestination.entries.filter { it in right }
        persist(_config.value.copy(leftOrbs = newLeft, rightOrbs = newRight))
    }

    /** Quick toggle: on shows it on the LEFT, off turns it off entirely. */
    fun setOrbEnabled(destination: OverlayDestination, enabled: Boolean) {
        setOrbSide(destination, if (enabled) OrbSide.LEFT else OrbSide.OFF)
    }

    fun setSnakeMode(on: Boolean) = persist(_config.value.copy(snakeMode = on))

    private companion object {
        const val PREFS_NAME = "orb_menu_prefs"
        const val KEY_LEFT = "enabled_left_orbs"
        const val KEY_RIGHT = "enabled_right_orbs"
        const val KEY_SNAKE = "snake_mode"

        // Used while nothing has been stored for a side.
        val DEFAULT_LEFT_ORBS = listOf(
            OverlayDestination.STATS,
            OverlayDestination.TALENTS,
            OverlayDestination.ODDITIES,
        )
        val DEFAULT_RIGHT_ORBS = listOf(
            OverlayDestination.CHARACTERS,
            OverlayDestination.SIDE_GAMES,
            OverlayDestination.SETTINGS,
        )
    }
}
