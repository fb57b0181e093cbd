/*
 * Fills the "Send now" button with ButtonContent, passing the label, the sync icon and
 * st.value.syncing as its progress flag. Because st.value is read during composition, the button
 * recomposes whenever the offline status changes.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

// "Send now" button content, showing progress while a sync is running.
internal class OfflineDeskSendNowContent(private val st: State<OfflineStatus>) {
    @Composable
    fun androidx.compose.foundation.layout.RowScope.Content() = ButtonContent(
        st.value.syncing,
        tr("Send now", "এখনই পাঠান"),
        R.drawable.ic_sync,
    )
}
