/*
 * Holds the order dialog's captured state and callbacks as one no-argument function object, so one
 * class serves several buttons. Each call forwards all nine captured values, in the same order, to
 * one launcher picked by switch.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PharmacyOrderDialogsLambda24(
    private val `$scope`: CoroutineScope,
    private val `$cancelling`: MutableState<Boolean>,
    private val `$reason`: MutableState<String>,
    private val `$order`: PharmOrder,
    private val `$busy`: Boolean,
    private val `$context`: Context,
    private val `$onAccepted`: () -> Unit,
    private val `$confirming`: MutableState<Boolean>,
    private val `$onDismiss`: () -> Unit,
  private val `switch`: Int,
) : () -> Unit {
   /**
    * A switch of 0 launches accept and 1 launches cancel; any other value, such as 2 or -1,
    * launches reject.
    */
   override operator fun invoke(): Unit = when (this.`switch`) {
      0 -> launchOrderAccept(
         `$scope`, `$cancelling`, `$reason`, `$order`, `$busy`, `$context`, `$onAccepted`, `$confirming`, `$onDismiss`
      )
      1 -> launchOrderCancel(
         `$scope`, `$cancelling`, `$reason`, `$order`, `$busy`, `$context`, `$onAccepted`, `$confirming`, `$onDismiss`
      )
      else -> launchOrderReject(
         `$scope`, `$cancelling`, `$reason`, `$order`, `$busy`, `$context`, `$onAccepted`, `$confirming`, `$onDismiss`
      )
   }
}
