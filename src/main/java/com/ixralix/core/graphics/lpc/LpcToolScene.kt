package com.ixralix.core.graphics.lpc

/**
 * A real LPC action layered over the paper-doll body: a tool held in the grip,
 * played when the learner is doing that sort of work. [carryAnimation] is the
 * body animation paired with the tool, or `null` when there is none.
 */
enum class LpcToolScene(
    val item: String,
    val animation: String,
    val carryAnimation: String? = "walk",
) {
    // Fishing casts with `shoot` and has no carry animation.
    FISHING(item = "fishing_rod", animation = "shoot", carryAnimation = null),

    // Hammer, pickaxe and axe slash; hoe and shovel thrust.
    SMITHING(item = "hammer", animation = "slash"),
    MINING(item = "pickaxe", animation = "slash"),
    WOODCHOPPING(item = "axe", animation = "slash"),
    FARMING(item = "hoe", animation = "thrust"),
    GATHERING(item = "shovel", animation = "thrust");

    /**
     * A single entry, the item under the tools category.
     */
    fun parts(): Map<String, String> = mapOf(CATEGORY to item)

    companion object {
        const val CATEGORY = "tools"

        // Matches the constant name ignoring case, so "mining" gives MINING. An unknown name gives
        // null.
        fun forActivity(name: String): LpcToolScene? =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
