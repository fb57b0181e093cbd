/*
 * Send button for a pending photo preview. Tapping it clears previewDelegate, which ends the
 * preview, then passes the same bytes to onPhoto.
 */
package com.garreto.blood.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import com.garreto.blood.R
import com.garreto.blood.core.ui.TextButton

internal class ChatComposerComposer2_2(
  private val onPhoto: (ByteArray) -> Unit,
  private val bytes: ByteArray,
  private val previewDelegate: MutableState<ByteArray?>,
) {
  @Composable
  operator fun invoke() {
    // The preview state is cleared before the bytes are handed to onPhoto, so onPhoto still gets
    // the bytes this instance holds.
    TextButton(
      onClick = {
        previewDelegate.value = null
        onPhoto(bytes)
      },
      modifier = Modifier.testTag("chat_photo_send")
    ) { Text(stringResource(R.string.common_send)) }
  }
}
