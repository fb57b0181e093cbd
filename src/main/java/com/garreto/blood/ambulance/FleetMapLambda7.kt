/*
 * Runs one of six composable bodies chosen by classId, each receiving two captured values, the
 * captured changed flags, and the invocation's Composer and Int. The captured values are stored
 * untyped and cast only when their branch runs, so their types must match what the chosen id
 * expects.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Shared function object for composable lambdas capturing two values; [classId] selects which body runs. */
class FleetMapLambda7(
  private val first: kotlin.Any?,
  private val changed: kotlin.Int,
  private val classId: Int,
  private val second: kotlin.Any?,
) : Function2<@ParameterName(name = "p0") Any?, @ParameterName(name = "p1") Any?, @ParameterName(name = "p2") Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Both casts happen before dispatch, so a wrong Composer or flags argument throws for every
    // classId.
    val composer = p1 as Composer
    val flags = p2 as Int
    return when (classId) {
      0 -> FleetMapKt.`$r8$lambda$GfUj_Xi0ltcs3xyf4r2R2nmNT98`(first as kotlin.collections.List<*>,
          second as Modifier,
          changed,
          composer,
          flags)
      1 -> AmbulanceKt.`$r8$lambda$lEdiPYEazVeHgN4E5SDHUxGk5Ww`(first as kotlin.String,
          second as kotlin.String,
          changed,
          composer,
          flags)
      // The cast to () -> Unit checks only that the value is a zero-argument function, not its
      // return type. The suppression on invoke covers such unchecked casts.
      2 -> AmbulanceRequestDialogKt.`$r8$lambda$dFOR2CV3Gvd9PP7QNMuCDeHLdQE`(first as AmbReq,
          second as () -> kotlin.Unit,
          changed,
          composer,
          flags)
      3 -> AmbulanceRequestScreenKt.`$r8$lambda$r5WBMHTC_VfOLznWeNO1JPWb6Gw`(first as kotlin.String,
          second as () -> kotlin.Unit,
          changed,
          composer,
          flags)
      4 -> CarPapersState.`$r8$lambda$Jm3FimxGvYvo__RJZhZ8pmj3__8`(first as CarPapersState,
          second as kotlin.String,
          changed,
          composer,
          flags)
      else -> FacilityPickerKt.`$r8$lambda$S5RID5s0fdfRZmDR_mlgfYNPI8A`(first as Facility,
          second as () -> kotlin.Unit,
          changed,
          composer,
          flags)
    }
  }
}
