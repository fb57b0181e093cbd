/*
 * Forwards one argument and a captured list to one of four static functions selected by classId.
 * The list is passed along as it is.
 */
package com.garreto.blood.ambulance

import org.osmdroid.views.MapView

/** Shared function object for one-argument lambdas capturing a list; [classId] selects which body runs. */
class FleetMapLambda6(
  private val items: kotlin.collections.List<kotlin.Any?>,
  private val classId: Int,
) : Function1<@ParameterName(name = "p0") Any?, @ParameterName(name = "p1") Any?> {
  override operator fun invoke(p1: Any?): Any? = when (classId) {
    0 -> FleetMapKt.`$r8$lambda$F0Dh1acLQkSqs92Z5JGOg1Ct0mo`(items, p1 as MapView)
    // Only this branch passes the String argument before the list. Any id other than 0, 1 or 2
    // uses the TripRow target.
    1 -> `AmbulanceRequestScreenKt$ReasonDialog$2`.`$r8$lambda$cdwj06ZVfzk7kS6HfwLjTVCfiC8`(p1 as kotlin.String, items)
    2 -> AmbScheduledKt.`$r8$lambda$qc9POXTnaDYrWRxQN4t0urFtL5w`(items, p1 as AmbSched)
    else -> AmbTripHistoryKt.`$r8$lambda$on_6WLhR_s6lGmR8Z3beyb6E14c`(items, p1 as TripRow)
  }
}
