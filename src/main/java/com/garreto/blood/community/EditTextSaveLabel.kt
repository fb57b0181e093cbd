/*
 * Fills a row with the save label, handing busy's current value and the Save wording in English
 * and Bengali to ButtonContent.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class EditTextSaveLabel(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.localComposable() {
        ButtonContent(busy.value, tr("Save", "সেভ করুন"))
    }
}
