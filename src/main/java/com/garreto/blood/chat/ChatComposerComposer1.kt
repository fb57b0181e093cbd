/*
 * Draws the chat input row: an attach button with a menu, a text field, and a send button. The row
 * owns no state of its own. Every flag, draft, and launcher is handed in by the caller, so each
 * tap only flips a shared MutableState, calls a launcher, or fires a callback. The processing and
 * locating flags lock the attach button and show a spinner instead of its icon. The camera entry
 * needs cameraUriDelegate set before the tap. Otherwise it reports an error through onError.
 */
package com.garreto.blood.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.garreto.blood.R

internal class ChatComposerComposer1(
  private val media: Boolean,
  private val enabled: Boolean,
  private val onText: (String) -> Unit,
  private val processingDelegate: MutableState<Boolean>,
  private val locatingDelegate: MutableState<Boolean>,
  private val attachDelegate: MutableState<Boolean>,
  private val context: Context,
  private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
  private val onError: (String) -> Unit,
  private val cameraPerm: ManagedActivityResultLauncher<String, Boolean>,
  private val gallery: ManagedActivityResultLauncher<String, Uri?>,
  private val cameraUriDelegate: MutableState<Uri?>,
  private val askLocationDelegate: MutableState<Boolean>,
  private val textDelegate: MutableState<String>,
) {
  @Composable
  operator fun invoke() {
    Row(
      Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
      verticalAlignment = Alignment.Bottom
    ) {
      // When media is false, the row holds only the text field and the send button, so there is no
      // way to reach the photo, camera, or location actions.
      if (media) {
        Box {
          // The flags that disable this button also swap its icon for a spinner, so a second
          // attachment cannot start while one is still being processed or located.
          IconButton(
            onClick = { attachDelegate.value = true },
            enabled = enabled && !processingDelegate.value && !locatingDelegate.value,
            modifier = Modifier.testTag("chat_attach")
          ) {
            if (processingDelegate.value || locatingDelegate.value) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            else Icon(Icons.Filled.AttachFile, stringResource(R.string.chat_attach))
          }
          // Menu visibility is bound to attachDelegate. Both dismissing the menu and picking any
          // item set it back to false, so the menu closes before the chosen action runs.
          DropdownMenu(attachDelegate.value, { attachDelegate.value = false }) {
            val pickPhoto = {
              attachDelegate.value = false
              gallery.launch("image/*")
              Unit
            }
            DropdownMenuItem(text = { Text(stringResource(R.string.chat_photo_picker)) },
              onClick = pickPhoto,
              leadingIcon = { Icon(Icons.Filled.Image, null) })
            // With the camera permission granted, this launches capture into the prepared
            // cameraUriDelegate Uri. If that Uri is still null, it reports a localized error
            // instead. Without the permission, it only asks for it.
            val takePhoto = {
              attachDelegate.value = false
              if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
              ) {
                val uri = cameraUriDelegate.value
                if (uri != null) {
                  camera.launch(uri)
                } else {
                  onError(
                    context.getString(
                      R.string.chat_camera_failed
                    )
                  )
                }
              } else {
                // This tap ends after the permission request. Capture is not started here,
                // whatever the user answers.
                cameraPerm.launch(Manifest.permission.CAMERA)
              }
              Unit
            }
            DropdownMenuItem(text = { Text(stringResource(R.string.chat_camera_capture)) },
              onClick = takePhoto,
              leadingIcon = {
              Icon(
                Icons.Filled.PhotoCamera,
                null
              )
              })
            // Setting only askLocationDelegate hands control to the location confirmation, which
            // clears the flag again when its button is tapped.
            val askLocation = {
              attachDelegate.value = false
              askLocationDelegate.value = true
              Unit
            }
            DropdownMenuItem(text = { Text(stringResource(R.string.chat_location)) },
              onClick = askLocation,
              leadingIcon = { Icon(Icons.Filled.Place, null) })
          }
        }
      }
      // Input is capped at 1200 characters; a counter shows past 900 and the field errors past 1000.
      OutlinedTextField(
        textDelegate.value,
        { textDelegate.value = it.take(1200) },
        modifier = Modifier.weight(1f).testTag("chat_input"),
        enabled = enabled,
        placeholder = { Text(stringResource(R.string.chat_text_hint)) },
        supportingText = if (textDelegate.value.length > 900) ({
          // Worked lengths: at 900 characters nothing shows. At 950 the counter appears without an
          // error. At 1100 both show. A paste that would reach 1500 is cut to its first 1200.
          Text(
            stringResource(
              R.string.chat_char_limit,
              textDelegate.value.length
            )
          )
        }) else null,
        isError = textDelegate.value.length > 1000,
        maxLines = 5,
        shape = RoundedCornerShape(24.dp)
      )
      // The enabled state checks the untrimmed draft, while the click checks the trimmed one. Both
      // checks go through ChatLogic.canSendText.
      IconButton(
        onClick = {
          val message = textDelegate.value.trim()
          if (ChatLogic.canSendText(message)) {
            // The draft is cleared only after onText gets the trimmed message. If canSendText
            // rejects it, the draft stays in the field as typed.
            onText(message)
            textDelegate.value = ""
          }
        },
        enabled = enabled && ChatLogic.canSendText(textDelegate.value),
        modifier = Modifier.testTag("chat_send")
      ) { Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.common_send)) }
    }
  }
}
