package com.ixralix.core.graphics.lpc

/**
 * Held-weapon sheets of a category, parsed from its `held` section
 * of the manifest.
 */
data class LpcHeldSheets(
    val animations: Set<String>,
    /** Frame edge of the sheet's own cells, in px. */
    val cell: Int,
    /** Item used as the anchor for the behind sheet. */
    val behindAnchor: String,
    /** Behind sheet template (contains [ITEM_TOKEN]). */
    val behind: String,
    /** Front sheet template (contains [ITEM_TOKEN]). */
    val front: String,
) {
    /**
     * Every occurrence of ITEM_TOKEN is replaced; a template without the token yields the same
     * path for every item.
     */
    fun behindPath(item: String) = behind.replace(ITEM_TOKEN, item)
    fun frontPath(item: String) = front.replace(ITEM_TOKEN, item)

    companion object {
        const val ITEM_TOKEN = "{item}"
    }
}
