/*
 * Draws one notification row for a card shown after a prescription has been sent. The row holds a
 * notification icon followed by a message chosen from the sent record's mode. The class is a
 * composable lambda that takes a ColumnScope, so it can be passed directly as a card's content
 * slot, but it does not use the scope. The icon and text both use onSecondaryContainer, so they
 * match a secondary-container background.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

private class RxSentDialogCardContent(
    private val cs: ColorScheme,
    private val sent: RxSent,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has a null content description, so it is skipped by accessibility services
            // and the text alone carries the message.
            AppIcon(
                R.drawable.ic_notifications,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = cs.onSecondaryContainer,
            )
            Spacer(Modifier.width(10.dp))
            // Only sent.mode affects the wording; no other field of the sent record is read here.
            val text = RxSentText.next(sent.mode)
            Text(text, color = cs.onSecondaryContainer, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
