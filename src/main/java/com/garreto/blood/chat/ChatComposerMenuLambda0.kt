/*
 * Packs several click actions into one function object. Its private fields are reused by each
 * classId, so what a field means depends on the branch. invoke casts the fields back to the types
 * its branch expects, so a wrong argument fails with ClassCastException when clicked.
 */
package com.garreto.blood.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope

/**
 * Click callbacks sharing one capture layout: [classId] 0 is the camera item of the attach menu,
 * 1 an action of the chat inbox and any other value an action of the chat screen.
 */
class ChatComposerMenuLambda0 private constructor(
  private val classId: Int,
  private val host: Any?,
  private val subject: Any?,
  private val firstState: MutableState<*>,
  private val secondState: MutableState<*>,
  private val thirdValue: Any?,
  private val fourthValue: Any?,
) : () -> Unit {
  /**
   * Fixes classId 0. It stores context in host, cameraPerm in subject, attach in firstState,
   * cameraUri in secondState, camera in thirdValue and onError in fourthValue.
   */
  constructor(
    context: Context,
    cameraPerm: ManagedActivityResultLauncher<String, Boolean>,
    attach: MutableState<Boolean>,
    cameraUri: MutableState<Uri?>,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    onError: (String) -> Unit,
  ) : this(0, context, cameraPerm, attach, cameraUri, camera, onError)

  /**
   * The caller chooses classId. Subject goes to its own slot, and the last two states become
   * thirdValue and fourthValue.
   */
  constructor(
    scope: CoroutineScope,
    firstState: MutableState<*>,
    secondState: MutableState<*>,
    subject: Any?,
    thirdState: MutableState<*>,
    fourthState: MutableState<*>,
    classId: Int,
  ) : this(classId, scope, subject, firstState, secondState, thirdState, fourthState)

  @Suppress("UNCHECKED_CAST")
  override fun invoke() {
    when (classId) {
      // Closes the menu, then opens the camera or asks for the camera permission.
      0 -> {
        val context = host as Context
        (firstState as MutableState<Boolean>).value = false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
          composerOpenCamera(
            context,
            secondState as MutableState<Uri?>,
            thirdValue as ManagedActivityResultLauncher<Uri, Boolean>,
            fourthValue as (String) -> Unit,
          )
        } else {
          (subject as ManagedActivityResultLauncher<String, Boolean>).launch(Manifest.permission.CAMERA)
        }
      }
      // subject must be a List when classId is 1 and a String for other nonzero ids.
      1 -> onChatInboxClick(
          host as CoroutineScope,
          firstState,
          secondState,
          subject as List<*>,
          thirdValue as MutableState<*>,
          fourthValue as MutableState<*>,
        )
      else -> onChatScreenClick(
          firstState,
          host as CoroutineScope,
          subject as String,
          secondState,
          thirdValue as MutableState<*>,
          fourthValue as MutableState<*>,
        )
    }
  }
}
