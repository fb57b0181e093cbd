/*
 * Click handler that passes its captured coroutine scope, three mutable states, the ambulance, the
 * context and the completion callback unchanged to one of two action functions.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Click action for an ambulance card; [`$parent`] picks which action runs. */
class MyAmbulancesLambda26(
  private val `$scope`: CoroutineScope,
  private val `$visible`: MutableState<Boolean?>,
  private val `$statusText`: MutableState<String?>,
  private val `$selectedId`: MutableState<String?>,
  private val `$c`: Ambulance,
  private val `$ctx`: Context,
  private val `$onDone`: () -> Unit,
  private val `$parent`: Int
) : Function0<Unit> {
  override fun invoke() {
    // Selector 0 runs ambulanceAction0; every other value, not only 1, runs ambulanceAction1.
    if (`$parent` == 0) {
      ambulanceAction0(`$scope`, `$visible`, `$statusText`, `$selectedId`, `$c`, `$ctx`, `$onDone`)
    } else {
      ambulanceAction1(`$scope`, `$visible`, `$statusText`, `$selectedId`, `$c`, `$ctx`, `$onDone`)
    }
  }
}
