/*
 * Lays out the scrollable review dialog: an error line, the lab report or a loading box, a comment
 * field, a hint, and a send button. Send launches RxNet.reviewDone on the caller's scope. While it
 * runs, the shared busy flag disables the button and the back bar. The outcome either calls onDone
 * or fills errorMsg. All four states are hoisted MutableState owned by the caller.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * محتوى الحوار: تقرير المختبر، حقل التعليق، وزر الإرسال إلى المريض.
 */
@Composable
internal fun ReviewReadDialogBody(
    padding: PaddingValues,
    scope: kotlinx.coroutines.CoroutineScope,
    review: RxReview,
    onDone: () -> Unit,
    errorMsg: MutableState<String?>,
    order: MutableState<LabOrder?>,
    comment: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ErrorText(errorMsg.value)
        val o = order.value
        // The spinner shows only while there is neither an order nor an error, so a failed report
        // load leaves just the error text.
        if (o != null) LabReportView(o) else if (errorMsg.value == null) LoadingBox()
        // Input is capped at 1000 characters, so pasting 1200 keeps the first 1000.
        OutlinedTextField(
            value = comment.value,
            onValueChange = { comment.value = it.take(1000) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Comment", "মন্তব্য")) },
            minLines = 3,
        )
        SmallNote(tr("Need to change medicines? Write a new prescription from the Prescriptions tab.",
            "ওষুধ বদলাতে হলে \"প্রেসক্রিপশন\" থেকে নতুন লিখুন।"))
        // يُعاد رميُ الإلغاء، أمّا انتهاءُ المهلة فيُعرَض كخطأ.
        val onSend: () -> Unit = remember(scope, review, onDone) {
            {
                scope.launch {
                    // Clearing the previous error first keeps a stale message from sitting beside
                    // a new attempt.
                    busy.value = true; errorMsg.value = null
                    val result = try {
                        // The trimmed comment is never empty here, because the button stays
                        // disabled for blank text.
                        Result.success(RxNet.reviewDone(review.id, comment.value.trim()))
                    } catch (e: Throwable) {
                        // TimeoutCancellationException is a subtype of CancellationException, so
                        // it has to be excluded by name to reach the failure branch.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result.onSuccess { onDone() }.onFailure { errorMsg.value = it.userText() }
                    // This runs after both success and failure, which re-enables the button and
                    // back navigation.
                    busy.value = false
                }
            }
        }
        // The button is enabled only when idle and the comment has non-whitespace text, which
        // prevents a second send while one is pending.
        Button(
            onClick = onSend,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !busy.value && comment.value.isNotBlank(),
            shape = RoundedCornerShape(12.dp),
        ) { ButtonContent(busy.value, tr("Send to patient", "রোগীকে পাঠান"), R.drawable.ic_send) }
    }
}
