/*
 * Shows the review dialog's top bar titled with the patient's name, wiring back to dismissal.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.BackTopBar

/**
 * شريط الرجوع: الإغلاقُ مُغلَقٌ أثناء الإرسال.
 */
@Composable
internal fun ReviewReadDialogBackBar(review: RxReview, onDismiss: () -> Unit, busy: MutableState<Boolean>) {
    // Busy is read at press time, so back does nothing while a send runs.
    val onBack = remember(onDismiss) { { if (!busy.value) onDismiss() } }
    BackTopBar(review.patientName, onBack)
}
