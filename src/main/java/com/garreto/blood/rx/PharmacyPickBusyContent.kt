/*
 * Draws the label of the QR-scan button, in English and Bengali via tr, with the busy look shown
 * only while the shared busy marker equals "code".
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

class PharmacyPickBusyContent(
    private val busy: MutableState<String?>,
) {
    @Composable
    fun RowScope.Content() {
        ButtonContent(
            busy = busy.value == "code",
            label = tr("Scan the shop's QR", "দোকানের QR স্ক্যান করুন"),
            icon = R.drawable.ic_photo_camera,
        )
    }
}
