package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.account.LoginGate
import kotlinx.coroutines.CoroutineScope

class HomeCareItemContent(
    private val items: List<HomePro>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val bookingsOn: Boolean,
    private val called: MutableState<Set<String>>,
    private val rating: MutableState<HomePro?>,
    private val reporting: MutableState<HomePro?>,
    private val asking: MutableState<HomePro?>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val pro = items[index]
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
