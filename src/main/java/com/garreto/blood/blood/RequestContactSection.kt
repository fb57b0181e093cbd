/*
 * Shows the requester's contact details in a padded column: a bold bilingual heading, the pair's
 * first string as plain text, then the second string passed through num in large bold type.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

@Composable
fun ColumnScope.RequestContactSection(
    details: Pair<String, String>
) {
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(tr("Contact the requester", "রক্তপ্রার্থীর সাথে যোগাযোগ করুন"), fontWeight = FontWeight.Bold)
        Text(details.first)
        Text(
            num(details.second),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
