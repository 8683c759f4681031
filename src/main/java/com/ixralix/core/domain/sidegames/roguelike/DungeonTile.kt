/*
 * Holds one grid cell of a dungeon floor: its coordinates, type, visibility state and the optional
 * payload its type uses. isInteractive reads that payload to tell whether the cell still offers an
 * action.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * Dungeon grid coordinate cell
 */
data class DungeonTile(
    val id: String,
    val x: Int,
    val y: Int,
    val type: TileType,
    val state: TileState = TileState.HIDDEN,
    val chest: ChestData? = null,
    val trap: TrapData? = null,
    val miningNode: MiningNodeData? = null,
    val npcPet: NpcPetData? = null,
    val puzzle: PuzzleData? = null,
    val enemy: RiftEnemy? = null
) {
    /**
     * Payload tiles count only while their payload exists and is unspent, combat and boss tiles
     * whenever an enemy is set, merchants and springs always, and entry and corridor never.
     */
    fun isInteractive(): Boolean {
        return when (type) {
            TileType.CHEST -> chest != null && !chest.isOpened
            TileType.MINING_NODE -> miningNode != null && !miningNode.isDepleted
            TileType.TRAP -> trap != null && !trap.isDisarmed && !trap.isTriggered
            TileType.NPC_PET -> npcPet != null && !npcPet.isInteracted
            TileType.PUZZLE -> puzzle != null && !puzzle.isSolved
            TileType.COMBAT, TileType.ELITE_COMBAT, TileType.BOSS_GATE -> enemy != null
            TileType.MERCHANT, TileType.REST_SPRING -> true
            else -> false
        }
    }
}
