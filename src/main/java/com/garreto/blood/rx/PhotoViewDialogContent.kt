/*
 * Shows one photo of a photo order full-screen, loading it through a view model and switching
 * between a fit-to-screen view and an actual-pixel view on tap. PhotoViewDialog keeps the bitmap,
 * an unreadable flag, the last error and a retry counter in remembered state. A LaunchedEffect
 * resets that state and calls PhotoOrderViewModel.loadPhoto, which fetches bytes with
 * RxNet.photoGet and decodes them with PhotoOrderRules.decode. The body then shows one of five
 * branches (actual view, fit view, error card, unreadable card or spinner), with a back button
 * over all of them. rxModule registers the view model with Koin so koinViewModel can supply it.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.userText
import androidx.lifecycle.ViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

@Composable
fun PhotoViewDialog(
    orderId: String,
    photoId: Int,
    photoNumber: Int,
    onDismiss: () -> Unit,
    vm: PhotoOrderViewModel = koinViewModel(),
) {
    val bmp = remember { androidx.compose.runtime.mutableStateOf<ImageBitmap?>(null) }
    val unreadable = remember { androidx.compose.runtime.mutableStateOf(false) }
    val error = remember { androidx.compose.runtime.mutableStateOf<Throwable?>(null) }
    // true: photo at actual pixel size with panning; false: fitted to the screen.
    var actual = remember { androidx.compose.runtime.mutableStateOf(false) }
    // Bumped by Retry to run the load again.
    var tries = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // The effect restarts whenever a key changes, so bumping tries reloads the same photo without
    // changing the ids.
    LaunchedEffect(orderId, photoId, photoNumber, tries.intValue) {
        // Clearing all three first drops the body into the spinner branch while loading, rather
        // than showing the previous photo or error.
        bmp.value = null; unreadable.value = false; error.value = null
        // Any throwable from the fetch or decode lands in error; a decoded result sets either the
        // bitmap or the unreadable flag.
        runCatching { vm.loadPhoto(orderId, photoId, photoNumber) }
            .onSuccess { p -> bmp.value = p.bitmap; unreadable.value = p.unreadable }
            .onFailure {
                error.value = it
            }
    }
    SecureWindow()
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black).testTag("photo_view"),
        contentAlignment = Alignment.Center,
    ) {
        val err = error.value
        val image = bmp.value
        // Branches are checked in order: a bitmap wins over an error, an error over unreadable,
        // and the spinner shows only when nothing is set yet.
        if (image != null && actual.value) {
            // Actual pixel size; scrolling on both axes pans the photo.
            val panY = androidx.compose.foundation.rememberScrollState()
            val panX = androidx.compose.foundation.rememberScrollState()
            Box(
                modifier = Modifier.fillMaxSize().verticalScroll(panY).horizontalScroll(panX),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    bitmap = image,
                    contentDescription = PhotoOrderText.tag(),
                    modifier = Modifier
                        .size(with(LocalDensity.current) { image.width.toDp() }, with(LocalDensity.current) { image.height.toDp() })
                        .clickable(
                            onClickLabel = PhotoOrderText.fitView(),
                        ) { actual.value = false } // tap -> back to fit-view
                        .testTag("photo_view_actual"),
                )
            }
        } else if (image != null) {
            Image(
                bitmap = image,
                contentDescription = PhotoOrderText.tag(),
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        onClickLabel = PhotoOrderText.actualView(),
                    ) {
                        actual.value = true // tap -> actual pixel size
                    }
                    .testTag("photo_view_fit"),
            )
        } else if (err != null) {
            Card(Modifier.padding(24.dp)) {
                Column(Modifier.padding(16.dp)) {
                    // photo_gone: message only, no Retry.
                    val gone = err is ServerError && err.code == "photo_gone"
                    if (gone) {
                        ErrorText(err.userText())
                    } else {
                        // Retry only increments tries; the LaunchedEffect keyed on it does the
                        // actual reload.
                        LoadFailedRow(err.userText(), onRetry = { tries.intValue++ })
                    }
                }
            }
        } else if (unreadable.value) {
            Card(Modifier.padding(24.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text(PhotoOrderText.unreadable())
                }
            }
        } else {
            CircularProgressIndicator()
        }
        // Declared last in the Box so it draws above whichever branch is showing; the
        // half-transparent black circle keeps the white arrow visible on bright photos.
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .background(Color.Black.copy(alpha = 0.5f), CircleShape),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = PhotoOrderText.back(), tint = Color.White)
        }
    }
}

/** Loads a photo order's photo for [PhotoViewDialog]; Koin hands it in (see [rxModule]). */
class PhotoOrderViewModel : ViewModel() {
    /** The decoded photo; [unreadable] when the bytes came but do not decode. */
    class Photo(val bitmap: ImageBitmap?, val unreadable: Boolean)

    /**
     * Fetch errors propagate to the caller. A null result from decode becomes Photo(null, true),
     * and a decoded bitmap becomes Photo(bitmap, false).
     */
    suspend fun loadPhoto(orderId: String, photoId: Int, photoNumber: Int): Photo {
        val bmp = PhotoOrderRules.decode(RxNet.photoGet(orderId))
        return Photo(bmp, bmp == null)
    }
}

/** The rx part's Koin definitions, for startKoin where the app starts. */
val rxModule = module { viewModelOf(::PhotoOrderViewModel) }
