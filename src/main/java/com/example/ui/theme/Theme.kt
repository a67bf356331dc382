/*
 * Chooses the Material 3 colour scheme and wraps content in MaterialTheme. Wallpaper-based dynamic
 * colours win when allowed on Android 12 or later; otherwise the fixed gold schemes apply, chosen
 * by dark mode.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(primary = gold400, secondary = gold300, tertiary = emeraldGreen)

private val LightColorScheme = lightColorScheme(primary = gold600, secondary = gold700, tertiary = emeraldGreen)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic colour is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // With dynamicColor false, or on a device below API 31, this branch is skipped; e.g. dark
        // mode on API 30 gives DarkColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        // Both static schemes use emeraldGreen as tertiary and differ only in their gold primary
        // and secondary colours.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
