package com.garreto.blood.rx

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.Modifier
import com.garreto.blood.chat.ChatPhotos
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.userText
import kotlinx.coroutines.launch

/**
 * Sends a photo of a paper prescription to one pharmacy: the photo (camera or gallery), the
 * delivery address and phone, a note and the consent; [onSent] gets the new order's id.
 */
@Composable
fun PhotoOrderDialog(
    pharmacyId: String,
    pharmacyName: String,
    profile: Profile,
    home: LastHome?,
    onDismiss: () -> Unit,
    onSent: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val preview = remember { mutableStateOf<ImageBitmap?>(null) }
    // The photo as sent: base64 of the compressed JPEG.
    val photo = remember { mutableStateOf<String?>(null) }
    val menu = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val processing = remember { mutableStateOf(false) }
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    val photoErr = remember { mutableStateOf<String?>(null) }
    val address = remember { mutableStateOf(home?.address.orEmpty()) }
    val phone = remember { mutableStateOf(home?.phone?.ifBlank { null } ?: profile.phone) }
    val note = remember { mutableStateOf("") }
    val consent = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The camera's file is removed when the dialog goes, sent or not.
    DisposableEffect(Unit) { onDispose { PhotoOrderFilesDisposable(context).dispose() } }

    // Compresses the picked image and keeps it, with a preview, unless it is too large to send.
    fun take(uri: Uri) {
        scope.launch {
            processing.value = true; photoErr.value = null
            try {
                val jpeg = ChatPhotos.compress(context, uri)
                val b64 = PhotoOrderRules.encode(jpeg)
                if (b64 == null || !PhotoOrderRules.fits(b64)) photoErr.value = PhotoOrderText.tooLarge()
                else { photo.value = b64; preview.value = decodePhoto(jpeg) }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
                photoErr.value = e.userText()
            }
            processing.value = false
        }
    }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = cameraUri.value
        if (ok && uri != null) take(uri)
    }
    val cameraPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            val uri = androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.files", PhotoOrderFiles.camera(context))
            cameraUri.value = uri
            camera.launch(uri)
        } else photoErr.value = tr("The camera needs permission", "ক্যামেরার অনুমতি লাগবে")
    }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) take(uri)
    }
    val phoneErr = phone.value.isNotBlank() && !PhotoOrderRules.phoneOk(phone.value)
    FormDialog(
        PhotoOrderText.title(),
        { if (!busy.value) onDismiss() },
        {
            PhotoOrderDialogContent(pharmacyName, phoneErr, preview, photo, menu, busy, processing, context,
                camera, cameraPerm, gallery, cameraUri, photoErr, address, phone, note, consent, errorMsg).Content()
        },
        { PhotoOrderSendButton(scope, pharmacyId, onSent, busy, processing, photo, address, phone, consent, errorMsg, note) },
        { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(cancelVerb()) } },
    )
}

/** Confirms a sent photo order; [onOpen] shows the order among the patient's prescriptions. */
@Composable
fun PhotoSentDialog(pharmacyName: String, onOpen: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onOpen, modifier = Modifier.testTag("photo_sent_open")) { Text(tr("See the order", "অর্ডার দেখুন")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("Close", "বন্ধ")) } },
        text = { Text(PhotoOrderText.sent(pharmacyName)) },
    )
}
