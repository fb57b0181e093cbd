/*
 * Draws the consent scopes as a padded column of check-icon rows, followed by a small note. Row
 * order comes from HealthConsent.SCOPES, and each row's wording is looked up in the receiver
 * Text's scopes map.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

// 逐项列出同意范围，缺少文案的范围显示为空
    @Composable
    internal fun HealthConsent.Text.ScopesBlock() {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // Rows follow SCOPES order, and map entries for keys not in SCOPES are never shown.
            HealthConsent.SCOPES.forEach { s ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The icon is decorative, so a null description leaves screen readers on the
                    // scope text.
                    AppIcon(R.drawable.ic_check_circle, contentDescription = null, Modifier.size(20.dp))
                    Text(scopes[s].orEmpty(), style = MaterialTheme.typography.bodyMedium)
                }
            }
            Text(agreeNote, style = MaterialTheme.typography.bodySmall)
        }
    }
