/*
 * Each wrapper hands its arguments straight on to the Material 3 button it is named after. The
 * Material functions are imported under M3 aliases, so these wrappers can take the same names.
 * Every default comes from ButtonDefaults, so a caller that passes nothing gets Material's own
 * look. The wrappers keep no state and need no order of calls.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.material3.Button as M3Button
import androidx.compose.material3.FilledTonalButton as M3FilledTonalButton
import androidx.compose.material3.OutlinedButton as M3OutlinedButton
import androidx.compose.material3.TextButton as M3TextButton

/** The app's buttons: Material 3's, with the parameters that the screens pass. */

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) = M3Button(onClick, modifier, enabled, shape, colors, contentPadding = contentPadding, content = content)

/**
 * No shape is passed, so Material's text-button shape applies; colors and contentPadding go by
 * name because they come after the skipped shape parameter.
 */
@Composable
fun TextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    content: @Composable RowScope.() -> Unit,
) = M3TextButton(onClick, modifier, enabled, colors = colors, contentPadding = contentPadding, content = content)

/**
 * The default border is built from enabled, so a disabled button gets the disabled outline unless
 * the caller passes its own border.
 */
@Composable
fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.outlinedShape,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    border: BorderStroke? = ButtonDefaults.outlinedButtonBorder(enabled),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) = M3OutlinedButton(
    onClick, modifier, enabled, shape, colors, border = border, contentPadding = contentPadding, content = content,
)

/**
 * Only onClick, modifier, enabled and content are passed on; shape, colours and padding stay at
 * Material's tonal defaults and can't be set through this wrapper.
 */
@Composable
fun FilledTonalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) = M3FilledTonalButton(onClick, modifier, enabled, content = content)
