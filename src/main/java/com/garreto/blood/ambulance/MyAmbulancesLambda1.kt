/*
 * Passes the cars list, click callback and both change-flag ints unchanged to one of three section
 * functions, together with the composer and flags given when it is invoked.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.appointmentsSection

/** Runs one of three composable bodies, chosen by [`$parent`]. */
class MyAmbulancesLambda1(
    private val cars: List<*>,
    private val onClick: () -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$parent`: Int
) : Function2<Composer, Int, Unit> {
  constructor(`$changed`: Int, `$changed1`: Int, cars: List<*>, onClick: () -> Unit) :
      this(cars, onClick, `$changed`, `$changed1`, 2)

  override fun invoke(composer: Composer, flags: Int) {
    // Only 0 and 1 have their own branches; any other value, including the 2 the secondary
    // constructor always sets, runs appointmentsSection.
    if (`$parent` == 0) {
      ambulancePicker(cars, onClick, `$changed`, `$changed1`, composer, flags)
    } else if (`$parent` == 1) {
      ambulanceCardsSection(cars, onClick, `$changed`, `$changed1`, composer, flags)
    } else {
      appointmentsSection(cars, onClick, `$changed`, `$changed1`, composer, flags)
    }
  }
}
