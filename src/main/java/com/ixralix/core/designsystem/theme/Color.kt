/*
 * Holds top-level Compose Color constants in named groups for the app's screens. Most are hex
 * literals, but the orb colors and several star colors are references to accent vals, so they
 * follow those sources when the sources change.
 */
package com.ixralix.core.designsystem.theme

import androidx.compose.ui.graphics.Color

// Dark mode base colors
 val darkBackground = Color(0xFF0F0F12)
 val darkSurface = Color(0xFF1B1B22)
 val darkBorder = Color(0xFF2E2E3A)
 val primaryGold = Color(0xFFFFC107)
 val accentCrimson = Color(0xFFE91E63)

// Accent colors
 val accentCyan = Color(0xFF00BCD4)
 val accentGreen = Color(0xFF4CAF50)
 val accentOrange = Color(0xFFFF9800)
 val accentPurple = Color(0xFF9C27B0)
 val AccentBlue = Color(0xFF2196F3)

// Navigation colors
 val NavBarBackground = Color(0xFF16161E)
 val NavItemInactive = Color(0xFF22222C)
 val NavItemBorder = Color(0xFF333344)
 val NavCenterInactive = Color(0xFF2A2A36)
 val NavCenterBorder = Color(0xFF444455)

// Utility
 val textMuted = Color(0xFF8A8A9A)
 val ScrimBlack = Color(0xCC000000)

// Orb colors
 val orbStats = AccentBlue
 val orbAscension = primaryGold
 val orbTalents = accentPurple
 val orbSideGames = accentGreen

// Star colors
 val starWhite = Color(0xFFF2F2F7)
 val starYellow = Color(0xFFFFE082)
 val starGreen = accentGreen
 val starBlue = AccentBlue
 val starPurple = accentPurple
 val starOrange = accentOrange
 /**
  * Repeats accentCrimson's value as a literal rather than a reference, so changing accentCrimson
  * leaves it as is.
  */
 val starPrismatic = Color(0xFFE91E63)

// Space background
 val spaceBlack = Color(0xFF07070C)

// Rarity colors
 val ColorCommon = Color(0xFF9E9E9E)
 /**
  * Uncommon through prismatic repeat the literals of accentGreen, AccentBlue, accentPurple,
  * accentOrange and accentCrimson instead of referencing them, so each must be changed on its own.
  */
 val ColorUncommon = Color(0xFF4CAF50)
 val colorRare = Color(0xFF2196F3)
 val colorEpic = Color(0xFF9C27B0)
 val colorLegendary = Color(0xFFFF9800)
 val colorPrismatic = Color(0xFFE91E63)

// Slate colors
 val slateDark = Color(0xFF0F172A)
 val slateBorder = Color(0xFF334155)
 val SlateText = Color(0xFF94A3B8)
 val SlateTextMuted = Color(0xFF64748B)
 val slateSurface = Color(0xFF1E293B)
 val SlateCardBg = Color(0xFF0B1220)

 /**
  * These repeat the literals of Arena.ShieldTeal and Arena.HpRed without a link, so editing either
  * side leaves the other as is.
  */
 val diffPositive = Color(0xFF10B981) // bonus
 val DiffNegative = Color(0xFFEF4444) // penalty
 val DiffPositiveBg = Color(0x66064E3B) // with alpha 0.4
 val DiffNegativeBg = Color(0x667F1D1D) // with alpha 0.4

// Forge colors
 val ForgeDarkBg = Color(0xFF090A0F)
 val forgeSurfaceDark = Color(0xFF141522)
 val ForgeSurface = Color(0xFF161722)
 val ForgeCardBg = Color(0xFF1B1D2A)
 val forgeContainerDark = Color(0xFF1C1E2D)
 val forgeBorder = Color(0xFF26283D)
 val ForgeBorderSubtle = Color(0xFF2A2D40)
 val ForgeBorderHighlight = Color(0xFF475569)

// Forge Accent colors
 val AccentViolet = Color(0xFF9C88FF)
 val AccentSky = Color(0xFF7DD3FC)
 val accentCyanLight = Color(0xFF67E8F9)
 val AccentMagenta = Color(0xFFE879F9)
 val accentPink = Color(0xFFEC4899)
 val accentAmber = Color(0xFFF59E0B)
 val accentBlueAlt = Color(0xFF3B82F6)
 /**
  * Same literal as Arena.NeonPurple, but not linked.
  */
 val accentPurpleAlt = Color(0xFFA855F7)
 val accentOrangeAlt = Color(0xFFF97316)

// Forge text colors
 val textSlateLight = Color(0xFFCBD5E1)
 /**
  * Same literal as ForgeBorderHighlight, kept as a separate value, so the two can drift apart if
  * only one is edited.
  */
 val TextSlateMuted2 = Color(0xFF475569)
