/*
 * Renders the body of one sub-page picked by its page id. The settings parts are wired to the
 * shared form and the view model, and nested links are routed back through the go callback.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.HomeCareSettingsPart
import com.garreto.blood.doctor.HomePayPart
import com.garreto.blood.doctor.SafetySetupPart
import com.garreto.blood.work.WorkViewModel
import com.garreto.blood.work.settings.DayRangesPart

/** A sub-page's body, built from its page id. */
internal class NurseHubLambda4(private val form: ChamberForm, private val vm: WorkViewModel, private val me: String) {
  @Composable
  operator fun invoke(scope: ColumnScope, part: String, go: Function1<String, Unit>) {
    // Page ids with no branch here render nothing.
    when (part) {
      "home" -> {
              HomeCareSettingsPart(form, {
                // Nested page ids get the settings prefix before navigation, so "rates" becomes
                // "settings/rates", and every form change calls vm.afterChange().
                ChamberFormPart(form, part, { p -> go("settings/$p") }) { vm.afterChange() }
              })
            }
      "days" -> {
              // The day ranges part is skipped entirely while me is blank.
              if (me.isNotBlank()) DayRangesPart("home", me) { vm.afterChange() }
            }
      "pay" -> HomePayPart()
      "profile" -> {
              ChamberFormPart(form, part, { p -> go("settings/$p") }) { vm.afterChange() }
            }
      "safety" -> SafetySetupPart()
    }
  }
}
