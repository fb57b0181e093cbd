/*
 * Fills a row with ButtonContent, giving it the current busy flag and the RxTplText.save() label,
 * and redraws when busy changes.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

internal class RxSaveContent(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.invoke() { ButtonContent(busy.value, RxTplText.save()) }
}
