/*
 * Defines the app's Material 3 look and its per-language text helpers. GetBloodTheme reads the
 * stored theme preference and picks one of two fixed color schemes, falling back to the device
 * night-mode flag in system mode. It then wraps the content in MaterialTheme with a custom
 * typography and a 40dp touch-target floor. The typography rebuilds every Material text role on
 * one bundled font family at fixed sizes. The tr and num helpers read the stored language on each
 * call, so they return Bangla text and Bengali digits only while that preference is Bangla.
 */
package com.garreto.blood.core

import android.content.res.Configuration
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.R

/**
 * Public so other code can use the brand color directly; it is also the light scheme's primary
 * color and surface tint.
 */
val BrandTeal = Color(0xFF1F6F78)

/**
 * Any Material role not listed here keeps the library's light default.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = BrandTeal, onPrimary = Color.White,
    primaryContainer = Color(0xFFCFEDEF), onPrimaryContainer = Color(0xFF00363C),
    secondary = Color(0xFF4F6366), onSecondary = Color.White,
    secondaryContainer = Color(0xFFD9E7EA), onSecondaryContainer = Color(0xFF0B1F22),
    tertiary = Color(0xFF3B6939), onTertiary = Color.White,
    tertiaryContainer = Color(0xFFD7EED3), onTertiaryContainer = Color(0xFF0F2E0F),
    background = Color(0xFFF7FAFA), onBackground = Color(0xFF1D1B20),
    surface = Color(0xFFF7FAFA), onSurface = Color(0xFF1D1B20),
    surfaceContainerLowest = Color.White, surfaceContainerLow = Color(0xFFF1F5F5),
    surfaceContainer = Color(0xFFEBF0F0), surfaceContainerHigh = Color(0xFFE5EBEB),
    surfaceContainerHighest = Color(0xFFDFE6E6),
    surfaceTint = BrandTeal,
    surfaceVariant = Color(0xFFDCE5E6), onSurfaceVariant = Color(0xFF3F4949),
    outline = Color(0xFF79747E), outlineVariant = Color(0xFFCAC4D0),
    error = Color(0xFFB3261E), onError = Color.White,
    errorContainer = Color(0xFFFCE4E2), onErrorContainer = Color(0xFF7A2420)
)
/**
 * Dark counterpart of LightColors, overriding the same set of roles; all other roles keep the
 * library's dark defaults.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFF8AD3DB), onPrimary = Color(0xFF00363C),
    primaryContainer = Color(0xFF004F56), onPrimaryContainer = Color(0xFFA6EFF7),
    secondary = Color(0xFFB4CACD), onSecondary = Color(0xFF1F3437),
    secondaryContainer = Color(0xFF354A4D), onSecondaryContainer = Color(0xFFD0E6E9),
    tertiary = Color(0xFFA1D39B), onTertiary = Color(0xFF0B390D),
    tertiaryContainer = Color(0xFF23501F), onTertiaryContainer = Color(0xFFBCF0B5),
    background = Color(0xFF0F1415), onBackground = Color(0xFFE1E3E3),
    surface = Color(0xFF0F1415), onSurface = Color(0xFFE1E3E3),
    surfaceContainerLowest = Color(0xFF0A0F10), surfaceContainerLow = Color(0xFF171D1E),
    surfaceContainer = Color(0xFF1B2122), surfaceContainerHigh = Color(0xFF252B2C),
    surfaceContainerHighest = Color(0xFF303637),
    surfaceTint = Color(0xFF8AD3DB),
    surfaceVariant = Color(0xFF3F484A), onSurfaceVariant = Color(0xFFBEC8C9),
    outline = Color(0xFF899294), outlineVariant = Color(0xFF3F484A),
    error = Color(0xFFF2B8B5), onError = Color(0xFF601410),
    errorContainer = Color(0xFF5C1F1B), onErrorContainer = Color(0xFFFFDAD6)
)
/**
 * Color triples for warning content, kept outside the color schemes, so callers choose the light
 * or dark one themselves.
 */
val WarnLight = Triple(Color(0xFF8A4B00), Color(0xFFFFE2C2), Color(0xFF2F1500))
val WarnDark = Triple(Color(0xFFFFB876), Color(0xFF5B3300), Color(0xFFFFDDBE))
/**
 * Holiday accent colors, one per theme; as with the warning triples, the caller picks which one
 * applies.
 */
