/*
 * Gives a composable an Int that goes up on every ON_RESUME of the current lifecycle owner, so
 * code reading it recomposes and can reload when the screen returns.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/** A counter that goes up each time this screen is resumed, so readers recompose then. */
@Composable
internal fun rememberResumeTick(): Int {
    val tick = remember { mutableIntStateOf(0) }
    val owner = LocalLifecycleOwner.current
    // Keyed on owner, so a new owner drops the old observer. Adding it to an already resumed
    // lifecycle delivers ON_RESUME at once, so the first reads return 0 and then 1.
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) tick.intValue = tick.intValue + 1
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }
    return tick.intValue
}
