package com.ixralix.core.designsystem.theme

import androidx.compose.ui.graphics.Color

// Dark mode base colors
 val DarkBackground = Color(0xFF0F0F12)
 val DarkSurface = Color(0xFF1B1B22)
 val DarkBorder = Color(0xFF2E2E3A)
 val PrimaryGold = Color(0xFFFFC107)
 val AccentCrimson = Color(0xFFE91E63)

// Accent colors
 val AccentCyan = Color(0xFF00BCD4)
 val AccentGreen = Color(0xFF4CAF50)
 val AccentOrange = Color(0xFFFF9800)
 val AccentPurple = Color(0xFF9C27B0)
 val AccentBlue = Color(0xFF2196F3)

// Navigation colors
 val NavBarBackground = Color(0xFF16161E)
 val NavItemInactive = Color(0xFF22222C)
 val NavItemBorder = Color(0xFF333344)
 val NavCenterInactive = Color(0xFF2A2A36)
 val NavCenterBorder = Color(0xFF444455)

// Utility
 val TextMuted = Color(0xFF8A8A9A)
 /**
  * Alpha 0xCC is 204/255, about 80% opaque black.
  */
 val ScrimBlack = Color(0xCC000000)

// Orb colors
 val OrbStats = AccentBlue
 val OrbAscension = PrimaryGold
 val OrbTalents = AccentPurple
 val OrbSideGames = AccentGreen

// Star colors
 val StarWhite = Color(0xFFF2F2F7)
 val StarYellow = Color(0xFFFFE082)
 val StarGreen = AccentGreen
 val StarBlue = AccentBlue
 val StarPurple = AccentPurple
 val StarOrange = AccentOrange
 /**
  * Repeats AccentCrimson's value as a literal rather than a reference, so changing AccentCrimson
  * leaves it as is.
  */
 val StarPrismatic = Color(0xFFE91E63)

// Space background
 val SpaceBlack = Color(0xFF07070C)

// Rarity colors
 val ColorCommon = Color(0xFF9E9E9E)
 /**
  * Rarity colours copy accent values as literals, so they do not follow accent changes.
  */
 val ColorUncommon = Color(0xFF4CAF50)
 val ColorRare = Color(0xFF2196F3)
 val ColorEpic = Color(0xFF9C27B0)
 val ColorLegendary = Color(0xFFFF9800)
 val ColorPrismatic = Color(0xFFE91E63)

// Slate colors
 val SlateDark = Color(0xFF0F172A)
 val SlateBorder = Color(0xFF334155)
 val SlateText = Color(0xFF94A3B8)
 val SlateTextMuted = Color(0xFF64748B)
 val SlateSurface = Color(0xFF1E293B)
 val SlateCardBg = Color(0xFF0B1220)

 val DiffPositive = Color(0xFF10B981) // bonus
 val DiffNegative = Color(0xFFEF4444) // penalty
 val DiffPositiveBg = Color(0x66064E3B) // with alpha 0.4
 val DiffNegativeBg = Color(0x667F1D1D) // with alpha 0.4

// Forge colors
 val ForgeDarkBg = Color(0xFF090A0F)
 val ForgeSurfaceDark = Color(0xFF141522)
 val ForgeSurface = Color(0xFF161722)
 val ForgeCardBg = Color(0xFF1B1D2A)
 val ForgeContainerDark = Color(0xFF1C1E2D)
 val ForgeBorder = Color(0xFF26283D)
 val ForgeBorderSubtle = Color(0xFF2A2D40)
 /**
  * Same value as TextSlateMuted2; the two are independent literals.
  */
 val ForgeBorderHighlight = Color(0xFF475569)

// Forge Accent colors
 val AccentViolet = Color(0xFF9C88FF)
 val AccentSky = Color(0xFF7DD3FC)
 val AccentCyanLight = Color(0xFF67E8F9)
 val AccentMagenta = Color(0xFFE879F9)
 val AccentPink = Color(0xFFEC4899)
 val AccentAmber = Color(0xFFF59E0B)
 val AccentBlueAlt = Color(0xFF3B82F6)
 val AccentPurpleAlt = Color(0xFFA855F7)
 val AccentOrangeAlt = Color(0xFFF97316)

// Forge text colors
 val TextSlateLight = Color(0xFFCBD5E1)
 val TextSlateMuted2 = Color(0xFF475569)
