/*
 * Draws a 20 dp edit icon in the theme's primary color, with a label built from the template's
 * name by RxTplText.renameAria.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

internal class RenameIcon(private val tpl: RxTpl, private val cs: ColorScheme) {
    @Composable
    operator fun invoke() { AppIcon(R.drawable.ic_edit, RxTplText.renameAria(tpl.name), Modifier.size(20.dp), cs.primary) }
}
