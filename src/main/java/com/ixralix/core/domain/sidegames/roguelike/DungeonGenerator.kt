/*
 * Builds one 5x5 roguelike dungeon floor from a seed, a floor number and the party power.
 * generateFloor seeds a single Random and passes it to every helper, so the number and order of
 * random draws decide the whole layout: entry and boss gate first, then a path that only moves
 * right or down, then side rooms around placed tiles. createTileForType turns a chosen TileType
 * into a DungeonTile with its payload, whether an enemy, chest, trap, mining node, wild pet or
 * puzzle, scaled by floor number. The finished tile map is wrapped in a DungeonFloor and moved
 * onto the entry.
 */
package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.pets.PetDefinition
import kotlin.random.Random

/**
 * Procedurally generates dungeon floors!
 */
object DungeonGenerator {

    /**
     * Without an explicit seed the current time is used, so a repeatable floor needs a seed passed
     * in.
     */
    fun generateFloor(
        floorNumber: Int,
        partyPower: Double,
        seed: Long = System.currentTimeMillis()
    ): DungeonFloor {
        // Offsetting by floorNumber * 1000 gives each floor its own stream from one run seed; for
        // example, seed 42 on floor 3 seeds the generator with 3042.
        val random = Random(seed + floorNumber * 1000L)
        val tiles = mutableMapOf<Pair<Int, Int>, DungeonTile>()

        // Grid size
        val width = 5
        val height = 5

        // 1. Core layout: place entry at (0, 0)
        val startPos = 0 to 0
        // The entry is built directly rather than through createTileForType because it alone
        // starts VISITED.
        tiles[startPos] = DungeonTile(
            id = "tile_0_0",
            x = 0,
            y = 0,
            type = TileType.ENTRY,
            state = TileState.VISITED
        )

        // Boss gate at (width-1, height-1)
        val bossPos = (width - 1) to (height - 1)
        // The boss enemy is drawn before the path, so moving this call shifts every later random
        // draw and changes the whole floor for the same seed.
        val bossEnemy = RiftEnemy.createForChamber(floorNumber, ChamberType.RIFT_BOSS, partyPower, random)
        tiles[bossPos] = DungeonTile(
            id = "tile_${bossPos.first}_${bossPos.second}",
            x = bossPos.first,
            y = bossPos.second,
            type = TileType.BOSS_GATE,
            state = TileState.HIDDEN,
            enemy = bossEnemy
        )

        // 2. Generate a main path from entry to boss gate
        var cx = 0
        var cy = 0
        val mainPath = mutableListOf<Pair<Int, Int>>()
        // Each pass moves one step right or down, so a 5x5 grid always takes 8 steps and never
        // revisits a cell; the last step lands on the boss gate, which is skipped, leaving exactly
        // 7 path tiles.
        while (cx < width - 1 || cy < height - 1) {
            if (cx < width - 1 && cy < height - 1) {
                // While both axes have room, a coin flip picks the axis; once one edge is reached,
                // the other axis is forced.
                if (random.nextBoolean()) cx++ else cy++
            } else if (cx < width - 1) {
                cx++
            } else {
                cy++
            }
            val pos = cx to cy
            if (pos != bossPos) {
                mainPath.add(pos)
            }
        }

        // Assign tile types to the main path
        mainPath.forEachIndexed { index, pos ->
            val tileType = when {
                // Rest spring in the middle
                index == mainPath.size / 2 -> TileType.REST_SPRING
                // Random other main path sequences
                random.nextFloat() < 0.4f -> TileType.COMBAT
                // With 7 path tiles the rest spring sits at index 3, and that branch draws no
                // random number. Other tiles are COMBAT at 40%; failing that, a second draw makes
                // MINING_NODE 0.6 × 0.7 = 42%, leaving CORRIDOR 18%.
                random.nextFloat() < 0.7f -> TileType.MINING_NODE
                else -> TileType.CORRIDOR
            }
            tiles[pos] = createTileForType(pos, tileType, floorNumber, partyPower, random)
        }

        // 3. Fill side rooms next to already placed tiles
        val occupied = mutableSetOf<Pair<Int, Int>>()
        occupied.add(startPos)
        occupied.add(bossPos)
        occupied.addAll(mainPath)

        // Scan matrix and fill side rooms
        for (x in 0 until width) {
            for (y in 0 until height) {
                val pos = x to y
                if (pos !in tiles) {
                    // Check if adjacent to an occupied tile
                    val neighbors = listOf(
                        (x + 1) to y,
                        (x - 1) to y,
                        x to (y + 1),
                        x to (y - 1)
                    )
                    val hasNeighbor = neighbors.any { it in tiles }
                    // An empty cell beside a placed tile becomes a side room 75% of the time, so
                    // some reachable cells and all isolated ones stay empty.
                    if (hasNeighbor && random.nextFloat() < 0.75f) {
                        val sideTileType = selectSideRoomType(random)
                        tiles[pos] = createTileForType(pos, sideTileType, floorNumber, partyPower, random)
                    }
                }
            }
        }

        // Instantiate floor class
        val dungeonFloor = DungeonFloor(
            floorNumber = floorNumber,
            width = width,
            height = height,
            tiles = tiles,
            startPos = startPos,
            currentPos = startPos,
            bossPos = bossPos
        )

        // Move onto the start tile
        return dungeonFloor.moveTo(startPos)
    }

