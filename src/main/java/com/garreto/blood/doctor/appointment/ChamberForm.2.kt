package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.Practice

/**
 * Loads [form] unless it is already loaded; runs again whenever the form or its retry counter changes.
 */
@Composable
fun ChamberFormLoad(form: ChamberForm) {
    // Bumping retry restarts the effect so a failed load can run again; a form that is already
    // loaded is skipped.
    LaunchedEffect(form, form.retry) { if (!form.loaded) form.load() }
}

/**
 * Remembers the chamber form of the given [type] for a doctor [profile] and applies the current feature switches.
 */
@Composable
fun rememberChamberForm(type: String, profile: Profile): ChamberForm {
    val context = LocalContext.current; val scope = rememberCoroutineScope()
    remember { Areas.ensure(context) }                  // runs once for this composition

    // Keyed only on type, so a changed profile keeps the existing form and its loaded state.
    val form = remember(type) { ChamberForm(type, profile, scope) }
    // These are set on every recomposition, outside remember, so the form always holds the current
    // switch values.
    form.againOn = featureOn("chamber_again_fee")
    form.homeOn = HomeCare.rememberOn()
    form.onlineOn = OnlineGate.chamber()
    form.systemsSwitch = Practice.rememberOn("practice_systems")
    form.proPayAll = featureOn("pro_pay_all")
    return form
}
