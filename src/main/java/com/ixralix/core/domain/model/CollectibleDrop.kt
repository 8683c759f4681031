/*
 * Records a single drop as a collectible id plus a shiny flag.
 */
package com.ixralix.core.domain.model

data class CollectibleDrop(val collectibleId: String, val shiny: Boolean)