val HolidayLight = Color(0xFF5B4A9A)
val HolidayDark = Color(0xFFC9BEFF)

/**
 * Four font files cover five weights, because ExtraBold requests reuse the bold file rather than a
 * heavier face.
 */
val LifoloSans = FontFamily(
    Font(R.font.lifolo_sans_regular, FontWeight.Normal), Font(R.font.lifolo_sans_medium, FontWeight.Medium),
    Font(R.font.lifolo_sans_semibold, FontWeight.SemiBold), Font(R.font.lifolo_sans_bold, FontWeight.Bold),
    Font(R.font.lifolo_sans_bold, FontWeight.ExtraBold)
)
/**
 * Copies a default style, so its weight and letter spacing stay, and replaces only the size,
 * family and line height, both measured in sp; displayLarge, for example, becomes 52sp text on
 * 60sp lines.
 */
private fun lifoloStyle(style: TextStyle, size: Int, lineHeight: Int): TextStyle =
    style.copy(fontSize = size.sp, fontFamily = LifoloSans, lineHeight = lineHeight.sp)
/**
 * Each role starts from a fresh default Typography instance before lifoloStyle overrides it.
 */
private val AppTypography = Typography(
    displayLarge   = lifoloStyle(Typography().displayLarge, 52, 60),    displayMedium  = lifoloStyle(Typography().displayMedium, 42, 50),
    displaySmall   = lifoloStyle(Typography().displaySmall, 34, 42),    headlineLarge  = lifoloStyle(Typography().headlineLarge, 28, 36),
    headlineMedium = lifoloStyle(Typography().headlineMedium, 25, 32),  headlineSmall  = lifoloStyle(Typography().headlineSmall, 22, 29),
    titleLarge     = lifoloStyle(Typography().titleLarge, 20, 27),      titleMedium    = lifoloStyle(Typography().titleMedium, 16, 23),
    titleSmall     = lifoloStyle(Typography().titleSmall, 14, 20),      bodyLarge      = lifoloStyle(Typography().bodyLarge, 15, 22),
    bodyMedium     = lifoloStyle(Typography().bodyMedium, 14, 20),      bodySmall      = lifoloStyle(Typography().bodySmall, 12, 17),
    labelLarge     = lifoloStyle(Typography().labelLarge, 14, 18),      labelMedium    = lifoloStyle(Typography().labelMedium, 12, 16),
    labelSmall     = lifoloStyle(Typography().labelSmall, 11, 15)
)

@Composable
fun GetBloodTheme(content: @Composable () -> Unit) {
    // In SYSTEM mode the night bits of the current configuration's uiMode decide; LIGHT and DARK
    // ignore the device setting.
    val dark = when (AppPrefs.theme.value) {
        ThemeMode.SYSTEM -> (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // Only these two schemes exist, so no dynamic or wallpaper-based colors are applied.
    MaterialTheme(
        colorScheme = if (dark) DarkColors else LightColors,
        typography = AppTypography,
        // Minimum interactive component size lowered to 40dp
        content = { CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 40.dp, content = content) }
    )
}

/**
 * Any language other than BN counts as English, giving English text with TitleCase applied and
 * ASCII digits. Bangla text from tr is returned as written.
 */
fun isBangla() = AppPrefs.lang.value == Lang.BN
/** Pick EN/BN at call site; English text goes through TitleCase.ui. */
fun tr(en: String, bn: String) = if (isBangla()) bn else TitleCase.ui(en)
/** Remap ASCII digits to Bengali digits when in Bangla. */
fun num(s: String): String =
    if (!isBangla()) s else s.map { if (it in '0'..'9') ('০' + (it - '0')) else it }.joinToString("")
/**
 * Formats the number with toString, then num maps each ASCII digit by offset: '7' becomes '০' plus
 * 7, the Bengali seven. Signs, decimal points and other characters pass through unchanged, so
 * -12.5 keeps its minus sign and point. The extension below carries a JVM name because it and this
 * function would otherwise both compile to a static num(Number).
 */
fun num(n: Number): String = num(n.toString())
/** [num] as an extension, `n.num()`. */
@JvmName("numOf")
fun Number.num(): String = num(this)
