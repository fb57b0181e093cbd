/*
 * Lays out the report's header actions in a flow row, each shown only when its condition holds.
 * The period button only sets filterOpen to true; it does not change the period itself. The
 * download action uses busy as a guard: a tap sets busy, clears csvErr and launches exportCsv,
 * which later clears busy and may fill csvErr.
 */
package com.garreto.blood.work.report

import android.content.Context
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Header actions of the report: the period picker button (when the report
 * has a period) and the CSV download (when a CSV area is set).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.ReportScreenFlowRowContent(
    period: Boolean,
    csvArea: String?,
    scope: CoroutineScope,
    extra: JSONObject,
    per: ReportPeriod,
    context: Context,
    filterOpen: MutableState<Boolean>,
    p: MutableState<String>,
    from: MutableState<Long?>,
    to: MutableState<Long?>,
    busy: MutableState<Boolean>,
    csvErr: MutableState<String?>,
) {
    if (period) {
        // Both actions keep a 48dp minimum height and a test tag so UI tests can find them.
        FilledTonalButton(
            onClick = { filterOpen.value = true },
            modifier = Modifier.heightIn(min = 48.dp).testTag("report_period"),
        ) {
            ReportPeriodButtonContent(p, from, to)
        }
    }
    if (csvArea != null) {
        SmallAction(
            ReportText.download(),
            R.drawable.ic_share,
            {
                // Ignore taps while an export is already running.
                if (!busy.value) {
                    // busy is set before launching, so a second tap that arrives before the
                    // coroutine starts is already rejected.
                    busy.value = true
                    // Clears the previous error so an old message is not shown during the new
                    // attempt.
                    csvErr.value = null
                    // The export runs in the caller's scope, so the click handler returns at once.
                    scope.launch { exportCsv(csvArea, extra, per, context, csvErr, busy) }
                }
            },
            Modifier.heightIn(min = 48.dp).testTag("report_csv"),
            busy = busy.value,
        )
    }
}
