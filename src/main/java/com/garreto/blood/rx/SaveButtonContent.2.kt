/*
 * Renders the save label through ButtonContent, passing the busy flag and a two-language label
 * from tr.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.SaveButtonContent(busy: MutableState<Boolean>) = ButtonContent(busy.value, tr("Save", "সেভ"))
