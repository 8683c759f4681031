/*
 * Turns the manifest JSON into an immutable LpcManifest and answers compositing questions from it.
 * parse reads each section through null-tolerant helpers, so a missing or wrongly typed section
 * becomes an empty list, set or map instead of an error. Categories, palettes and attack tiers are
 * each built as keyed maps. The query methods read only those parsed maps and sets, so they can be
 * called in any order once parsing has finished.
 */
package com.ixralix.core.graphics.lpc

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Compositing rules parsed from the LPC manifest JSON. Items stay
 * strings (opaque ids / asset filenames); everything else is typed.
 */
data class LpcManifest(
    val layerOrder: List<String>,
    val categories: Map<String, LpcCategory>,
    val palettes: Map<String, Map<String, List<String>>>,
    val animations: Map<String, LpcAttackTier>,
    val rowNames: List<String>,
    val helmetCategory: String,
    val gatedCats: Set<String>,
    val headsAllowGear: Set<String>,
    val headsHideHair: Set<String>,
) {
    /**
     * Returns null for any id that was not a key of the "categories" object, including entries
     * dropped because their value was not an object.
     */
    fun category(id: String): LpcCategory? = categories[id]

    /** Palette ramp swatches for a material+ramp, or null. */
    fun ramp(material: String?, ramp: String?): List<String>? =
        if (material == null || ramp == null) null else palettes[material]?.get(ramp)

    /** Gated categories are only allowed for heads listed in
     *  [headsAllowGear]. */
    fun categoryAllowed(category: String, head: String?): Boolean =
        category !in gatedCats || head != null && head in headsAllowGear

    /** Hair is hidden when a helmet item is worn or the head is
     *  listed in [headsHideHair]. */
    fun hairHidden(head: String?, helmetItem: String?): Boolean =
        helmetItem != null || head != null && head in headsHideHair

    companion object {
        /**
         * Default cell edge for held sheets whose section has no "cell" key.
         */
        const val CELL = 64
        // sheet row index for each facing direction.
        const val ROW_UP = 0
        const val ROW_LEFT = 1
        const val ROW_DOWN = 2
        const val ROW_RIGHT = 3

        /**
         * Only a malformed document makes this throw, since JSONObject(json) parses it eagerly;
         * absent keys fall back to empty values.
         */
        @Throws(JSONException::class)
        fun parse(json: String): LpcManifest {
            val root = JSONObject(json)
            val layerOrder = root.optJSONArray("layerOrder").toStringList()
            val categories = root.optJSONObject("categories").toMapOf { catId, catObj ->
                LpcCategory(
                    id = catId,
                    material = catObj.presentString("material"),
                    items = catObj.optJSONObject("items").parseItems(),
                    equipped = catObj.optJSONObject("equipped").parseItems(),
                    held = catObj.optJSONObject("held").parseHeld(),
                )
            }
            // Builds material to ramp to swatch list; a ramp whose value is not an array becomes
            // an empty list.
            val palettes = root.optJSONObject("palettes").toMapOf { _, arrays ->
                arrays.keys().asSequence().associate { ramp ->
                    ramp to arrays.optJSONArray(ramp).toStringList()
                }
            }
            // A tier with no "frames" gets 0, and a missing "loop" reads as an empty string, which
            // LpcLoop.from maps to FORWARD; repeated hit frames collapse in the set.
            val animations = root.optJSONObject("animations").toMapOf { tierId, tierObj ->
                LpcAttackTier(
                    id = tierId,
                    frames = tierObj.optInt("frames"),
                    loop = LpcLoop.from(tierObj.optString("loop")),
                    hitFrames = tierObj.optJSONArray("hitFrames").toIntList().toSet(),
                    sequence = tierObj.optJSONArray("sequence").toStringList(),
                )
            }
            return LpcManifest(
                layerOrder = layerOrder,
                categories = categories,
                palettes = palettes,
                animations = animations,
                rowNames = root.optJSONArray("rowNames").toStringList(),
                helmetCategory = root.optString("helmetCategory", "hats_helmets"),
                gatedCats = root.optJSONArray("gatedCats").toStringList().toSet(),
                headsAllowGear = root.optJSONArray("headsAllowGear").toStringList().toSet(),
                headsHideHair = root.optJSONArray("headsHideHair").toStringList().toSet(),
            )
        }

        /**
         * Each item id keeps its position in the key iteration; a value that is not an array
         * yields an empty list.
         */
        private fun JSONObject?.parseItems(): Map<String, List<String>> {
            if (this == null) return emptyMap()
            return keys().asSequence().associateWith { itemId -> optJSONArray(itemId).toStringList() }
        }

        /** Held-weapon sheets of a category, or null when the section
         *  is absent or incomplete. */
        private fun JSONObject?.parseHeld(): LpcHeldSheets? {
            if (this == null) return null
            val animations = optJSONArray("animations").toStringList().toSet()
            val behind = presentString("behind")
            val front = presentString("front")
            val anchor = presentString("behindAnchor")
            // All four parts are required, so a section missing any one of them yields no held
            // sheets at all.
            if (animations.isEmpty() || behind == null || front == null || anchor == null) return null
            // coerceAtLeast keeps the cell edge positive, for example "cell": 0 or -5 both become
            // 1.
            return LpcHeldSheets(animations, optInt("cell", CELL).coerceAtLeast(1), anchor, behind, front)
        }

        /** The string at [key], or null when empty or "null". */
        private fun JSONObject.presentString(key: String): String? =
            optString(key).takeIf { it.isNotEmpty() && !it.equals("null", true) }

        /**
         * Keys whose value is not a JSON object are skipped rather than passed to transform.
         */
        private fun <T> JSONObject?.toMapOf(
            transform: (String, JSONObject) -> T,
        ): Map<String, T> {
            if (this == null) return emptyMap()
            return keys().asSequence().mapNotNull { k ->
                optJSONObject(k)?.let { k to transform(k, it) }
            }.toMap()
        }

        private fun JSONArray?.toStringList(): List<String> {
            if (this == null) return emptyList()
            // Empty strings are dropped, so ["a", "", "b"] becomes ["a", "b"] and later indices
            // shift.
            return (0 until length()).mapNotNull { optString(it).takeIf { s -> s.isNotEmpty() } }
        }

        private fun JSONArray?.toIntList(): List<Int> {
            if (this == null) return emptyList()
            // optInt yields 0 for entries that are not numeric, so ["2", "x"] reads as [2, 0].
            return (0 until length()).map { optInt(it) }
        }
    }
}
