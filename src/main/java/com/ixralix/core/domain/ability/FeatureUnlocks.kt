/*
 * Holds the one-time notices shown when new systems appear and picks the next one to show. ALL is
 * sorted by atStage, so dueAt returns the lowest-floor entry at or below the stage whose id is not
 * in seen. It keeps returning that entry until its id is added to seen. Example: stage 12 with
 * seen {"heal_bubble"} gives enemy_archetypes.
 */
package com.ixralix.core.domain.ability

/**
 * The floor at which each system first appears.
 */
object FeatureUnlocks {

    /**
     * Shared by enemy_archetypes and sub_bosses; the stable sort keeps their listed order, so
     * enemy_archetypes is due first.
     */
    const val FIRST_SUB_BOSS_STAGE = 5

    /**
     * Floor of the bosses entry, which comes after both floor-5 entries in ALL.
     */
    const val FIRST_BOSS_STAGE = 10

    /**
     * Floor of the last entry in ALL, so once super_bosses is seen, dueAt returns null at every
     * stage.
     */
    const val FIRST_SUPER_BOSS_STAGE = 100

    /** Ordered by floor. */
    val ALL: List<FeatureUnlock> = listOf(
        FeatureUnlock(
            id = "heal_bubble",
            atStage = HealBubble.UNLOCK_STAGE,
            title = "HEALING",
            body = "Bubbles appear while you tap. Catch one to restore health — they drift away if you leave them.",
        ),
        FeatureUnlock(
            id = "enemy_archetypes",
            atStage = FIRST_SUB_BOSS_STAGE,
            title = "ENEMY TYPES",
            body = "Enemies now arrive with traits. Swift and Feral strike more often, Hulking hits slower but harder, Armored soaks damage. The name tells you which.",
        ),
        FeatureUnlock(
            id = "sub_bosses",
            atStage = FIRST_SUB_BOSS_STAGE,
            title = "SUB-BOSSES",
            body = "Every tenth stage from here ends on a tougher enemy. Worth arriving with health to spare.",
        ),
        FeatureUnlock(
            id = "bosses",
            atStage = FIRST_BOSS_STAGE,
            title = "BOSSES",
            body = "Every 10th stage is a boss — far more health, and it hits back. This is where gear starts to matter more than persistence.",
        ),
        FeatureUnlock(
            id = "super_bosses",
            atStage = FIRST_SUPER_BOSS_STAGE,
            title = "SUPER BOSSES",
            body = "Every 100th stage is a super boss, a sharp step above the rest. Expect to come back for it.",
        ),
    ).sortedBy { it.atStage }

    /**
     * The unlock that is now due at [stage], given which have already been seen. At most one is
     * returned: the earliest unseen one.
     */
    fun dueAt(stage: Int, seen: Set<String>): FeatureUnlock? =
        ALL.firstOrNull { it.atStage <= stage && it.id !in seen }
}
