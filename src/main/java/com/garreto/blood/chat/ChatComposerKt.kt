/*
 * Builds the chat input area as three composables: a warning banner, the message composer with
 * photo, camera and location attachments, and a dialog for reporting a message. In the composer, a
 * photo from the picker or the camera goes through take, which compresses it on a coroutine into
 * preview, and that opens a confirmation dialog whose Send passes the bytes to onPhoto. A location
 * request first opens a confirmation dialog, then checks or requests permission, then runs
 * sendLocation, which ends in onLocation or onError. The report dialog sends the chosen reason and
 * details through ChatApi.report and calls onDone only on success.
 */
package com.garreto.blood.chat

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import com.garreto.blood.R
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Everything you can add to a message: text, a photo from the gallery or the camera, or your
 * current location. A photo is compressed and held back for a preview before it is sent.
 */

@Composable
fun MoneyWarnBanner(text: String?, blood: Boolean) {
  // The banner never shows text itself; text only decides whether anything is drawn, and the
  // wording comes from ChatLogic.moneyWarnText(blood).
  if (text.isNullOrBlank()) return
  Surface(
    Modifier.fillMaxWidth().padding(top = 2.dp, bottom = 4.dp).testTag("chat_money_warn"),
    shape = RoundedCornerShape(10.dp),
    color = MaterialTheme.colorScheme.errorContainer,
    contentColor = MaterialTheme.colorScheme.onErrorContainer,
  ) {
    Row(
      Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      AppIcon(
        R.drawable.ic_warning, null,
        Modifier.size(18.dp), MaterialTheme.colorScheme.error,
      )
      Spacer(Modifier.width(8.dp))
      Text(
        ChatLogic.moneyWarnText(blood),
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
      )
    }
  }
}

/**
 * busy disables only the Send button, while banned also disables the attach toggle and the text
 * field. onText gets the trimmed draft, onPhoto the compressed JPEG, onLocation the coordinates,
 * and onError a message ready to show.
 */
