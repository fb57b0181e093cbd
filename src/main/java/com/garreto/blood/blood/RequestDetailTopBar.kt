/*
 * Builds the request detail top bar from a localized title, the caller's back handler and the
 * share and report actions, which read and write the caller's own request and confirm-report
 * states.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

@Composable
internal fun RequestDetailTopBar(
    onBack: () -> Unit,
    context: Context,
    uid: String?,
    requestState: MutableState<BloodRequest?>,
    confirmReportState: MutableState<Boolean>
) {
    BackTopBar(
        title = tr("Blood Request", "রক্তের রিকোয়েস্ট"),
        onBack = onBack,
        actions = { BackTopBarActions(context, uid, requestState, confirmReportState) }
    )
}
