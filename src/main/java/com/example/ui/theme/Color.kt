/*
 * Plain top-level Color constants shared by the panels and theme; Theme.kt builds its schemes from
 * gold300, gold400, gold600, gold700 and emeraldGreen.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// The gold-and-black palette of the app; the PascalCase names of some of them are in Palette.kt.
val gold100 = Color(0xFFFEF3C7)
val gold300 = Color(0xFFFCD34D)
val gold400 = Color(0xFFFBBF24)
val gold500 = Color(0xFFF3BA2F)
val gold600 = Color(0xFFD97706)
val gold700 = Color(0xFFB45309)
val darkCardBg = Color(0xFF1C160A)
val obsidianBlack = Color(0xFF0A0A0A)
val emeraldGreen = Color(0xFF10B981)
val skyAccent = Color(0xFF38BDF8)
val crimsonRed = Color(0xFFEF4444)
