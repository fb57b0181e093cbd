/*
 * Draws the inside of a pause-account button: an 18 dp schedule icon, followed by a translated
 * label padded 8 dp to its right.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable
private fun RowScope.PauseAccountButtonContent() {
    // The icon gets no content description, so the label beside it is what names the action.
    AppIcon(R.drawable.ic_schedule, contentDescription = null, modifier = Modifier.size(18.dp))
    Text(tr("Pause account", "সাময়িক বন্ধ করুন"), modifier = Modifier.padding(start = 8.dp))
}
