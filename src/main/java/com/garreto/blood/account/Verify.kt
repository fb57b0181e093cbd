package com.garreto.blood.account

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// One picked photo per document type; photos are passed on as base64 strings
// keyed by the document type.
@Composable
internal fun DocPhotosField(specs: List<DocSpec>, photos: Map<String, String>, onChange: (Map<String, String>) -> Unit, note: String? = null) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // One launcher serves every row, so the row's onClick stores its document type here before
    // launching, and the result callback reads and clears it to know which slot the picked image
    // fills.
    var pending by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds the type being converted; while it is non-null every pick button is disabled, so only
    // one conversion runs and pending cannot be overwritten mid-way.
    var busy by remember { mutableStateOf<String?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val type = pending
        pending = null
        // A cancelled picker gives a null uri, which leaves the map untouched and keeps any
        // earlier photo for that type.
        if (uri != null && type != null) scope.launch {
            busy = type
            val result: Result<String> = try {
                Result.success(Photo.toDocumentBase64(ctx, uri))
            } catch (e: Throwable) {
                // Plain cancellation is rethrown so the coroutine stops when the composable
                // leaves; a timeout is also a CancellationException, but it is kept as a failure
                // so the user sees a message.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { data ->
                onChange(photos + (type to data))
                error = null
            }.onFailure { error = it.userText() }
            busy = null
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr("Document photos", "কাগজের ছবি"), style = MaterialTheme.typography.labelLarge)
        SmallNote(
            note ?: tr("Clear photo of the whole paper.", "পুরো কাগজের পরিষ্কার ছবি দিন।")
        )
        specs.forEach { spec ->
            val uri = photos[spec.type]
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The stored value is the base64 string, and it is decoded again only when that
                // string changes; a null result shows no thumbnail.
                val img = remember(uri) { Photo.decodeImage(uri) }
                if (img != null) {
                    Image(img, null, Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(10.dp))
                }
                Column(Modifier.weight(1f)) {
                    // The asterisk only marks required types; nothing in this field checks that
                    // they were filled.
                    Text(spec.label + if (spec.required) " *" else "", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                    Text(spec.hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                TextButton(
                    enabled = busy == null,
                    onClick = { pending = spec.type; launcher.launch(PickVisualMediaRequest()) }
                ) {
                    Text(
                        when {
                            // Only the row whose photo is being converted shows the ellipsis; the
                            // other rows keep their labels but stay disabled.
                            busy == spec.type -> "…"
                            uri == null -> tr("Add photo", "ছবি দিন")
                            else -> tr("Change", "বদলান")
                        }
                    )
                }
            }
        }
        ErrorText(error)
    }
}

// Card asking for document photos; shown when photos are needed or were
// requested, and uploads the picked photos for the given item.
@Composable
internal fun DocsNeededNotice(
    kind: String,
    id: String,
    specs: List<DocSpec>,
    show: Boolean,
    requested: Boolean,
    note: String,
    title: String? = null,
    onDone: () -> Unit,
) {
    // Returning before any remember means the state below leaves composition while hidden, so a
    // card shown again starts closed with no photos.
    if (!show && !requested) return
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    // The map fed to DocPhotosField, which replaces it wholesale through onChange.
    var photos by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    Card(
        Modifier.fillMaxWidth().testTag("docs_needed"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                AppIcon(R.drawable.ic_photo_camera, null, modifier = Modifier.padding(top = 1.dp).size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // When both flags are true, the requested wording wins over the general one.
                    Text(
                        if (requested) tr("The Hemora team asked for document photos", "Hemora \u099f\u09bf\u09ae \u0995\u09be\u0997\u099c\u09c7\u09b0 \u099b\u09ac\u09bf \u099a\u09c7\u09af\u09bc\u09c7\u099b\u09c7")
                        else tr("Document photos are needed for checking", "\u09af\u09be\u099a\u09be\u0987\u09af\u09bc\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u0995\u09be\u0997\u099c\u09c7\u09b0 \u099b\u09ac\u09bf \u09b2\u09be\u0997\u09ac\u09c7"),
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall
                    )
                    if (!title.isNullOrBlank()) Text(title,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.testTag("docs_needed_title"))
                    if (note.isNotBlank()) Text(note,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The photo field is kept out of view until the user taps this button.
            if (!open) OutlinedButton(onClick = { open = true }, modifier = Modifier.align(Alignment.End).testTag("docs_needed_add")) { Text(tr("Add photos", "ছবি দিন")) }
            else {
                DocPhotosField(specs, photos, onChange = { photos = it })
                ErrorText(error)
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Send needs at least one photo and no upload in flight; required document
                    // types are not checked here.
                    OutlinedButton(enabled = !busy && photos.isNotEmpty(), onClick = {
                        scope.launch {
                            busy = true
                            val result: Result<Unit> = try {
                                VerifyDocs.upload(kind, id, photos)
                                Result.success(Unit)
                            } catch (e: Throwable) {
                                // Same cancellation rule as in DocPhotosField: a timeout is shown
                                // as an error, other cancellation ends the coroutine.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            // On success the card closes and empties its map before onDone, so if
                            // the caller keeps it visible a new opening starts fresh.
                            result.onSuccess {
                                open = false
                                photos = emptyMap()
                                onDone()
                            }.onFailure { error = it.userText() }
                            busy = false
                        }
                    }) { ButtonContent(busy, tr("Send", "পাঠান")) }
                    // Later only closes the field; the picked photos and any error stay in state
                    // and return when the user opens it again.
                    TextButton(onClick = { open = false }) { Text(tr("Later", "পরে")) }
                }
            }
        }
    }
}
