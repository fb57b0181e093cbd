/*
 * Builds the call and chat buttons for one contact and drives an app call from tap to call screen.
 * ContactActions refreshes availability and per-contact flags keyed by ctx, refId and peerUid,
 * then decides which of phone, app and video calls to offer. It runs a single option directly or
 * opens a menu for several. runContactAction dials, or for app calls sends missing microphone or
 * camera permissions through a dialog and the launcher. startAppCall then asks the server, hands
 * the join data to CallManager and opens CallActivity. Shared MutableStates (busy, asking,
 * failure, denied) carry progress between these steps and the dialogs.
 */
package com.garreto.blood.calls

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The contact buttons of a request, order or member: a call button (phone, app call and video,
 * as [phone] and the server's [ContactCan] flags allow; a menu when there is more than one) and
 * a chat button when [onChat] is given. [onPhone] runs instead of dialling [phone].
 * [forceCloud] offers the app calls only, never the phone number.
 */
@Composable
fun ContactActions(
    ctx: String,
    refId: String,
    peerUid: String? = null,
    name: String = "",
    phone: String? = null,
    style: ContactStyle = ContactStyle.ROW,
    modifier: Modifier = Modifier,
    onPhone: (() -> Unit)? = null,
    onChat: (() -> Unit)? = null,
    chatEnabled: Boolean = true,
    forceCloud: Boolean = false,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    val key = ContactKey(ctx, refId, peerUid)
    // Keyed on the contact, so both refreshes run again when ctx, refId or peerUid change; until
    // ContactCan answers, flags is null.
    LaunchedEffect(key) {
        CallAvailability.refresh()
        ContactCan.request(key)
    }
    val flags = ContactCan.flags[key]
    // A blank number, or forceCloud, removes the phone option.
    val tel = phone?.takeIf { it.isNotBlank() && !forceCloud }
    val app = CallAvailability.shows(ctx, refId)
    val options = buildList {
        if (tel != null) add(CallOption.PHONE)
        // App and video calls need both general availability for this ctx and refId and an
        // explicit true flag, so they stay hidden while flags is null.
        if (app && flags?.canCall == true) add(CallOption.APP)
        if (app && flags?.canVideo == true) add(CallOption.VIDEO)
    }
    // Chat hides only on an explicit false for canMessage, so it shows while flags is still
    // loading.
    val chat = onChat != null && chatEnabled && flags?.canMessage != false

    val menu = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf<CallOption?>(null) }
    val failure = remember { mutableStateOf<String?>(null) }
    val asking = remember { mutableStateOf<CallOption?>(null) }
    val pendingVideo = remember { mutableStateOf(false) }
    val denied = remember { mutableStateOf(false) }
    // onPhone takes precedence over dialling; with neither onPhone nor a number, the lambda does
    // nothing.
    val dial = { if (onPhone != null) onPhone() else if (tel != null) callPhone(context, tel) }
    // If the result map lacks RECORD_AUDIO, the current grant is checked instead.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
        val mic = res[Manifest.permission.RECORD_AUDIO] ?: CallPermissions.granted(context, Manifest.permission.RECORD_AUDIO)
        if (mic) {
            // Video also needs the camera. If only the microphone was granted, the call starts as
            // audio instead of failing.
            val video = pendingVideo.value && CallPermissions.granted(context, Manifest.permission.CAMERA)
            startAppCall(context, scope, busy, ctx, refId, peerUid, name, failure, if (video) CallOption.VIDEO else CallOption.APP)
        } else if (CallPermissions.blockedForever(context, Manifest.permission.RECORD_AUDIO)) {
            denied.value = true
        }
    }
    val phoneCallLabel = tr("Phone call", "ফোনে কল")
    val appCallLabel = tr("App call", "অ্যাপে কল")
    val videoLabel = tr("Video call", "ভিডিও কল")
    // With exactly one option, the button names it; with several, it reads "Call" and tapping
    // opens the menu.
    val callLabel = options.singleOrNull()?.let { contactOptionLabel(phoneCallLabel, appCallLabel, videoLabel, it) }
        ?: tr("Call", "কল")
    val msgLabel = tr("Message", "মেসেজ")
    val onCall = {
        val single = options.singleOrNull()
        if (single != null) runContactAction(dial, context, scope, busy, ctx, refId, peerUid, name, failure, asking, single)
        else menu.value = true
    }
    val callTag = when (options.singleOrNull()) {
        CallOption.PHONE -> "contact_phone"
        CallOption.APP -> "app_call_audio"
        CallOption.VIDEO -> "app_call_video"
        null -> "contact_call"
    }
    val callIcon = CallIconContent(callLabel, style, cs, busy)
    val msgIcon = MsgIconContent(msgLabel, cs)

    // TILES and HALVES split the row into equal weighted halves; the other styles size to their
    // content.
    val halves = style == ContactStyle.TILES || style == ContactStyle.HALVES
    Row(if (halves) modifier.fillMaxWidth() else modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
        val w = if (halves) Modifier.weight(1f) else Modifier
        // The call button and its menu exist only when at least one option is offered; the menu
        // shares the Box, so it opens at the button.
        if (options.isNotEmpty()) Box(w) {
            val m = if (halves) Modifier.fillMaxWidth() else Modifier
            when (style) {
                ContactStyle.ICONS -> IconButton(onCall, Modifier.testTag(callTag)) { callIcon() }
                ContactStyle.CHIPS -> AssistChip(onCall, { Text(callLabel) }, Modifier.testTag(callTag), leadingIcon = { callIcon() })
                ContactStyle.PRIMARY_PHONE -> Button(onCall, Modifier.testTag(callTag)) { callIcon(); Text(" $callLabel") }
                ContactStyle.ROW -> TextButton(onCall, Modifier.testTag(callTag)) { callIcon(); Text(" $callLabel") }
                else -> OutlinedButton(onCall, m.testTag(callTag)) { callIcon(); Text(" $callLabel") }
            }
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                DropdownMenuContent(
                    options, tel, dial, context, scope, ctx, refId, peerUid, name, cs,
                    phoneCallLabel, appCallLabel, videoLabel, menu, busy, failure, asking,
                )(this)
            }
        }
        if (chat) {
            val open = { onChat?.invoke(); Unit }
            when (style) {
                ContactStyle.ICONS -> IconButton(open, Modifier.testTag("contact_message")) { msgIcon() }
                ContactStyle.CHIPS -> AssistChip(open, { Text(msgLabel) }, Modifier.testTag("contact_message"), leadingIcon = { msgIcon() })
                ContactStyle.ROW -> TextButton(open, Modifier.testTag("contact_message")) { msgIcon(); Text(" $msgLabel") }
                else -> OutlinedButton(open, w.testTag("contact_message")) { msgIcon(); Text(" $msgLabel") }
            }
        }
    }

    // An option set by runContactAction opens the rationale dialog, worded for the permissions
    // still missing for audio or video.
    asking.value?.let { opt ->
        val video = opt == CallOption.VIDEO
        val need = CallPermissions.missing(context, video)
        AlertDialog(
            onDismissRequest = { asking.value = null },
            title = { Text(tr("Allow for the call", "কলের জন্য অনুমতি দিন")) },
            text = { Text(CallPermissions.rationale(need)) },
            confirmButton = { PermissionRequestButton(video, context, need, launcher, asking, pendingVideo, denied)() },
            dismissButton = { TextButton({ asking.value = null }) { Text(tr("Cancel", "বাতিল")) } },
        )
    }
    if (denied.value) {
        AlertDialog(
            onDismissRequest = { denied.value = false },
            text = { Text(tr(
                "The microphone is blocked for this app. Allow it in settings to call through the app.",
                "এই অ্যাপের মাইক্রোফোন বন্ধ। অ্যাপে কল করতে সেটিংসে অনুমতি দিন।",
            )) },
            confirmButton = { OpenSettingsButton(context, denied)() },
            dismissButton = { ContactActions8(tel, context, denied)() },
        )
    }
    // After a failed start, a known number lets the dialog offer a phone call instead, with
    // whether the contact is not blocked passed along; without a number only the failure is
    // acknowledged.
    failure.value?.let { text ->
        AlertDialog(
            onDismissRequest = { failure.value = null },
            text = { Text(text) },
            confirmButton = {
                if (tel != null) ContactActions9Offer(flags?.blocked != true, tel, context, failure)()
                else ContactActions9Failure(failure)()
            },
        )
    }
}

