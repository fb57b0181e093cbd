/*
 * Draws a 20 dp delete icon in the theme's error color, with a label built from the template's
 * name by RxTplText.deleteAria, so each icon names its own template.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

internal class DeleteIcon(private val tpl: RxTpl, private val cs: ColorScheme) {
    @Composable
    operator fun invoke() { AppIcon(R.drawable.ic_delete, RxTplText.deleteAria(tpl.name), Modifier.size(20.dp), cs.error) }
}
