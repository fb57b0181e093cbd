package com.garreto.blood

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import com.garreto.blood.account.LoginGate
import com.garreto.blood.ambulance.SharedPlace
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.Features
import com.garreto.blood.core.GetBloodTheme
import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.data.LocalData
import com.garreto.blood.core.data.OfflineCache
import com.garreto.blood.core.security.AppLock
import com.garreto.blood.core.security.AppLockGate
import com.garreto.blood.core.security.IntentAuth
import com.garreto.blood.doctor.Areas
import com.garreto.blood.notify.Notifier
import com.garreto.blood.pay.BizPayNav
import com.garreto.blood.rx.MedAlarms
import com.garreto.blood.shop.counter.Desk
import com.garreto.blood.shop.counter.DeskGate
import com.garreto.blood.shop.counter.StaffGate
import com.garreto.blood.shop.offline.Offline
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import android.net.Uri
import com.garreto.blood.blood.OrgApi
import com.garreto.blood.doctor.SafetyApi
import com.garreto.blood.invoice.InvoiceText
import java.util.regex.Pattern

/**
 * openData uses neverEqualPolicy, so assigning a map equal to the current one still notifies
 * readers and the same screen can be opened twice.
 */
class MainActivity : ComponentActivity() {
    // Notification/link data opens a screen.
    val openData = mutableStateOf<Map<String, String>?>(null, neverEqualPolicy())

    private fun readIntent(intent: Intent?) {
        // This runs for every intent and never returns early, so a link handled below can replace
        // the openData it sets.
        sharedPlace(intent)
        // The first matching link wins; each branch returns so later ones are not tried.
        verifyCode(intent)?.let { openData.value = mapOf("type" to "invoice_verify", "code" to it); return }
        safetyJoinToken(intent)?.let { openData.value = mapOf("type" to "safety_join", "token" to it); return }
        // A payment result link flows into the shared nav.
        BizPayNav.fromUri(intent?.data)?.let { BizPayNav.result.value = it; return }
        // An org join link opens the org-join sheet.
        orgJoinCode(intent)?.let { openData.value = mapOf("type" to "org_join_link", "code" to it); return }
        // A shared request link opens that request.
        sharedRequestId(intent)?.let { openData.value = mapOf("requestId" to it, "sharedLink" to "1"); return }

        // Only notification data is checked with IntentAuth; the link branches above return before
        // reaching this check.
        if (!IntentAuth.trusted(this, intent)) return
        Notifier.dataFrom(intent)?.let { openData.value = it }
    }

    // Shared place text seeds the ambulance sheet. The extra is removed so it is
    // not applied again.
    private fun sharedPlace(intent: Intent?) {
        val text = intent?.getStringExtra("lifolo.place_text")?.takeIf { it.isNotBlank() } ?: return
        // The extra is removed before the trust check, so an untrusted intent also loses it.
        intent.removeExtra("lifolo.place_text")
        if (!IntentAuth.trusted(this, intent)) return
        SharedPlace.text.value = text
        // Only navigate when the sheet isn't already open.
        if (!SharedPlace.sheetOpen.value) openData.value = mapOf("type" to "amb_call")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These stores are set up before any intent is read or the UI is composed.
        AppPrefs.init(this)
        Features.init(this)
        OfflineCache.init(this)
        Offline.init(this)
        Desk.init(this)
        Catalog.init(this)
        LocalData.init(this)
        AppLock.init(this)
        // Load the intent auth token before any intent is read.
        IntentAuth.token(this)
        // Failures are ignored; a cancellation other than a timeout is rethrown.
        Thread {
            // Each step has its own try so a failure in one does not skip the next.
            try {
                Areas.ensure(this)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            try {
                LocalData.pruneShared(this)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            try {
                Drafts.sweep()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }.start()
        Notifier.ensureChannels(this)
        // Resume reminders only on a fresh start, not on recreation.
        if (savedInstanceState == null) Thread {
            try {
                MedAlarms.resume(this)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }.start()
        // A recreated activity drops any pending login.
        if (savedInstanceState != null) LoginGate.pending.value = null
        // The launch intent is read only on a fresh start; later intents arrive via onNewIntent.
        if (savedInstanceState == null) readIntent(intent)
        setContent {
            GetBloodTheme {
                // Luminance runs from 0 for black to 1 for white, so a background below the
                // midpoint counts as dark.
                val dark = MaterialTheme.colorScheme.background.luminance() < 0.5f
                // Keyed on dark, so the bars are restyled whenever the theme switches between
                // light and dark.
                LaunchedEffect(dark) {
                    val style = if (dark) SystemBarStyle.dark(Color.TRANSPARENT)
                    else SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
                    enableEdgeToEdge(
                        statusBarStyle = style,
                        navigationBarStyle = style
                    )
                }
                Surface(modifier = Modifier.fillMaxSize() .semantics(
                    mergeDescendants = false
                ) {
                    // Exposes test tags as resource ids so UI automation tools can find nodes.
                    testTagsAsResourceId = true
                },
                    color = MaterialTheme.colorScheme.background) {
                    Box(
                        Modifier.safeDrawingPadding(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        AppLockGate {
                            DeskGate {
                                StaffGate {
                                    App(
                                        openData = openData.value,
                                        onDataOpened = { openData.value = null }
                                    )
                                }
                            }
                        }
                    }

                }

            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readIntent(intent)
    }

    /**
     * AppLock is told each time the activity becomes visible and each time it stops being visible.
     */
    override fun onStart() { super.onStart(); AppLock.onStarted(this) }
    override fun onStop() { super.onStop(); AppLock.onStopped() }
}

const val SHARED_LINK = "sharedLink"

/** The code carried by an invoice link, judged against the API host (without port);
 *  null when the intent holds no link or the link yields no code. */
fun verifyCode(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    return InvoiceText.codeFromLink(uri.scheme, uri.host, uri.path, "https://api.service.example".substringAfter("://").substringBefore(':'))
}

/** The hospital join code from an https link on any host; null for anything else. */
fun orgJoinCode(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    return if (uri.scheme != "https") null else OrgApi.codeOf(uri.pathSegments ?: emptyList())
}

/** The staff-invite join token from an https link on the API host (without port or path);
 *  any other link -> null. */
fun safetyJoinToken(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    val trusted = "https://api.service.example".substringAfter("://").substringBefore(':').substringBefore('/')
    return if (uri.scheme == "https" && uri.host == trusted) SafetyApi.joinToken(uri.path) else null
}

/** The request id of a shared staff request link ({@code /r/<id>}). The <id> must match the
 *  safe-id pattern; anything else -> null. */
fun sharedRequestId(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    if (uri.scheme != "https") return null
    val segs = uri.pathSegments
    // Two segments are required before indexing; any segments after the id are ignored.
    if (segs.size < 2 || segs[0] != "r") return null
    val id = segs[1]
    return if (Pattern.compile("^[A-Za-z0-9_-]{1,64}$").matcher(id).matches()) id else null
}
