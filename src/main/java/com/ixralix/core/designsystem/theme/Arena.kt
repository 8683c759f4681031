package com.ixralix.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Arena Theme Color Palette
 */
object Arena {
    // Surfaces
    val Surface = Color(0xFF0F101A)
    /**
     * Values are ARGB hex; the leading FF makes each colour in this palette fully opaque.
     */
    val Container = Color(0xFF16182A)
    val InnerSurface = Color(0xFF1B1E34)
    val Border = Color(0xFF2D3154)
    val Glow = Color(0xFFFF3355)
    
    // Neons
    val neonCyan = Color(0xFF00F0FF)
    val NeonPink = Color(0xFFFF3399)
    val neonYellow = Color(0xFFFACC15)
    val NeonPurple = Color(0xFFA855F7)
    val NeonGreen = Color(0xFF20E396)
    
    // Status / HUD elements
    val emeraldHp = Color(0xFF06FFA1)
    val HpRed = Color(0xFFEF4444)
    val ShieldTeal = Color(0xFF10B981)
    val ShieldCyan = Color(0xFF06B6D4)
    
    // Status colors
    val ClearedGreen = Color(0xFF047857)
    /**
     * Same literal as accentAmber in Color.kt, but not linked, so each must be changed on its own.
     */
    val ManualAmber = Color(0xFFF59E0B)
    val AscendStart = Color(0xFF7C3AED)
    val AscendEnd = Color(0xFFC084FC)
    
    // Backgrounds and text
    val ArenaBgInner = Color(0xFF1E1E28)
    val arenaBgOuter = Color(0xFF09090B)
    val TextDim = Color(0xFF8A8FA8)
}
