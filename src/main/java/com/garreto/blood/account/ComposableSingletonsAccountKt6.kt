/*
 * Draws a close icon for a text field with a translated content description, unlike the row icons
 * here, which pass null.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable
private fun TextFieldCloseIconContent() {
    AppIcon(R.drawable.ic_close, contentDescription = tr("Close", "বন্ধ করুন"))
}
