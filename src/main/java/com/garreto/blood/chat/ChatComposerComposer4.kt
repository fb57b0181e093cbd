/*
 * Confirm button of the location prompt. It first clears askLocationDelegate, which the composer
 * row's menu set, so the prompt closes on every tap. Then it either asks for location permission
 * or calls sendLocation. sendLocation gets the coroutine scope, locatingDelegate, both callbacks,
 * and the context, and everything beyond that call is its own business.
 */
package com.garreto.blood.chat

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import com.garreto.blood.R
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

internal class ChatComposerComposer4(
  private val context: Context,
  private val scope: CoroutineScope,
  private val onError: (String) -> Unit,
  private val onLocation: (String) -> Unit,
  private val locationPerm: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
  private val askLocationDelegate: MutableState<Boolean>,
  private val locatingDelegate: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    TextButton(
      onClick = {
        askLocationDelegate.value = false
        // Without a location permission, ask for it first; otherwise send right away.
        if (!LocationHelper.hasPermission(context) && !LocationHelper.hasFine(context)) {
          // Fine and coarse permissions are requested together in one dialog. The granted map goes
          // to locationPerm's result callback, so no location is sent on this tap.
          locationPerm.launch(
            arrayOf(
              "android.permission.ACCESS_FINE_LOCATION",
              "android.permission.ACCESS_COARSE_LOCATION"
            )
          )
        } else {
          // This branch runs when either LocationHelper check returns true.
          sendLocation(
            scope,
            locatingDelegate,
            onError,
            onLocation,
            context
          )
        }
      },
      modifier = Modifier.testTag("chat_location_send")
    ) { Text(stringResource(R.string.chat_location_send)) }
  }
}
