package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Keeps the car-location service in step with the saved consent, the user's cars and the phone's
 * permissions: [CarLocation.sync] runs when the app shows, on each return to it (a permission
 * may have changed meanwhile) and whenever [CarLocation.kick] is bumped.
 */
@Composable
fun CarLocationKeeper() {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val resumed = remember { mutableIntStateOf(0) }
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) resumed.intValue++ }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    val kick = CarLocation.kick.intValue
    LaunchedEffect(kick, resumed.intValue) { CarLocation.sync(context) }
}