    /**
     * Cumulative thresholds on one roll give CHEST 22%, MINING_NODE 18%, NPC_PET 15%, TRAP 15%,
     * PUZZLE 12%, MERCHANT 10% and ELITE_COMBAT 8%.
     */
    private fun selectSideRoomType(random: Random): TileType {
        val roll = random.nextFloat()
        return when {
            roll < 0.22f -> TileType.CHEST
            roll < 0.40f -> TileType.MINING_NODE
            roll < 0.55f -> TileType.NPC_PET
            roll < 0.70f -> TileType.TRAP
            roll < 0.82f -> TileType.PUZZLE
            roll < 0.92f -> TileType.MERCHANT
            else -> TileType.ELITE_COMBAT
        }
    }

    /**
     * Every branch uses the same tile_x_y id scheme as the entry and boss gate, and fills only the
     * payload field for its type. The when is an expression over TileType, so a new enum value
     * needs a branch here before it compiles.
     */
    private fun createTileForType(
        pos: Pair<Int, Int>,
        type: TileType,
        floor: Int,
        partyPower: Double,
        random: Random
    ): DungeonTile {
        val x = pos.first
        val y = pos.second
        val id = "tile_${x}_${y}"

        return when (type) {
            TileType.COMBAT -> DungeonTile(
                id = id, x = x, y = y, type = type,
                enemy = RiftEnemy.createForChamber(floor, ChamberType.COMBAT, partyPower, random)
            )
            TileType.ELITE_COMBAT -> DungeonTile(
                id = id, x = x, y = y, type = type,
                enemy = RiftEnemy.createForChamber(floor, ChamberType.ELITE, partyPower, random)
            )
            TileType.CHEST -> {
                // Tiers split 45% wooden, 35% gilded, 15% astral and 5% cursed.
                val tierRoll = random.nextFloat()
                val tier = when {
                    tierRoll < 0.45f -> ChestTier.WOODEN
                    tierRoll < 0.80f -> ChestTier.GILDED
                    tierRoll < 0.95f -> ChestTier.ASTRAL
                    else -> ChestTier.CURSED
                }
                val baseGold = floor * 150L
                val multiplier = when (tier) {
                    ChestTier.WOODEN -> 1.0
                    ChestTier.GILDED -> 2.5
                    ChestTier.ASTRAL -> 5.0
                    ChestTier.CURSED -> 8.0
                }
                // Gold is floor × 150 × the tier multiplier; for example, floor 3 gilded gives 450
                // × 2.5 = 1125. Gems are fixed per tier and ignore the floor.
                val goldAmount = (baseGold * multiplier).toLong()
                val gemAmount = when (tier) {
                    ChestTier.WOODEN -> 10
                    ChestTier.GILDED -> 25
                    ChestTier.ASTRAL -> 60
                    ChestTier.CURSED -> 100
                }
                // Astral and cursed chests always get bonus loot and skip the extra draw, so only
                // wooden and gilded chests consume a random number here.
                val hasBonusLoot = tier == ChestTier.ASTRAL || tier == ChestTier.CURSED || random.nextFloat() < 0.35f
                DungeonTile(
                    id = id, x = x, y = y, type = type,
                    chest = ChestData(tier, goldAmount, gemAmount, hasBonusLoot)
                )
            }
            TileType.TRAP -> {
                // The trap kind is uniform over all TrapType values.
                val tType = TrapType.values()[random.nextInt(TrapType.values().size)]
                val baseDamage = floor * 25.0 // Magical resonance damage
                // The upper bound 0.5 is exclusive. For example, floor 4 with a 0.3 roll gives 100
                // × 1.3 = 130 damage.
                val resistance = 1.0 + (random.nextDouble(0.2, 0.5)) // 1.2 - 1.5x damage multiplier
                DungeonTile(
                    id = id, x = x, y = y, type = type,
                    trap = TrapData(tType, baseDamage * resistance)
                )
            }
            TileType.MINING_NODE -> {
                val nodeRoll = random.nextFloat()
                val tier = when {
                    nodeRoll < 0.55f -> MiningNodeType.CRYSTAL_SEAM
                    nodeRoll < 0.85f -> MiningNodeType.PRISMATIC_GEODE
                    else -> MiningNodeType.VOID_ORE
                }
                val baseCrystals = floor * 80L
                val yieldRate = when (tier) {
                    MiningNodeType.CRYSTAL_SEAM -> 1.0
                    MiningNodeType.PRISMATIC_GEODE -> 2.2
                    MiningNodeType.VOID_ORE -> 3.5
                }
                // Node types split 55/30/15. Yield is floor × 80 × rate, so floor 2 prismatic
                // geode gives 160 × 2.2 = 352, and that value is passed as both amount arguments.
                val yield = (baseCrystals * yieldRate).toLong()
                DungeonTile(
                    id = id, x = x, y = y, type = type,
                    miningNode = MiningNodeData(tier, yield, yield)
                )
            }
            TileType.NPC_PET -> {
                // The pet is drawn before the behavior roll. Behaviors split 35% recruit, 30%
                // quest giver, 20% wounded rescue and 15% rogue ambush.
                val wildPet = selectWildPet(random)
                val behaviorRoll = random.nextFloat()
                val behavior = when {
                    behaviorRoll < 0.35f -> NpcPetBehavior.RECRUIT
                    behaviorRoll < 0.65f -> NpcPetBehavior.QUEST_GIVER
                    behaviorRoll < 0.85f -> NpcPetBehavior.WOUNDED_RESCUE
                    else -> NpcPetBehavior.ROGUE_AMBUSH
                }
                val dialogue = when (behavior) {
                    NpcPetBehavior.RECRUIT -> "Greetings travelers! My previous party fell in the void. May I join your ranks?"
                    NpcPetBehavior.QUEST_GIVER -> "Defeat the guardian on this floor, and I will share half my treasure cache!"
                    NpcPetBehavior.WOUNDED_RESCUE -> "I am injured by void spikes! Please spare some healing aether in exchange for crystals!"
                    NpcPetBehavior.ROGUE_AMBUSH -> "Grrr! This chamber is my territory! Hand over your crystals or prepare for battle!"
                }
                // crystalBounty is set for every behaviour (floor 3 gives 600), but the enemy name
                // is set only for QUEST_GIVER.
                DungeonTile(
                    id = id, x = x, y = y, type = type,
                    npcPet = NpcPetData(
                        pet = wildPet,
                        behavior = behavior,
                        dialogue = dialogue,
                        questTarget = if (behavior == NpcPetBehavior.QUEST_GIVER) "Floor $floor Guardian" else null,
                        crystalBounty = 200L * floor
                    )
                )
            }
            TileType.PUZZLE -> {
                val pType = PuzzleType.values()[random.nextInt(PuzzleType.values().size)]
                val puzzleQuestion = when (pType) {
                    PuzzleType.RUNE_PILLARS -> "Align the three glowing celestial pillars by their astral frequency:"
                    PuzzleType.ELEMENT_ALIGNMENT -> "Which element resonates to quench the abyssal void flame?"
                    PuzzleType.STAR_LOCK -> "Rotate the cosmic star ring to the matching constellation:"
                }
                val puzzleOptions = when (pType) {
                    PuzzleType.RUNE_PILLARS -> listOf("Alpha - Omega - Sigma", "Nova - Solar - Void", "Chrono - Prime - Aether")
                    PuzzleType.ELEMENT_ALIGNMENT -> listOf("Glacial Frost", "Radiant Light", "Cyber Lightning")
                    PuzzleType.STAR_LOCK -> listOf("Ursa Major", "Orion Nebula", "Phoenix Crest")
                }
                // The correct index is drawn independently of the fixed option texts, so the right
                // answer differs from tile to tile; the reward is 250 per floor.
                val correctIdx = random.nextInt(puzzleOptions.size)
                DungeonTile(
                    id = id, x = x, y = y, type = type,
                    puzzle = PuzzleData(
                        type = pType,
                        prompt = puzzleQuestion,
                        options = puzzleOptions,
                        solutionIndex = correctIdx,
                        crystalReward = 250L * floor
                    )
                )
            }
            // These types carry no payload. A boss gate built here would have no enemy, unlike the
            // one generateFloor places directly.
            TileType.MERCHANT -> DungeonTile(id = id, x = x, y = y, type = type)
            TileType.REST_SPRING -> DungeonTile(id = id, x = x, y = y, type = type)
            TileType.BOSS_GATE -> DungeonTile(id = id, x = x, y = y, type = type)
            TileType.ENTRY -> DungeonTile(id = id, x = x, y = y, type = type)
            TileType.CORRIDOR -> DungeonTile(id = id, x = x, y = y, type = type)
        }
    }

    /**
     * Picks uniformly from PetCatalog.ALL_PETS; Random.nextInt throws IllegalArgumentException if
     * the catalog is empty.
     */
    private fun selectWildPet(random: Random): PetDefinition {
        val pool = PetCatalog.ALL_PETS
        return pool[random.nextInt(pool.size)]
    }
}
