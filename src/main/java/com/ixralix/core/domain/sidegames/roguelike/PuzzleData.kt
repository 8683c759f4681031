/*
 * One puzzle: solutionIndex points into options without any check here, and isSolved starts false.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class PuzzleData(
    val type: PuzzleType,
    val prompt: String,
    val options: List<String>,
    val solutionIndex: Int,
    val crystalReward: Long,
    val isSolved: Boolean = false
)
