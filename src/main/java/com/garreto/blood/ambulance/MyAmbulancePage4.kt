/*
 * Composes one named part of the ambulance management page, chosen by the part string: drivers,
 * cars, location, pay or notify, with any other name producing nothing. The pay and notify branches use the captured ambulance list. The cars branch
 * passes the refresh value and a remembered callback to the section. refreshAction stores back one
 * more than the refresh value it reads.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.garreto.blood.core.data.Profile
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.work.settings.NewsCar
import com.garreto.blood.work.settings.NewsPart

internal class MyAmbulancePage4(
  private val p: Profile,
  private val cars: List<Ambulance>,
  private val refresh: MutableIntState
) {
  @Composable
  operator fun invoke(scope: ColumnScope, part: String, navigate: (String) -> Unit) {
      when (part) {
        "drivers" -> AmbDriversPart()

        "cars" -> {
          val key = refresh.intValue
          // The handler is built once on first composition and never invalidated, so the section
          // keeps the same instance.
          val onChanged = remember { { refreshAction(refresh) } }
          MyAmbulancesSection(p, key, onChanged = onChanged)
        }

        "location" -> LocationSharePart(null)

        "pay" -> {
          // Only ambulances whose status is exactly "approved" get a payment card; all others are
          // left out.
          val approved = cars.filter() {
            it.status == "approved"
          }
          for (c in approved) {
            val id = c.id
            val label = listOf(c.name, c.vehicleNo).filter({
                  it.isNotBlank()
                }).joinToString(separator = " · ")
            // Each card gets a key built from the ambulance id, so id "7" yields "amb_pay_7".
            BizPayCard("ambulance", id, false, label, "amb_pay_" + c.id)
          }
        }

        "notify" -> NewsPart(
            "ambulance",
            cats = cars.map() {
                  NewsCar(it.id, it.name, it.vehicleNo)
                },
            full = false,
          )

        else -> {}
      }
  }

  companion object {
    fun refreshAction(refresh: MutableIntState) {
      refresh.intValue = refresh.intValue + 1
    }
  }
}
