/*
 * Builds a composable content function that a chamber hub can call with a settings part key and a
 * navigation callback, rendering the matching settings section inside a column. All calls share
 * the captured form, view model, home flag, user id, type, profile and role. Form-editing parts
 * prefix their targets with "settings/" before calling go, and report edits through
 * vm.afterChange. Unknown part keys render nothing.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.HomeCareSettingsPart
import com.garreto.blood.doctor.HomePayPart
import com.garreto.blood.doctor.SafetySetupPart
import com.garreto.blood.doctor.packages.PackageTypesPart
import com.garreto.blood.doctor.packages.ProPayPart
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.rx.ReviewSettingsCard
import com.garreto.blood.rx.RxTeamContent
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.work.WorkViewModel
import com.garreto.blood.work.settings.DayRangesPart
import com.garreto.blood.work.settings.NewsPart
import com.garreto.blood.work.settings.OfflinePart

/** Settings page of the chamber hub for the selected part; `go` opens another settings page. */
internal fun chamberHubSettings(
    form: ChamberForm,
    vm: WorkViewModel,
    home: Boolean,
    me: String,
    type: String,
    profile: Profile,
    role: String,
): @Composable ColumnScope.(part: String, go: (String) -> Unit) -> Unit = { part, go ->
    when (part) {
        "profile", "chamber" -> ChamberFormPart(form, part, { p -> go("settings/$p") }, { vm.afterChange() })
        "home" -> HomeCareSettingsPart(form) {
            // The home-care part wraps the same chamber form, with the same navigation and change
            // handling, but passes "home" as the part key.
            ChamberFormPart(form, part, { p -> go("settings/$p") }, { vm.afterChange() })
        }
        "packages" -> PackageTypesPart()
        "notify" -> {
            // When me is blank, the notify page shows nothing.
            if (me.isNotBlank()) {
                // The full flag is false only for the "psychologist" role.
                NewsPart("chamber", me, full = role != "psychologist")
            }
        }
        "days" -> {
            // Chamber days are always shown, and home-visit days off may be appended below them.
            ChamberDaysPart()
            // Home-visit days off only when home care is on and the feature flag allows it
            val homeDaysOff = home && featureOn("biz_days_off")
            // For example, with home true but me blank, only the chamber days appear.
            if (homeDaysOff && me.isNotBlank()) {
                DayRangesPart("home", me, title = HubText.INSTANCE.homeDaysOff(), onChanged = { vm.afterChange() })
            }
        }
        "offline" -> OfflinePart("chamber", me, OffBiz(profile.name))
        "pay" -> {
            // Any type other than exactly "doctor" gets ProPayPart, whose callback opens
            // "settings/chamber".
            if (type != "doctor") {
                ProPayPart(form, me, { go("settings/chamber") })
            } else {
                // Doctors get the pay card keyed "chamber", with a subtitle chosen by tr from its
                // two language texts.
                BizPayCard(
                    "chamber",
                    null,
                    subtitle = tr(
                        "Match the fees patients tell you about, see all payments, and set your numbers and advance.",
                        "\u09b0\u09cb\u0997\u09c0\u09b0 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09ab\u09bf \u09ae\u09c7\u09b2\u09be\u09a8\u09cb, \u09b8\u09ac \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f, \u09a8\u09bf\u099c\u09c7\u09b0 \u09a8\u09ae\u09cd\u09ac\u09b0 \u0986\u09b0 \u0985\u0997\u09cd\u09b0\u09bf\u09ae\u0964",
                    ),
                    testTag = "chamber_pay_card",
                )
            }
        }
        "team" -> RxTeamContent()
        "homePay" -> HomePayPart()
        "safety" -> SafetySetupPart()
        "review" -> ReviewSettingsCard()
        else -> {}
    }
}
