/*
 * Models one dungeon floor as a map of tiles keyed by (x, y) plus the player's position. moveTo
 * and updateTile never mutate: each returns a new floor built on a copied map, or this same floor
 * when the target has no tile.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class DungeonFloor(
    val floorNumber: Int,
    val width: Int,
    val height: Int,
    val tiles: Map<Pair<Int, Int>, DungeonTile>,
    val currentPos: Pair<Int, Int> = Pair(0, 0),
    val startPos: Pair<Int, Int> = Pair(0, 0),
    val bossPos: Pair<Int, Int> = Pair(0, 0)
) {
    val currentTile: DungeonTile? get() = tiles[currentPos]
    val totalTilesCount: Int get() = tiles.size
    val visitedTilesCount: Int get() = tiles.values.count { it.state == TileState.VISITED }
    /**
     * E.g. 3 visited of 12 gives 0.25; an empty map yields 0 rather than dividing by zero.
     */
    val exploredFraction: Float get() = if (totalTilesCount > 0) (visitedTilesCount.toFloat() / totalTilesCount).coerceIn(0f, 1f) else 0f

    /**
     * Moves are orthogonal tiles present in the map; width and height are not checked.
     */
    fun getAdjacentMoves(pos: Pair<Int, Int> = currentPos): List<Pair<Int, Int>> {
        val (x, y) = pos
        return listOf(
            Pair(x + 1, y), Pair(x - 1, y),
            Pair(x, y + 1), Pair(x, y - 1)
        ).filter { tiles.containsKey(it) }
    }

    fun moveTo(newPos: Pair<Int, Int>): DungeonFloor {
        if (!tiles.containsKey(newPos)) return this

        val updatedTiles = tiles.toMutableMap()

        // Mark new pos as VISITED
        updatedTiles[newPos]?.let {
            updatedTiles[newPos] = it.copy(state = TileState.VISITED)
        }

        // Reveal adjacent tiles
        val (x, y) = newPos
        // Reveal covers all eight neighbours, while getAdjacentMoves allows four, so diagonal
        // tiles show before they are reachable.
        val neighbors = listOf(
            Pair(x + 1, y), Pair(x - 1, y),
            Pair(x, y + 1), Pair(x, y - 1),
            Pair(x + 1, y + 1), Pair(x - 1, y - 1),
            Pair(x + 1, y - 1), Pair(x - 1, y + 1)
        )

        neighbors.forEach { n ->
            updatedTiles[n]?.let { tile ->
                if (tile.state == TileState.HIDDEN) {
                    updatedTiles[n] = tile.copy(state = TileState.REVEALED)
                }
            }
        }

        return copy(tiles = updatedTiles, currentPos = newPos)
    }

    fun updateTile(pos: Pair<Int, Int>, transform: (DungeonTile) -> DungeonTile): DungeonFloor {
        val existing = tiles[pos] ?: return this
        val updatedMap = tiles.toMutableMap()
        updatedMap[pos] = transform(existing)
        return copy(tiles = updatedMap)
    }
}
