package com.ixralix.core.data.model

/**
 * Pixel-art recipe for one character. [parts] maps a layer category (bodies, heads, hair,
 * tops...) to a variant id, or "none" to omit that category. [colors] tints the categories.
 */
data class CharacterAppearance(
    val parts: Map<String, String> = DEFAULT_PARTS,
    val colors: Map<String, String> = DEFAULT_COLORS,
) {
    /**
     * Null both when the category is absent and when it maps to NONE, so callers skip the layer
     * either way.
     */
    fun part(category: String): String? = parts[category]?.takeIf { it != NONE }

    fun color(category: String): String? = colors[category]

    /**
     * Full recipe map: raw category ids map to their part ids, and
     * `_col_`-prefixed category ids carry tints.
     */
    fun toRecipe(): Map<String, String> =
        parts + colors.mapKeys { (category, _) -> "$COLOR_PREFIX$category" }

    companion object {
        const val NONE = "none"
        /**
         * Part category ids must not start with this prefix, or fromRecipe would read them back as
         * colors.
         */
        const val COLOR_PREFIX = "_col_"

        /** Starter parts used when no others are given. */
        val DEFAULT_PARTS: Map<String, String> = mapOf(
            "bodies" to "body",
            "heads" to "heads_human",
            "hair" to "hair_plain",
            "tops" to "torso_clothes_longsleeve2",
            "legs" to "legs_pants2",
            "shoes" to "feet_boots_revised",
        )

        /**
         * Keyed by the same categories as DEFAULT_PARTS; for DEFAULT, toRecipe yields "hair" to
         * "hair_plain" plus "_col_hair" to "raven".
         */
        val DEFAULT_COLORS: Map<String, String> = mapOf(
            "bodies" to "light",
            "heads" to "light",
            "hair" to "raven",
            "tops" to "navy",
            "legs" to "brown",
            "shoes" to "brown",
        )

        val DEFAULT = CharacterAppearance()

        /**
         * Inverse of [toRecipe]: `_col_` keys become [colors], everything else becomes
         * [parts]. No defaults are substituted.
         */
        fun fromRecipe(recipe: Map<String, String>): CharacterAppearance =
            CharacterAppearance(
                parts = recipe.filterKeys { !it.startsWith(COLOR_PREFIX) },
                colors = recipe
                    .filterKeys { it.startsWith(COLOR_PREFIX) }
                    .mapKeys { (category, _) -> category.removePrefix(COLOR_PREFIX) },
            )
    }
}