@Composable
fun Composer(
  busy: Boolean,
  banned: Boolean,
  onText: (String) -> Unit,
  onPhoto: (ByteArray) -> Unit,
  onLocation: (ChatLocation) -> Unit,
  onError: (String) -> Unit,
) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  var draft by remember { mutableStateOf("") }
  var attachOpen by remember { mutableStateOf(false) }

  // A picked or taken photo is never sent straight away: it is compressed first and shown for
  // confirmation. `preview` is the JPEG that is sent if you confirm.
  var preview by remember { mutableStateOf<ByteArray?>(null) }
  // True while a compression runs. It disables both photo buttons, so a second pick can't start a
  // parallel compress.
  var processing by remember { mutableStateOf(false) }
  var askLocation by remember { mutableStateOf(false) }
  // True during a location lookup. It disables the location button and the location dialog's Send.
  var locating by remember { mutableStateOf(false) }
  // The TakePicture result only reports whether the picture was saved, so the target uri chosen in
  // openCamera is kept here for the callback to pass to take.
  var cameraUri by remember { mutableStateOf<Uri?>(null) }

  // A null uri, such as a picker closed without a choice, returns before any state changes.
  // Otherwise processing is set before launching, so the buttons disable at once.
  fun take(uri: Uri?) {
    if (uri == null) return
    processing = true
    scope.launch {
      val result = try {
        Result.success(ChatPhotos.compress(ctx, uri))
      } catch (e: Throwable) {
        // Cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
      }
      // On success, setting preview opens the confirmation dialog further down.
      result.onSuccess { preview = it }
      // A failure is turned into a user message through userText, with the read-error text as the
      // fallback.
      result.exceptionOrNull()?.let {
        onError(userText(it, tr("Couldn't read the photo", "\u099b\u09ac\u09bf\u099f\u09be \u09aa\u09a1\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf")))
      }
      // Reached after either outcome, so the photo buttons come back whether compression worked or
      // not.
      processing = false
    }
  }

  fun sendLocation() {
    locating = true
    scope.launch {
      // A precise fix first, then whatever the current location is.
      val loc = try {
        // The precise result's first and second are repacked into a Pair, so both branches of the
        // elvis give the same shape. LocationHelper.current is only asked when precise yields
        // null.
        LocationHelper.precise(ctx)?.let { Pair(it.first, it.second) } ?: LocationHelper.current(ctx)
      } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // Any failure other than a plain cancellation ends the same way as finding no location:
        // loc is null and the error message is shown.
        null
      }
      // Cleared before reporting, so the location button is usable again even when onError is
      // called.
      locating = false
      if (loc == null) {
        onError(tr("Couldn't find your location. Turn on location and try again.", "\u0986\u09aa\u09a8\u09be\u09b0 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"))
      } else {
        // first and second go into ChatLocation in the same order as LocationHelper returned them.
        onLocation(ChatLocation(loc.first, loc.second))
      }
    }
  }

  // The Add photo button limits this picker to images. A cancelled pick delivers null, which take
  // ignores.
  val composer = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
    take(uri)
  }

  // When saved is false nothing happens, and the earlier cameraUri is left in place.
  val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
    if (saved) take(cameraUri)
  }

  // If ChatPhotos.cameraUri throws or returns null, this returns without showing any error.
  fun openCamera() {
    val uri = try {
      ChatPhotos.cameraUri(ctx)
    } catch (e: Throwable) {
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      null
    } ?: return
    // Stored before launching, because the result callback reads it.
    cameraUri = uri
    try {
      // A launch failure, for example when no app can handle the capture request, is reported as
      // no camera app.
      takePicture.launch(uri)
    } catch (e: Throwable) {
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      onError(tr("No camera app found", "\u0995\u09cd\u09af\u09be\u09ae\u09c7\u09b0\u09be \u0996\u09cb\u09b2\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf"))
    }
  }

  // Reached only when the permission was missing at tap time; a grant goes straight on to
  // openCamera.
  val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    if (granted) {
      openCamera()
    } else {
      onError(tr("Camera permission is needed to take a photo", "\u099b\u09ac\u09bf \u09a4\u09c1\u09b2\u09a4\u09c7 \u0995\u09cd\u09af\u09be\u09ae\u09c7\u09b0\u09be\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09b2\u09be\u0997\u09ac\u09c7"))
    }
  }

  // Any single grant is enough. For example, {fine=false, coarse=true} still calls sendLocation.
  val pickLocation = rememberLauncherForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions(),
  ) { perms ->
    if (perms.values.any { it }) {
      sendLocation()
    } else {
      onError(tr("Location permission is needed to share where you are", "\u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09aa\u09be\u09a0\u09be\u09a4\u09c7 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8\u09c7\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09b2\u09be\u0997\u09ac\u09c7"))
    }
  }

  Surface(tonalElevation = 2.dp) {
    Column(Modifier.fillMaxWidth()) {
      if (attachOpen) {
        // Shown only while attachOpen is true. Each button closes the row before it acts.
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
          TextButton(
            onClick = {
              attachOpen = false
              composer.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            modifier = Modifier.testTag("chat_photo_btn"),
            enabled = !processing,
          ) { Text(tr("Add photo", "ছবি যোগ")) }
          // Opens the camera at once when permission is already granted; otherwise it asks first
          // and the permission callback continues.
          TextButton(
            onClick = {
              attachOpen = false
              if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera()
              } else {
                cameraPermission.launch(Manifest.permission.CAMERA)
              }
            },
            modifier = Modifier.testTag("chat_camera_btn"),
            enabled = !processing,
          ) { Text(tr("Take a photo", "ছবি তুলুন")) }
          TextButton(
            onClick = {
              attachOpen = false
              askLocation = true
            },
            modifier = Modifier.testTag("chat_location_btn"),
            enabled = !locating,
          ) { Text(tr("Send your location", "আপনার অবস্থান পাঠান")) }
        }
      }
      Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.Bottom) {
        IconButton(
          onClick = { attachOpen = !attachOpen },
          enabled = !banned,
        ) { AppIcon(R.drawable.ic_camera, tr("Add photo", "ছবি যোগ")) }
        OutlinedTextField(
          value = draft, onValueChange = { draft = it },
          modifier = Modifier.weight(1f).testTag("chat_input"), singleLine = true,
          placeholder = { Text(
            if (banned) tr("You can't send messages", "আপনি বার্তা পাঠাতে পারবেন না")
            else tr("Write a message…", "একটি বার্তা লিখুন…")
          ) },
          enabled = !banned,
        )
        // A blank draft does nothing. Otherwise the draft is trimmed and the field cleared before
        // onText runs, so "  hi " is sent as "hi".
        Button(
          onClick = { if (draft.isNotBlank()) { val t = draft.trim(); draft = ""; onText(t) } },
          enabled = !busy && !banned,
          modifier = Modifier.padding(start = 6.dp).testTag("chat_send"),
          shape = RoundedCornerShape(12.dp),
        ) { Text(tr("Send", "পাঠাই")) }
      }
    }
  }

  // The dialog stays up while preview is non-null. Both Send and Cancel clear preview, which
  // closes it.
  preview?.let { bytes ->
    val image = remember(bytes) {
      try {
        // Keyed on bytes, so the decode runs once per photo. BitmapFactory returns null for
        // undecodable data; then the picture is left out, but the size note and Send remain.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
      } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
      }
    }
    AlertDialog(
      onDismissRequest = { preview = null },
      confirmButton = {
        TextButton(onClick = { onPhoto(bytes); preview = null }) { Text(tr("Send", "পাঠাই")) }
      },
      dismissButton = { TextButton(onClick = { preview = null }) { Text(tr("Cancel", "বাতিল")) } },
      title = { Text(tr("Send this photo?", "ছবিটি পাঠাবেন?")) },
      text = {
        Column {
          if (image != null) {
            Image(
              bitmap = image,
              contentDescription = null,
              modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp)
                .clip(RoundedCornerShape(8.dp)),
              contentScale = ContentScale.Fit,
            )
          }
          // Rounds the size to whole kilobytes: 153,600 bytes / 1024 = 150.0, shown as "150 KB".
          // Locale.US fixes the digit format before num is applied.
          SmallNote(num("%.0f".format(Locale.US, bytes.size / 1024.0)) + " KB")
        }
      },
    )
  }

  // Permission counts as granted if either fine or coarse location is granted. Otherwise both are
  // requested, and pickLocation continues from there.
  if (askLocation) {
    AlertDialog(
      onDismissRequest = { askLocation = false },
      confirmButton = {
        TextButton(
          onClick = {
            askLocation = false
            val fine = Manifest.permission.ACCESS_FINE_LOCATION
            val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
            val has = ContextCompat.checkSelfPermission(ctx, fine) == PackageManager.PERMISSION_GRANTED ||
              ContextCompat.checkSelfPermission(ctx, coarse) == PackageManager.PERMISSION_GRANTED
            if (has) sendLocation() else pickLocation.launch(arrayOf(fine, coarse))
          },
          enabled = !locating,
        ) { Text(tr("Send", "পাঠাই")) }
      },
      dismissButton = { TextButton(onClick = { askLocation = false }) { Text(tr("Cancel", "বাতিল")) } },
      title = { Text(tr("Send your location", "আপনার অবস্থান পাঠান")) },
      text = { SmallNote(tr("Your current location will be shared in this chat.", "আপনার বর্তমান অবস্থান এই চ্যাটে পাঠানো হবে।")) },
    )
  }
}

