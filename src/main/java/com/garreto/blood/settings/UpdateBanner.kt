package com.garreto.blood.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.openUrl

/** A card on home while a newer release is out; "Later" hides it until the app starts again. */
@Composable
fun UpdateBanner() {
    if (!Updates.enabled) return
    val context = LocalContext.current
    var newer by remember { mutableStateOf<Updates.Latest?>(null) }
    var dismissed by remember { mutableStateOf(UpdateState.INSTANCE.dismissed) }
    LaunchedEffect(Unit) { newer = Updates.latest()?.takeIf { it.code > Updates.currentCode(context) } }
    val l = newer
    if (l == null || dismissed) return
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("update_banner"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
        Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Version ${l.name} is out.", "নতুন সংস্করণ ${l.name} এসেছে।"), Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onPrimaryContainer)
            TextButton(onClick = { openUrl(context, Updates.urlFor(l)) }) { Text(tr("Update", "আপডেট")) }
            TextButton(onClick = { UpdateState.INSTANCE.dismissed = true; dismissed = true }) { Text(tr("Later", "পরে")) }
        }
    }
}
