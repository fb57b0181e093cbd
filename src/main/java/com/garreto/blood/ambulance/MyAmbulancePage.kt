package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.core.data.Profile
import com.garreto.blood.pay.PayGate
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.WorkFrame
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.WorkViewModel
import com.garreto.blood.work.menus.MenuCtx

/**
 * The fleet owner's work page on the shared work frame: calls, scheduled trips, receipts,
 * expenses, the fleet map and accounts ([MyAmbulancePageContent]); vehicles, drivers, payments,
 * location sharing and news in settings ([MyAmbulancePage4]); verification, preview and reviews in
 * info ([MyAmbulancePage5]). Until a car is approved the menu has no main entries and the page
 * shows the vehicles section with its note ([MyAmbulancePage3]).
 */
@Composable
fun MyAmbulancePage(profile: Profile, biz: MyBiz?, onBack: (() -> Unit)?, onSwitch: (String) -> Unit) {
    val cars = MyWork.summary.value.ambulances
    val hard = remember { mutableIntStateOf(0) }
    val refresh = remember { mutableIntStateOf(0) }
    val vm: WorkViewModel = viewModel()
    val payOn = PayGate.rememberBiz("ambulance")
    val approved = cars.any { it.status == "approved" }
    val ctx = MenuCtx(
        cars.map { it.status }.find { it == "approved" } ?: cars.firstOrNull()?.status,
        flags = buildSet {
            if (payOn) add("payOn")
            if (approved) add("hasCalls")
        },
    )
    val go: (String) -> Unit = { WorkNav.target.value = it }
    WorkFrame(
        biz, "ambulance", ctx, onBack, onSwitch,
        onRefresh = { hard.intValue++; vm.afterChange() },
        // The fleet map and the expense and trip lists lay themselves out; the other panes scroll as a whole.
        fitOf = { k -> if (k.main in setOf("where", "expenses", "scheduled")) PaneFit.SELF else PaneFit.SCROLL },
        bodySlot = if (approved) null else { _ ->
            Column(Modifier.fillMaxWidth()) { MyAmbulancePage3(profile, refresh)(this) }
        },
        footerSlot = { part, _, _ -> Column(Modifier.fillMaxWidth()) { MyAmbulancePage4(profile, cars, refresh)(this, part, go) } },
        extraSlot = { part, _ -> Column(Modifier.fillMaxWidth()) { MyAmbulancePage5(biz, refresh)(this, part, go) } },
    ) { key, _, modifier ->
        Column(modifier.fillMaxWidth()) {
            with(MyAmbulancePageContent(cars, hard, refresh)) { invoke(key, go) }
        }
    }
}