/**
 * reason stays null until a radio button is picked, and the Report button is disabled until then.
 */
@Composable
fun ChatReportDialog(messageId: String, onDismiss: () -> Unit, onDone: () -> Unit) {
  val scope = rememberCoroutineScope()
  var reason by remember { mutableStateOf<String?>(null) }
  var details by remember { mutableStateOf("") }
  var busy by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }

  // Tapping outside or pressing back is ignored while the report is being sent.
  AlertDialog(
    onDismissRequest = { if (!busy) onDismiss() },
    confirmButton = {
      TextButton(
        onClick = {
          val picked = reason
          if (picked != null) {
            // Marked busy and the old error cleared before sending, so the buttons lock and a
            // stale message disappears.
            busy = true
            error = null
            scope.launch {
              val result = try {
                // Details are trimmed, so a field with only spaces sends an empty string.
                Result.success(ChatApi.report(messageId, picked, details.trim()))
              } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
              }
              // Success calls onDone. A failure keeps the dialog open with the error shown and the
              // same choices, so the user can tap Report again.
              busy = false
              val failure = result.exceptionOrNull()
              if (failure == null) onDone()
              else error = userText(failure, tr("Couldn't send the report", "রিপোর্ট পাঠানো যায়নি"))
            }
          }
        },
        enabled = reason != null && !busy,
      ) { Text(tr("Report", "রিপোর্ট করুন")) }
    },
    dismissButton = {
      TextButton(onClick = onDismiss, enabled = !busy) { Text(tr("Cancel", "বাতিল")) }
    },
    title = { Text(tr("Report message", "বার্তা রিপোর্ট করুন")) },
    text = {
      Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each key from ChatReportText.ALL is paired with its label: the key is what gets sent,
        // and the label is what is shown.
        ChatReportText.ALL.map { it to ChatReportText.label(it) }.forEach { (key, label) ->
          Row(verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = reason == key, onClick = { reason = key })
            Text(label)
          }
        }
        OutlinedTextField(
          value = details, onValueChange = { details = it },
          modifier = Modifier.fillMaxWidth(),
          label = { Text(tr("Details (optional)", "বিস্তারিত (ঐচ্ছিক)")) },
        )
        error?.let {
          Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
      }
    },
    // Once something has been picked or typed, a stray tap outside doesn't throw it away.
    properties = DialogProperties(dismissOnClickOutside = reason == null && details.isBlank()),
  )
}
