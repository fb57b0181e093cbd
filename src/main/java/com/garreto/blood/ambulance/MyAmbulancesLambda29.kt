/*
 * Composable dispatcher that passes the ambulance list, the per-ambulance composable and its
 * change flags to either ambulanceFormPart or ambulanceNotifyRow.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Runs one of two composable bodies, chosen by [`$parent`]. */
class MyAmbulancesLambda29(
  private val `$cars`: List<Ambulance>,
  private val `$c`: @Composable (Ambulance) -> Unit,
  private val `$changed`: Int,
  private val `$parent`: Int
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, flags: Int) {
    // Only 0 selects the form part; any other selector value renders the notify row.
    if (`$parent` == 0) {
      ambulanceFormPart(`$cars`, `$c`, `$changed`, composer, flags)
    } else {
      ambulanceNotifyRow(`$cars`, `$c`, `$changed`, composer, flags)
    }
  }
}
