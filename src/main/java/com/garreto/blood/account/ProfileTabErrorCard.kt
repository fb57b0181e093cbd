/*
 * Shows why the business card failed to load and offers a Retry. The caller passes in a
 * CoroutineScope so the refresh runs outside composition.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.MyWork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Error state of the business card: the message, and a button that refreshes
 * the work data for the approved community badge.
 */
@Composable
internal fun ColumnScope.ProfileTabErrorCard(err: String, scope: CoroutineScope, community: CommunityMe?) {
    Column(Modifier.padding(16.dp)) {
                Text(tr("Couldn't load your business", "আপনার ব্যবসার তথ্য আনা যায়নি"),
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onErrorContainer)
                // The raw error text is shown beneath the fixed bilingual title.
                Text(err, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onErrorContainer)
                // When community is null, the approved badge passes null to MyWork.refresh. Each
                // tap starts a fresh coroutine, and nothing here clears err; the card only goes
                // away when the caller stops showing it.
                TextButton(onClick = { scope.launch { MyWork.refresh(community?.approved) } }) {
                    Text(tr("Retry", "আবার চেষ্টা করুন"))
                }
            }
}
