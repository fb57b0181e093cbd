package com.garreto.blood.home

/**
 * Result of the Ongoing fetch together with whether it can be trusted.
 *
 *  - [data] non-null + [failed] empty = knowledge.
 *  - [data] null + [error] = the outage state.
 *  - [data] non-null + [failed] non-empty = a partial failure.
 */
class OngoingState(val data: OngoingList?, val error: Boolean, val retry: () -> Unit) {
  /**
   * On an outage this is empty, so an empty list alone doesn't mean no journeys.
   */
  val items get() = data?.items ?: emptyList()

  // treated as knowledge only when the ambulance list didn't fail
  val knowsAmbulance get() = data != null && "ambulance" !in data.failed

  // true on a full outage (no data at all) or when any list failed
  val failed get() = (error && data == null) || !data?.failed.isNullOrEmpty()

  /**
   * Null both when none is ongoing and when its list failed; check knowsAmbulance to tell them
   * apart.
   */
  val ambulance get() = items.firstOrNull { it.kind == "ambulance" }
}
