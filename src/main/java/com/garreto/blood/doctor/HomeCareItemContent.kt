package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.account.LoginGate
import kotlinx.coroutines.CoroutineScope

/** One pro of the home-care list, with its call, rate, report and ask actions. */
@Composable
internal fun HomeCareItemContent(
    pro: HomePro,
    coroutineScope: CoroutineScope,
    context: Context,
    bookingsOn: Boolean,
    called: MutableState<Set<String>>,
    rating: MutableState<HomePro?>,
    reporting: MutableState<HomePro?>,
    asking: MutableState<HomePro?>,
) {
    run {
        // Keyed on scope, pro and context, so a change to any of them builds a new action.
        val onCall = remember(coroutineScope, pro, context) { HomeCareCallAction(coroutineScope, pro, context, called) }
        // A null action is passed when the pro cannot be rated.
        val onRate: (() -> Unit)? = if (pro.canRate) remember(pro) { HomeCareRateAction(pro, rating) } else null
        // Report is always offered, whatever the pro's other flags.
        val onReport = remember(pro) { HomeCareReportAction(pro, reporting) }
        // A pro can be booked only if bookings are on, it is bookable,
        // and it isn't the signed-in user.
        val onAsk: (() -> Unit)? = if (bookingsOn && pro.bookable && pro.uid != LoginGate.uid.value) {
            remember(pro) { HomeCareBookAction(pro, asking) }
        } else null
        HomeProCard(pro, onCall, onRate, onReport, onAsk)
    }
}
