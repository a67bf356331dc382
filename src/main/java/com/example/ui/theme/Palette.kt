/*
 * Aliases take the Color.kt values, so changing a colour there changes its PascalCase name too;
 * two colours here have no lowercase counterpart.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// PascalCase names of the palette in Color.kt (one file each: Gold400 and gold400 share a getter).
val Gold100 = gold100
val Gold300 = gold300
val Gold400 = gold400
val DarkCardBg = darkCardBg
val DarkCardSurface = Color(0xFF261E0C)
val EmeraldGreen = emeraldGreen
val EmeraldGlow = Color(0xFF34D399)
