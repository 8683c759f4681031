/*
 * Draws sprite icons for game stats and currencies and wraps them in small rounded chips. Both
 * icon functions get a drawable resource id from SpriteRegistry and pass it to painterResource.
 * Each chip places one of these icons and a text label side by side over a bordered background.
 * Amounts and values come in as ready-made strings, so no number formatting happens here. The two
 * chips share the same shape, padding and 9sp Black text, but StatChip takes its default border
 * color from the stat.
 */
package com.ixralix.core.designsystem.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.domain.model.GameStatId

/**
 * The default content description is the stat's displayName; pass null to mark the icon as
 * decorative. No size is set here, so the caller's modifier decides it.
 */
@Composable
fun GameStatIcon(
    statId: GameStatId,
    modifier: Modifier = Modifier,
    contentDescription: String? = statId.displayName,
) {
    Image(
        painter = painterResource(SpriteRegistry.drawableForStat(statId)),
        contentDescription = contentDescription,
        modifier = modifier,
    )
}

/**
 * The currency string is both the sprite lookup key and the default content description.
 */
@Composable
fun CurrencyIcon(
    currency: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = currency,
) {
    Image(
        painter = painterResource(SpriteRegistry.drawableForCurrency(currency)),
        contentDescription = contentDescription,
        modifier = modifier,
    )
}

/**
 * Chip compacto de moeda: [sprite 14dp] + texto 9sp em peso Black.
 * Borda e fundo por propriedade — o chamador pode sobrescrever
 * sem alterar o átomo.
 */
@Composable
fun CurrencyChip(
    currency: String,
    amount: String,
    modifier: Modifier = Modifier,
    iconSize: Dp = 14.dp,
    textColor: Color = primaryGold,
    backgroundColor: Color = darkSurface,
    borderColor: Color = Color(0xFF26283D),
) {
    // The caller's modifier is applied first, so it is the outermost one. Clip comes before
    // background so the fill follows the 4dp rounded shape. The border is drawn on top on the same
    // shape. Padding is last so the icon and text sit inside the border.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only iconSize sizes the icon; its content description stays the currency string.
        CurrencyIcon(
            currency = currency,
            modifier = Modifier.size(iconSize),
        )
        Text(
            text = amount,
            color = textColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

/**
 * Chip compacto de stat: [ícone 14dp] + valor 9sp.
 * Cor do texto recebida do chamador; a borda usa por padrão a cor do card do stat.
 */
@Composable
fun StatChip(
    statId: GameStatId,
    valueText: String,
    modifier: Modifier = Modifier,
    iconSize: Dp = 14.dp,
    textColor: Color = Color.White,
    backgroundColor: Color = darkSurface,
    borderColor: Color = Color(android.graphics.Color.parseColor(statId.cardColorHex)),
) {
    // The default border comes from statId.cardColorHex through Android's Color.parseColor, which
    // throws IllegalArgumentException on an unparseable string. Any border color, including one
    // passed by the caller, is drawn at 0.6 alpha, so an opaque color shows at 60%.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .border(1.dp, borderColor.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GameStatIcon(
            statId = statId,
            modifier = Modifier.size(iconSize),
        )
        // Unlike CurrencyChip, the text defaults to white rather than primaryGold.
        Text(
            text = valueText,
            color = textColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
