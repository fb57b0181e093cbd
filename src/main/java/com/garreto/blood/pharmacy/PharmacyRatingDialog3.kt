/*
 * Draws the rating dialog's submit button, which launches RatingSubmit in the caller's scope with
 * the shared dialog state, while RatingSubmitButton renders its content from busy.
 */
package com.garreto.blood.pharmacy

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable     // submit button; enabled once a behaviour rating is set and nothing is in flight
internal fun PharmacyRatingDialog3(
    scope: CoroutineScope,
    onSubmit: suspend (Map<String, Int>, String?) -> Unit,
    shown: List<String>,
    busy: MutableState<Boolean>,
    stars: MutableState<Map<String, Int>>,
    comment: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    // A missing "behaviour" entry counts as 0, so an empty stars map keeps the button disabled.
    TextButton(
        onClick = { scope.launch { RatingSubmit(onSubmit, shown, comment, busy, stars, errorMsg) } },
        enabled = !busy.value && (stars.value["behaviour"] ?: 0) > 0,
    ) { RatingSubmitButton(busy) }
}