/**
 * Name of the SharedPreferences file whose "perm_asked" flag survives restarts.
 */
private const val PREFS = "calls"

/** Whether the call permissions were asked for before, so a refusal now means "blocked for good". */
internal fun wasAsked(context: Context): Boolean =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("perm_asked", false)

/**
 * apply stores the flag asynchronously; wasAsked reads true from then on in this process.
 */
internal fun markAsked(context: Context) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("perm_asked", true).apply()
}

/** The label of one call option. */
internal fun contactOptionLabel(phoneCallLabel: String, appCallLabel: String, videoLabel: String, o: CallOption): String =
    when (o) {
        CallOption.PHONE -> phoneCallLabel
        CallOption.APP -> appCallLabel
        CallOption.VIDEO -> videoLabel
    }

/**
 * Runs one call option: the phone dials; an app call first asks for the permissions it misses
 * (through [asking]), then starts.
 */
internal fun runContactAction(
    dial: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    busy: MutableState<CallOption?>,
    ctx: String,
    refId: String,
    peerUid: String?,
    peerName: String,
    failure: MutableState<String?>,
    asking: MutableState<CallOption?>,
    opt: CallOption,
) {
    // A phone call needs no permission or busy guard and goes straight to dial.
    if (opt == CallOption.PHONE) {
        dial()
        return
    }
    // One start at a time.
    if (busy.value != null) return
    // Asks first when the microphone is missing, or, for video only, when the camera is missing;
    // an audio call ignores the camera.
    if (CallPermissions.missing(context, opt == CallOption.VIDEO).contains(Manifest.permission.RECORD_AUDIO) ||
        (opt == CallOption.VIDEO && !CallPermissions.granted(context, Manifest.permission.CAMERA))
    ) {
        asking.value = opt
        return
    }
    startAppCall(context, scope, busy, ctx, refId, peerUid, peerName, failure, opt)
}

