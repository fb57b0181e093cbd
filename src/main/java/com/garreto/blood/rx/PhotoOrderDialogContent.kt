package com.garreto.blood.rx

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction

/**
 * All form state lives in the MutableState fields passed in. Content reads and writes them
 * directly, so the holder of the same state objects sees every edit and pick without callbacks.
 */
internal class PhotoOrderDialogContent(
    val pharmacyName: String, val phoneErr: Boolean,
    val previewState: MutableState<ImageBitmap?>,
    val photoState: MutableState<ByteArray?>,
    val menuState: MutableState<Boolean>,
    val busyState: MutableState<Boolean>,
    val processingState: MutableState<Boolean>,
    val context: Context,
    val cameraLauncher: ManagedActivityResultLauncher<*, *>,
    val cameraPermLauncher: ManagedActivityResultLauncher<*, *>,
    val galleryLauncher: ManagedActivityResultLauncher<*, *>,
    val cameraUriState: MutableState<Uri?>,
    val photoErrState: MutableState<String?>,
    val addressState: MutableState<String>,
    val phoneState: MutableState<String>,
    val noteState: MutableState<String>,
    val consentState: MutableState<Boolean>,
    val errorMsgState: MutableState<String?>
) {
    @Composable
    fun Content() {
        SecureWindow()
        Column(
            Modifier.testTag("photo_order_form"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                pharmacyName,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            // Read once into a local so the null check can smart-cast. A MutableState value read
            // cannot be smart-cast.
            val preview = previewState.value
            if (preview != null) {
                Image(
                    preview,
                    PhotoOrderText.tag(),
                    Modifier.fillMaxWidth().height(200.dp)
                        .border(
                            1.dp,
                            MaterialTheme.colorScheme.outlineVariant,
                            RoundedCornerShape(10.dp)
                        )
                        .testTag("photo_preview"),
                    contentScale = ContentScale.Fit
                )
            }
            // The Box anchors the DropdownMenu, so the menu opens at the photo action rather than
            // elsewhere in the column.
            Box(contentAlignment = Alignment.TopStart) {
                // The label follows photoState, the picked ByteArray, not the preview bitmap. The
                // last argument goes false while either busyState or processingState is true.
                SmallAction(
                    if (photoState.value != null) {
                        PhotoOrderText.changePhoto()
                    } else {
                        PhotoOrderText.addPhoto()
                    },
                    R.drawable.ic_photo_camera,
                    { menuState.value = true },
                    Modifier.heightIn(min = 48.dp).testTag("photo_pick"),
                    photoState.value == null,
                    !busyState.value && !processingState.value
                )
                // The menu items also receive menuState, so choosing an item can close the menu as
                // well as dismissing it.
                DropdownMenu(expanded = menuState.value, onDismissRequest = {
                    menuState.value = false
                }) {
                    photoPickerMenuItems(context, cameraLauncher, cameraPermLauncher, galleryLauncher, menuState, cameraUriState, photoErrState)
                }
            }
            // The spinner shows only while processingState is true. busyState alone does not show
            // it.
            if (processingState.value) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            ErrorText(photoErrState.value)
            // Input over 200 characters is cut rather than rejected, so a long paste keeps its
            // first 200 characters.
            OutlinedTextField(
                addressState.value,
                { addressState.value = it.take(200) },
                Modifier.fillMaxWidth().testTag("photo_address"),
                label = { Text(stringResource(R.string.photo_order_address)) },
                minLines = 2)
            // The phone is cut to 20 characters. phoneErr is a constructor value, so the error
            // display only changes when a new instance is built with a new value.
            OutlinedTextField(
                phoneState.value,
                { phoneState.value = it.take(20) },
                Modifier.fillMaxWidth().testTag("photo_phone"),
                label = { Text(stringResource(R.string.photo_order_phone)) },
                isError = phoneErr,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                supportingText = if (phoneErr) ({ Text(stringResource(R.string.photo_order_phone_error)) }) else null)
            // This uses the same 200-character cut as the address. Unlike the other inputs, this
            // field has no testTag.
            OutlinedTextField(
                noteState.value,
                { noteState.value = it.take(200) },
                Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.photo_order_note)) })
            CheckRow(consentState.value, PhotoOrderText.consent(), "photo_consent", labelStyle = MaterialTheme.typography.bodyMedium) { consentState.value = it }
            SendErrorCard(errorMsgState.value)
        }
    }
}
