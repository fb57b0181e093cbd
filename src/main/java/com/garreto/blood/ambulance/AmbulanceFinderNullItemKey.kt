package com.garreto.blood.ambulance

// Default content type of the lazy list items: always null.
private val AmbulanceFinderNullItemKey: (Any?) -> Any? = { null }
