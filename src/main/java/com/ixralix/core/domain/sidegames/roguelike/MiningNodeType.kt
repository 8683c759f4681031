package com.ixralix.core.domain.sidegames.roguelike

/** Mining node types in crystal cavern rooms. */
enum class MiningNodeType(val displayName: String, val colorHex: Long) {
    /**
     * Constant names differ from displayName, so renaming one never changes the other.
     */
    CRYSTAL_SEAM("Crystal Vein",            4281908728L),  // Blue
    PRISMATIC_GEODE("Prismatic Geode Deposit", 4294901887L), // Pink
    VOID_ORE("Dark Void Crystal Seam",      4289222135L),  // Purple
}
