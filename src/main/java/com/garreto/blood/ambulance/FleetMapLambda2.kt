/*
 * Routes a single untyped argument to one of 28 static functions across the ambulance screens,
 * chosen by the classId fixed at construction. Nothing else is captured, so every instance with
 * the same classId behaves identically, and the target's result is returned as Any?.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.work.WorkKey
import org.osmdroid.views.overlay.Overlay
import androidx.compose.runtime.DisposableEffectScope

/** Shared function object for one-argument lambdas without captures; [classId] selects which body runs. */
class FleetMapLambda2(
  private val classId: Int,
) : Function1<@ParameterName(name = "p0") Any?, @ParameterName(name = "p1") Any?> {
  /**
   * The argument is cast to the chosen target's parameter type before the call, so passing a
   * Facility where classId 1 expects a String throws ClassCastException. Any classId not listed,
   * such as 27 or -1, falls through to the MyAmbulancesKt target, which expects a WorkKey.
   */
  override operator fun invoke(p1: Any?): Any? = when (classId) {
    // This is the only branch that takes an osmdroid Overlay. Ids 1 to 5, 8, 21, 24 and 25 take a
    // String.
    0 -> FleetMapKt.`$r8$lambda$5NT7g5MVzio_CqkuaxttSZr8NeQ`(p1 as Overlay)
    1 -> `AmbulanceEditDialogKt$AmbulanceEditDialog$2`.`$r8$lambda$PlxKFvsf_AuDcl2lIuQRqRHOxgc`(p1 as kotlin.String)
    2 -> `AmbulanceFinderKt$AmbulanceFinder$16$6`.`$r8$lambda$tFuVS3oanyTgQyjcFAjA61Cm8r0`(p1 as kotlin.String)
    3 -> `AmbulanceRequestDialogKt$AmbulanceRequestDialog$5`.`$r8$lambda$aERMomvrhg8jiu3tiFCdMG_Ks8c`(p1 as kotlin.String)
    4 -> `AmbulanceRequestDialogKt$AmbulanceRequestDialog$5`.`$r8$lambda$BdDGYnBN2scq1Mp3B1DegrFilqw`(p1 as kotlin.String)
    5 -> `AmbulanceRequestScreenKt$QuoteList$1$1$1`.`$r8$lambda$QNNPUGbC0wAfsoPpm2NBqemOt0U`(p1 as kotlin.String)
    6 -> `FacilityPickerKt$FacilityDialog$6`.`$r8$lambda$Ivdv38f6FqAacY_AjxeBSS9Bm3c`(p1 as Facility)
    7 -> `FacilityPickerKt$FacilityDialog$6`.`$r8$lambda$6_Y8UzkK4sc_jJBIaGJ7vg86L5s`(p1 as Facility)
    8 -> AmbDriverKt.`$r8$lambda$omQas2qKYZE0_B_NWuQxZUjTM6s`(p1 as kotlin.String)
    // Adjacent ids 9 and 10, 11 and 12, and 13 and 14 reach different functions that accept the
    // same type, so swapping two of these ids changes the behaviour without raising any type
    // error.
    9 -> AmbExpensesKt.`$r8$lambda$AcPCQWisoiH_lE85fEzUoUVt5_4`(p1 as CarSpent)
    10 -> AmbExpensesKt.`$r8$lambda$2IF3nFqIqq9P7sWodNn8eXq9_m0`(p1 as CarSpent)
    11 -> AmbExpensesKt.`$r8$lambda$TtM5zryGgpyyaSTIveZgbUauOvk`(p1 as AmbExpense)
    12 -> AmbExpensesKt.`$r8$lambda$fzYs_nCIvISBnw6iUErkOX3u_jA`(p1 as AmbExpense)
    13 -> AmbScheduledKt.`$r8$lambda$IB8okii9VUynbzpTnBV13_oKHe4`(p1 as AmbSched)
    14 -> AmbScheduledKt.`$r8$lambda$xw5qHSv_qJZc7LHFkyCtkii5G9M`(p1 as AmbSched)
    15 -> AmbulanceCallsSectionKt.`$r8$lambda$I7VJPmyw1GRFCmkIz9sLWwyZ7_I`(p1 as AmbDriverReq)
    16 -> AmbulanceCallsSectionKt.`$r8$lambda$LosjahJVCF_cpX9I8OqZHBcWdl4`(p1 as AmbDriverReq)
    17 -> AmbulanceCallsSectionKt.`$r8$lambda$PElp6qDvrDlZ6ZKlZ5x563MhtGk`(p1 as AmbDriverReq)
    18 -> AmbulanceFinderKt.`$r8$lambda$pces9adKU__t_Ei_exq7Gkm5iRw`(p1 as Ambulance)
    19 -> AmbulanceFinderKt.`$r8$lambda$a9bsmsCeWPl6gtDdHuDQ9jHS4FU`(p1 as Ambulance)
    20 -> AmbulanceFinderKt.`$r8$lambda$fDDfWJqJa4kI9qF35wkR7NDYalA`(p1 as Ambulance)
    21 -> AmbulanceFinderKt.`$r8$lambda$OLfGRmNtG9JA8P5o0pEDo4Grw9w`(p1 as kotlin.String)
    22 -> AmbulanceFinderKt.`$r8$lambda$3KGrEJvkuC4FJLm_silRVdbUfeM`(p1 as Ambulance)
    // This is the only Int branch, where the boxed argument is unboxed. A null argument fails this
    // cast.
    23 -> AmbulanceKt.`$r8$lambda$93VImojcC1wj0rGn3U6jRm8UZpw`(p1 as kotlin.Int)
    24 -> AmbulanceRequestDialogKt.`$r8$lambda$ZdwDTCYTJWXO4W0zhJsrQExEA_o`(p1 as kotlin.String)
    25 -> AmbulanceRequestDialogKt.`$r8$lambda$jHchI0FZDApKd8ms2ketdypWM94`(p1 as kotlin.String)
    26 -> LocationInputKt.`$r8$lambda$QYN7qLO9jaCeplxHNtrTIJpyoP8`(p1 as DisposableEffectScope)
    else -> MyAmbulancesKt.`$r8$lambda$ALi7rQBNVdTaKWnY7oA6KKhCj7Q`(p1 as WorkKey)
  }
}
