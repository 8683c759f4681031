/*
 * Elements a pet can have, each with a display label and a color.
 */
package com.ixralix.core.domain.pets

/**
 * Colors are Long because literals such as 0xFF06B6D4 exceed Int range.
 */
enum class PetElement(val displayName: String, val colorHex: Long) {
    CYBER("Cyber", 0xFF06B6D4),
    VOID("Void", 0xFFA855F7),
    SOLAR("Solar", 0xFFF59E0B),
    CHRONO("Chrono", 0xFF38BDF8),
    MECHA("Mecha", 0xFF94A3B8),
    COSMIC("Cosmic", 0xFFFFD700),
    THUNDER("Thunder", 0xFFEAB308),
    TOXIC("Toxic", 0xFF10B981),
    GLACIAL("Glacial", 0xFF67E8F9),
    RADIANT("Radiant", 0xFFFDE047),
}
