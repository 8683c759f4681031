package com.ixralix.core.domain.model

/** A constellation is a thematic group of nodes in the tree. */
data class Constellation(
    val id: String,
    val name: String,
    val title: String,                 // thematic descriptor
    val colorHex: String,              // accent color as hex
    val nodes: List<AstralNode>
)
