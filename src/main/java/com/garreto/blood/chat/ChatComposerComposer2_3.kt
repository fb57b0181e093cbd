/*
 * Cancel button for a pending photo preview. Setting previewDelegate to null drops the held image
 * bytes without sending them anywhere.
 */
package com.garreto.blood.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.garreto.blood.R
import com.garreto.blood.core.ui.TextButton

internal class ChatComposerComposer2_3(private val previewDelegate: MutableState<ByteArray?>) {
  @Composable
  operator fun invoke() {
    TextButton(
      onClick = { previewDelegate.value = null }
    ) { Text(stringResource(R.string.chat_media_cancel)) }
  }
}
