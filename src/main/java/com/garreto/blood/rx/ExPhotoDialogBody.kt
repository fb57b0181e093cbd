/*
 * Fills the large photo dialog with a pair that holds a bitmap, or null plus a hint message. A
 * bitmap is drawn fitted and centred; a null bitmap shows the hint and a retry action that only
 * increments the shared retry counter.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.LoadFailedRow

/** 居中展示大图，或失败提示与重试；state 为 null 时留空。 */
@Composable
internal fun ExPhotoDialogBody(
    padding: PaddingValues,
    state: State<Pair<ImageBitmap?, String>?>,
    retry: MutableIntState,
) {
    val imgMod =
        Modifier
            .fillMaxSize()
    Box(
        modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).testTag("ex_photo_big"),
        contentAlignment = Alignment.Center,
    ) {
        // The early return leaves only the Box content lambda, so the padded box stays empty while
        // the state is null.
        val (bmp, hint) = state.value ?: return@Box
        if (bmp != null) {
            Image(
                bitmap = bmp,
                contentDescription = ExText.photo(),
                modifier = imgMod,
                contentScale = ContentScale.Fit,
            )
        } else {
            // Remembered once, because it reads the counter object on each click rather than
            // holding its value.
            LoadFailedRow(hint, remember { { retry.intValue++ } })
        }
    }
}
