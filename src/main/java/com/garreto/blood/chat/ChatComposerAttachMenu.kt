/*
 * Builds the attach menu entries inside the caller's dropdown column. Each entry writes to states
 * or launchers it is given, so photos and media arrive in the caller's launcher callbacks, not
 * here. The camera path either opens the camera through composerOpenCamera or starts the
 * permission request. The location entry only raises a flag.
 */
package com.garreto.blood.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import com.garreto.blood.R
import com.garreto.blood.core.tr

/**
 * Items of the attach dropdown menu: take a photo with the camera (asking for the camera permission
 * first when it is missing), pick media from the gallery, or share the current location. Every item
 * closes the menu. The caller owns the launchers, the camera URI and the location request flag.
 */
@Composable
internal fun ColumnScope.ChatComposerAttachMenu(
	context: Context,
	cameraPerm: ManagedActivityResultLauncher<String, Boolean>,
	attach: MutableState<Boolean>,
	cameraUri: MutableState<Uri?>,
	camera: ManagedActivityResultLauncher<Uri, Boolean>,
	gallery: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri?>>,
	askLocation: MutableState<Boolean>,
	onError: (String) -> Unit,
) {
	// Its click lambda is remembered and keyed on context, camera, onError and cameraPerm, so it
	// is rebuilt when one of them changes. The attach and cameraUri states are not keys.
	DropdownMenuItem(
		modifier = Modifier.testTag("chat_attach_camera"),
		text = { Text(tr("Take a photo", "ছবি তুলুন")) },
		onClick = remember(context, camera, onError, cameraPerm) {
			({
				// The menu closes before the permission check, so it is already gone when either
				// the camera or the permission dialog appears.
				attach.value = false
				// When the permission is missing, only the request is launched. Nothing in this
				// lambda opens the camera after the permission is granted.
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) composerOpenCamera(context, cameraUri, camera, onError)
				else cameraPerm.launch(Manifest.permission.CAMERA)
			})
		},
		leadingIcon = { Icon(painter = painterResource(R.drawable.ic_camera), contentDescription = null, modifier = Modifier.size(20.dp)) },
	)
	// PickVisualMediaRequest() with no arguments uses the default media type. The picked URIs come
	// back as a list to the caller's gallery launcher.
	DropdownMenuItem(
		modifier = Modifier.testTag("chat_attach_gallery"),
		text = { Text(tr("Choose a photo", "ছবি বাছাই করুন")) },
		onClick = remember(gallery) { { attach.value = false; gallery.launch(PickVisualMediaRequest()) } },
		leadingIcon = { Icon(painter = painterResource(R.drawable.ic_photo), contentDescription = null, modifier = Modifier.size(20.dp)) },
	)
	// Raising askLocation is the whole action. The location is fetched wherever that flag is
	// observed.
	DropdownMenuItem(
		modifier = Modifier.testTag("chat_attach_location"),
		text = { Text(tr("My location", "আমার অবস্থান")) },
		onClick = { attach.value = false; askLocation.value = true },
		leadingIcon = { Icon(painter = painterResource(R.drawable.ic_location), contentDescription = null, modifier = Modifier.size(20.dp)) },
	)
}
