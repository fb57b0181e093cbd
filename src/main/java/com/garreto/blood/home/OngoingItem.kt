package com.garreto.blood.home

// enriched journey the dashboard card renders
data class OngoingItem(
  val kind: String,
  val id: String,
  val state: String,
  val step: Int,
  val at: Long,
  val name: String,
  val rxId: String = "",       // linked prescription id, else ""
  val mode: String = "",
  val photo: Boolean = false,  // a prescription photo was attached
  val offers: Int = 0,
  val patientGroup: String = "",
  val acceptedCount: Int = 0,
  val confirmedCount: Int = 0,
  val reach: String = "",
  val date: Long = 0,
  val start: String = "",
  val serial: Int = 0,
  val forName: String = "",
)
