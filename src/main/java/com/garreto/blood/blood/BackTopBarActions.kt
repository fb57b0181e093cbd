/*
 * Adds top bar icons for the request held in requestState: Share while it is active, and Report
 * for any viewer other than its requester, which only sets confirmReportState to true.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.shareRequest

@Composable
internal fun RowScope.BackTopBarActions(
    context: Context,
    uid: String?,
    requestState: MutableState<BloodRequest?>,
    confirmReportState: MutableState<Boolean>
) {
    val request = requestState.value
    // Comparing with true also keeps Share hidden while the request is still null.
    if (request?.isActive == true) {
        IconButton(onClick = { shareRequest(context, request) }) { AppIcon(R.drawable.ic_share, tr("Share", "শেয়ার")) }
    }
    if (request != null && request.requesterUid != uid) {
        IconButton(onClick = { confirmReportState.value = true }) { AppIcon(R.drawable.ic_flag, tr("Report", "রিপোর্ট")) }
    }
}
