package com.garreto.blood.blood

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

@Composable
fun OrgJoinScreen(code: String, onBack: () -> Unit, preview: OrgPreview? = null) {
    // Keyed on code so a new code starts from the passed-in preview with no gone or error flag.
    var previewState by remember(code) { mutableStateOf(preview) }
    var goneState by remember(code) { mutableStateOf(false) }
    var errState by remember(code) { mutableStateOf<String?>(null) }
    // Not keyed on code, so the retry count carries over to a new code.
    val bumpState = remember { mutableIntStateOf(0) }
    val guest = LoginGate.isGuest
    // Reading the count here is what recomposes and relaunches the effect after a retry tap,
    // because it is one of the effect's keys.
    val bump = bumpState.intValue

    LaunchedEffect(code, guest, bump) {
        // Guests get no lookup; a preview passed in is used until a retry is requested.
        if (guest || preview != null && bumpState.intValue == 0) {
            return@LaunchedEffect
        }
        try {
            val result = OrgApi.preview(null, code)
            previewState = result
            goneState = false
            errState = null
        } catch (e: Throwable) {
            // Cancellation is rethrown so a restarted or disposed effect stops, but a timeout
            // falls through and shows as a retryable error.
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            if (e is ServerError && e.status == 404) {
                goneState = true
            } else {
                errState = userText(e)
            }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar(OrgText.joinTitle(), onBack)
        },
        content = { padding ->
            Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center
            ) {
                // Local copy lets the null check smart-cast.
                val err = errState
                when {
                    // Tapping the error retries the lookup.
                    err != null -> Text(err, Modifier.clickable { bumpState.intValue += 1 })
                    // A loaded preview or a gone invite leaves the box empty.
                    previewState == null && !goneState && !guest -> CircularProgressIndicator()
                }
            }
        }
    )
}

private fun area(s: String, integer: Int?): String {
    return Areas.label(s, integer)
}
