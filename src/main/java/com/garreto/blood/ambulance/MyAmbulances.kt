package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.invoice.BizInvoicesPanel
import com.garreto.blood.invoice.DayEndScreen

/**
 * Uses the same "ambulance" key and group id as the panel below; only this one sets
 * showPendingCard, while the other keeps the default.
 */
val myAmbulancesLambda1: @Composable (String) -> Unit = { gid -> BizInvoicesPanel("ambulance", gid, showPendingCard = true) }

val myAmbulancesLambda2: @Composable (String) -> Unit = { gid -> DayEndScreen("ambulance", gid) }

val myAmbulancesLambda3: @Composable (String) -> Unit = { gid -> BizInvoicesPanel("ambulance", gid) }

/**
 * loading is fixed to false, so these buttons never show a busy state.
 */
val myAmbulancesLambda4: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = tr("Add ambulance", "অ্যাম্বুলেন্স যোগ করুন"),
        icon = R.drawable.ic_add,
    )
}

val myAmbulancesLambda5: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = tr("Edit", "বদলান"),
        icon = R.drawable.ic_edit,
    )
}

val myAmbulancesLambda6: @Composable RowScope.() -> Unit = {
    ButtonContent(
        busy = false,
        label = AmbPapers.change(),
        icon = R.drawable.ic_calendar_month,
    )
}
