package com.ixralix.core.graphics.lpc

/**
 * One LPC body category: its universal material body plus every item that draws
 * in it, and the per-item animation cycles each item's raw sheet depicts.
 */
data class LpcCategory(
    val id: String,
    val material: String?,
    /** item id -> the animation ids its generated sheet contains (body category). */
    val items: Map<String, List<String>>,
    /** Equip-icon id -> the animation ids its sheet contains (worn layer). */
    val equipped: Map<String, List<String>> = emptyMap(),
    /** Held-weapon layer this category's held items ride in, or null when it has none. */
    val held: LpcHeldSheets? = null,
) {
    /** Every drawable item of this category: [items] plus [equipped], equip icons winning on shared keys. */
    val drawable: Map<String, List<String>> = if (equipped.isNotEmpty()) items + equipped else items

    /** Whether [item] (body or equip icon) ships [animation]. */
    fun hasAnimation(item: String, animation: String): Boolean = drawable[item]?.contains(animation) == true

    /** Path to [item]'s generated sheet for [animation]. */
    fun sheetPath(item: String, animation: String): String = "$id/$animation/${item}_$animation.png"

    /** Held-weapon sheets for this category, when it has a held layer and [animation] exists in it. */
    fun heldFor(animation: String): LpcHeldSheets? = held?.takeIf { animation in it.animations }

    /**
     * The animation [item] should actually show when asked for [wanted]: [wanted]
     * itself when the item ships it, otherwise `idle`, otherwise the first animation
     * the item ships. Null when the item isn't in this category's manifest.
     */
    fun resolveAnimation(item: String, wanted: String): String? {
        // Looks up [drawable], so an equip icon sharing an id with a body item answers with the
        // icon's animation list.
        val own = drawable[item] ?: return null
        // For example, asking for walk on an item shipping [slash, idle] gives idle, not slash.
        return if (wanted in own) {
            wanted
        } else if ("idle" in own) {
            "idle"
        } else {
            // An item listed with an empty animation list also yields null here, so callers cannot
            // tell it apart from an item missing from the manifest.
            own.firstOrNull()
        }
    }
}