/** Places the app call on the server, hands it to [CallManager] and opens the call screen. */
internal fun startAppCall(
    context: Context,
    scope: CoroutineScope,
    busy: MutableState<CallOption?>,
    ctx: String,
    refId: String,
    peerUid: String?,
    peerName: String,
    failure: MutableState<String?>,
    opt: CallOption,
) {
    val video = opt == CallOption.VIDEO
    // busy is set before the coroutine starts, so a second tap meanwhile is rejected by
    // runContactAction. finally clears it on success, failure or cancellation.
    busy.value = opt
    scope.launch {
        try {
            // The server places the call first. CallManager gets the join data only if that
            // succeeds, and the call screen opens only after both.
            val join = CallsApi.start(ctx, refId, peerUid, video)
            CallManager.startOutgoing(context, join, ctx, refId, video, peerName)
            context.startActivity(
                Intent(context, CallActivity::class.java).setAction(CallIntents.ACTION_SHOW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (t: Throwable) {
            // Cancellation from the scope is rethrown so the coroutine ends, but a timeout is a
            // TimeoutCancellationException and is handled as an ordinary failure.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            // The error is classified and reported to CallAvailability for this ctx and refId. It
            // is then shown with the server's own message when the throwable is a ServerError.
            val f = CallErrors.of(t)
            CallAvailability.onFailure(f, ctx, refId)
            failure.value = CallErrors.message(f, (t as? ServerError)?.message)
        } finally {
            busy.value = null
        }
    }
}
