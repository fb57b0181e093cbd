package com.garreto.blood.calls

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garreto.blood.R
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.EmptyState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Placeholder screen with a back bar, for screens that are not available yet. */
@Composable
fun ComingSoonScreen(onBack: () -> Unit) {
    Scaffold(topBar = { BackTopBar(title = "", onBack = onBack) }) { pad ->
        EmptyState(icon = R.drawable.ic_info_24,
            title = "Coming soon",
            hint = "This screen's content hasn't reached this build yet, so there's nothing to show here until it does.",
            modifier = Modifier.padding(pad))
    }
}

/** Navigation route for the call of an appointment. */
fun apptCallRoute(appointmentId: String) = "appt_call/$appointmentId"

/** The id an appointment call route carries, or null when it carries none worth an id. */
fun apptCallRouteId(route: String): String? {
    // Routes with or without a leading slash are accepted.
    val path = route.removePrefix("/")
    val id = path.takeIf { it.startsWith("appt_call/") }
        ?.removePrefix("appt_call/")
        ?: return null
    // Only 1 to 64 letters, digits, underscores or hyphens pass, so an empty id or one with a
    // further slash gives null.
    return id.takeIf { it.matches(Regex("^[A-Za-z0-9_-]{1,64}$")) }
}

/**
 * Starts [CallActivity] in a new task to join the call of [appointmentId]. Does nothing
 * for a blank id; failures to start the activity are ignored.
 */
fun openAppointmentCall(context: Context, appointmentId: String, confirm: Boolean = false) {
    if (appointmentId.isBlank()) return
    // NEW_TASK lets this start from a context that is not an Activity, which Android otherwise
    // rejects.
    val intent = Intent(context, CallActivity::class.java)
        .setAction("com.garreto.blood.call.APPT_JOIN")
        .putExtra("appointmentId", appointmentId)
        .putExtra("confirm", confirm)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    try {
        context.startActivity(intent)
    } catch (e: Throwable) {
        // TimeoutCancellationException extends CancellationException, so only non-timeout
        // cancellations are rethrown; timeouts and all other failures are swallowed.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

/** Whether the feature flag [key] is on. */
@Composable
fun rememberFeatureOn(key: String): Boolean = featureOn(key)
