/*
 * Composes one named part of the ambulance management page, chosen by the part string: drivers,
 * cars, location, pay or notify, with any other name producing only an empty group. Each branch
 * opens its own replace group with a distinct key, so the composer treats a change of part as a
 * swap of content. The pay and notify branches use the captured ambulance list. The cars branch
 * passes the refresh value and a remembered callback to the section. refreshAction stores back one
 * more than the refresh value it reads.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState

import com.garreto.blood.core.data.Profile
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.work.settings.NewsCar
import com.garreto.blood.work.settings.NewsPart

internal class MyAmbulancePage4(
  private val `$p`: Profile,
  private val `$cars`: List<Ambulance>,
  private val `$refresh`: MutableIntState
) : Function5<ColumnScope, String, Function1<*, *>, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: ColumnScope, part: String, navigate: Function1<*, *>, composer: Composer, changed: Int) {
    var `$dirtyHelper` = changed
    // When the caller left the part's state unknown, it is compared here: 32 marks it changed and
    // 16 marks it unchanged.
    if (`$dirtyHelper` and 48 == 0) {
      `$dirtyHelper` = `$dirtyHelper` or if (composer.changed(part)) 32 else 16
    }
    // For example, changed 1024 with an unchanged part gives 1040, which may skip; a changed part
    // gives 1056, which masks to 1024, so the body runs.
    if (`$dirtyHelper` and 1041 != 1040 || !composer.skipping) {
      when (part) {
        "drivers" -> {
          composer.startReplaceGroup(1018264203)
          AmbDriversPart(composer, 0)
          composer.endReplaceGroup()
        }

        "cars" -> {
          composer.startReplaceGroup(1018261646)
          val key = myAmbulancePageRefresh(`$refresh`)
          composer.startReplaceGroup(1018262824)
          val safe = `$refresh`
          var it_p = composer.rememberedValue()
          if (it_p == Composer.Empty) {
            // The handler is built once on first composition and never invalidated, so the section
            // keeps the same instance.
            it_p = AmbDriverLambda2(8, safe)
            composer.updateRememberedValue(it_p)
          }
          composer.endReplaceGroup()
          MyAmbulancesSection(
            `$p`,
            key,
            null,
            null,
            it_p as () -> Unit,
            composer,
            24576,
            12
          )
          composer.endReplaceGroup()
        }

        "location" -> {
          composer.startReplaceGroup(1018275758)
          LocationSharePart(null, composer, 0, 1)
          composer.endReplaceGroup()
        }

        "pay" -> {
          composer.startReplaceGroup(1501563497)
          // Only ambulances whose status is exactly "approved" get a payment card; all others are
          // left out.
          val approved = `$cars`.filter() {
            it.status == "approved"
          }
          for (c in approved) {
            val id = c.id
            val label = listOf(c.name, c.vehicleNo).filter({
                  it.isNotBlank()
                }).joinToString(separator = " · ")
            // Each card gets a key built from the ambulance id, so id "7" yields "amb_pay_7".
            BizPayCard("ambulance", id, false, label, "amb_pay_" + c.id, composer, 6, 4)
          }
          composer.endReplaceGroup()
        }

        "notify" -> {
          composer.startReplaceGroup(1018278795)
          NewsPart(
            "ambulance",
            null,
            `$cars`.map() {
                  NewsCar(it.id, it.name, it.vehicleNo)
                },
            false,
            composer,
            6,
            10
          )
          composer.endReplaceGroup()
        }

        else -> {
          composer.startReplaceGroup(1501962343)
          composer.endReplaceGroup()
        }
      }
    } else {
      composer.skipToGroupEnd()
    }
  }

  companion object {
    fun refreshAction(refresh: MutableIntState) {
      setMyAmbulancePageRefresh(refresh, myAmbulancePageRefresh(refresh) + 1)
    }
  }
}
