package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

/** Click action that makes [a] the ambulance to open. */
internal fun OpenAmbulanceAction(a: Ambulance, openAmb: MutableState<Ambulance?>): () -> Unit {
    // Each call builds a new lambda that holds this ambulance.
    return { openAmb.value = a }
}
