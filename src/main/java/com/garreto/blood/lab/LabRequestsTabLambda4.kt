/*
 * Renders the body of the lab requests tab for one segment. It uses a split list and detail layout
 * when isTwoPane() is true, and a single padded column otherwise. List data, callbacks and dialog
 * states all come in through the constructor. invoke() draws the list, then draws one dialog for
 * each MutableState that holds a pending value. Each dialog's dismiss or success callback sets its
 * state back to null. Success paths also write infoMsg and call onChanged so the caller can
 * refresh.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.LocalDetailPane
import com.garreto.blood.core.ui.SplitPanes
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.invoice.LabBillDialog
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.LabReleaseDialog
import com.garreto.blood.rx.LabReportDialog
import com.garreto.blood.rx.LabReportEntryDialog
import com.garreto.blood.rx.LabWithdrawDialog
import com.garreto.blood.work.SegList
import com.garreto.blood.work.WorkSegTabs

/**
 * Keeps every input as a constructor property so invoke() can run as a composable. The
 * MutableState fields are shared with the caller, so writes made here show up wherever those same
 * holders are read.
 */
internal class LabRequestsTabLambda4(
    private val seg: String,
    private val list: List<LabOrder>?,
    private val codeBox: @Composable () -> Unit,
    private val fixed: Boolean,
    private val data: SegList<LabOrder>?,
    private val onSeg: (String) -> Unit,
    private val loadError: String?,
    private val segEmpty: @Composable () -> Unit,
    private val moreNote: @Composable (Int, Int) -> Unit,
    private val source: String?,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val labCard: @Composable (LabOrder) -> Unit,
    private val cancelling: MutableState<LabOrder?>,
    private val onChanged: () -> Unit,
    private val entering: MutableState<LabOrder?>,
    private val releasing: MutableState<LabOrder?>,
    private val releaseCancelled: MutableState<String?>,
    private val withdrawing: MutableState<LabOrder?>,
    private val confirming: MutableState<LabOrder?>,
    private val declining: MutableState<LabOrder?>,
    private val viewing: MutableState<String?>,
    private val billing: MutableState<LabOrder?>,
    private val billingId: MutableState<String?>,
) {
    /**
     * The dialog blocks come after the layout branch, so every dialog can appear in both the split
     * and the single-pane layout.
     */
    @Composable
    operator fun invoke() {
                        if (isTwoPane()) {
                            val pane = LocalDetailPane.current
                            // Keyed on seg, so switching segments creates a fresh null selection.
                            // The fallback below then picks the newest order of the new segment.
                            val selectedId = remember(seg) { mutableStateOf<String?>(null) }
                            // Newest first by createdAt, the same order the single-pane list
                            // uses below.
                            val sortedList = list?.sortedByDescending { it.createdAt }
                            // Falls back to the newest order when nothing is selected or the
                            // chosen id is no longer in the list, for example after a reload
                            // dropped it. A null or empty list gives null.
                            val selected = sortedList?.find { it.id == selectedId.value }
                                ?: sortedList?.firstOrNull()
                            // The first lambda is the list pane and the last is the detail pane.
                            // The detail pane shows the card of the selected order and stays blank
                            // when selected is null.
                            SplitPanes(
                                {
                                    // Gets the already sorted list plus the selectedId state and
                                    // the detail pane, so the list side and the detail side work
                                    // from the same order and the same selection.
                                    SplitListHost(codeBox, fixed, seg, data, onSeg, loadError, sortedList, segEmpty, moreNote, source, errorMsg, infoMsg, selected, pane, selectedId)
                                },
                                Modifier,
                                0.dp,
                                { if (selected != null) labCard(selected) },
                            )
                        } else {
                            codeBox()
                            // A fixed tab shows no segment tabs. When data is still null, the tabs
                            // get an empty count map.
                            if (!fixed) {
                                WorkSegTabs(seg, data?.counts ?: emptyMap(), onSeg, useLab = true)
                            }
                            Column(
                                Modifier.padding(horizontal = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                // A message set by an action takes precedence over the load error,
                                // so only one error line is shown.
                                ErrorText(errorMsg.value ?: loadError)
                                InfoText(infoMsg.value)
                                // Branch order matters. A null list means loading only while there
                                // is no load error. With a load error and no list, the ErrorText
                                // above is all that shows.
                                when {
                                    list == null && loadError == null -> LoadingBox()
                                    list == null -> Unit
                                    // A loaded but empty list shows the segment's empty content
                                    // instead of cards.
                                    list.isEmpty() -> segEmpty()
                                    else -> {
                                        list.sortedByDescending { it.createdAt }.forEach { labCard(it) }
                                        // The first argument is the total and the second is the
                                        // shown count. With no source, the total is the count for
                                        // this segment from data, so counts[seg]=40 with 20 loaded
                                        // gives moreNote(40, 20). A missing count gives 0. With a
                                        // source set, both arguments are list.size.
                                        moreNote(if (source == null) data?.counts?.get(seg) ?: 0 else list.size, list.size)
                                    }
                                }
                            }
                        }

                        // Each dialog below follows one pattern. A non-null state shows it.
                        // Dismiss resets the state to null. Success resets it, posts a message
                        // through infoMsg and calls onChanged.
                        cancelling.value?.let { pending ->
                            LabCancelDialog(
                                pending,
                                { cancelling.value = null },
                                {
                                    // Clearing the state removes this dialog on the next
                                    // recomposition, before the info message and refresh request
                                    // are issued.
                                    cancelling.value = null
                                    infoMsg.value = tr(
                                        "The patient was told",
                                        "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                    )
                                    onChanged()
                                },
                            )
                        }

                        entering.value?.let { pending ->
                            LabReportEntryDialog(
                                pending,
                                { entering.value = null },
                                { action ->
                                    entering.value = null
                                    // The action string from the entry dialog picks the message.
                                    // "held" and "corrected" each have their own text, and any
                                    // other value gets the plain sent message.
                                    infoMsg.value = when (action) {
                                        "held" -> tr(
                                            "Report saved — send it when the money comes",
                                            "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09b0\u09be\u0996\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u099f\u09be\u0995\u09be \u09aa\u09c7\u09b2\u09c7 \u09aa\u09be\u09a0\u09be\u09a8",
                                        )
                                        "corrected" -> tr(
                                            "The corrected report was sent",
                                            "\u09b8\u0982\u09b6\u09cb\u09a7\u09bf\u09a4 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0997\u09c7\u099b\u09c7",
                                        )
                                        else -> tr(
                                            "Report sent to the patient",
                                            "\u09b0\u09cb\u0997\u09c0\u09b0 \u0995\u09be\u099b\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0997\u09c7\u099b\u09c7",
                                        )
                                    }
                                    onChanged()
                                },
                            )
                        }

                        // releaseCancelled is passed into the dialog as its own argument. It is
                        // reset on both dismiss and success, so a later release starts without a
                        // leftover value.
                        releasing.value?.let { pending ->
                            LabReleaseDialog(
                                pending,
                                {
                                    releasing.value = null
                                    releaseCancelled.value = null
                                },
                                releaseCancelled.value,
                                {
                                    releasing.value = null
                                    releaseCancelled.value = null
                                    infoMsg.value = tr(
                                        "Report sent to the patient",
                                        "\u09b0\u09cb\u0997\u09c0\u09b0 \u0995\u09be\u099b\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0997\u09c7\u099b\u09c7",
                                    )
                                    onChanged()
                                },
                            )
                        }

                        // Withdraw uses the same clear, post message, then onChanged sequence,
                        // with its own text.
                        withdrawing.value?.let { pending ->
                            LabWithdrawDialog(
                                pending,
                                { withdrawing.value = null },
                                {
                                    withdrawing.value = null
                                    infoMsg.value = tr(
                                        "The report was taken back",
                                        "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a4\u09c1\u09b2\u09c7 \u09a8\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                    )
                                    onChanged()
                                },
                            )
                        }

                        // Confirm and decline differ only in the dialog shown and the text posted
                        // to infoMsg.
                        confirming.value?.let { pending ->
                            HomeConfirmDialog(
                                pending,
                                { confirming.value = null },
                                {
                                    confirming.value = null
                                    infoMsg.value = tr(
                                        "The patient was told the time",
                                        "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09b8\u09ae\u09af\u09bc \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                    )
                                    onChanged()
                                },
                            )
                        }

                        declining.value?.let { pending ->
                            HomeDeclineDialog(
                                pending,
                                { declining.value = null },
                                {
                                    declining.value = null
                                    infoMsg.value = tr(
                                        "The patient was told",
                                        "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                    )
                                    onChanged()
                                },
                            )
                        }

                        // viewing holds the id of the order whose report is shown; changes go
                        // through onChanged.
                        viewing.value?.let { path ->
                            LabReportDialog(path, review = true, onStatus = onChanged, onDismiss = { viewing.value = null })
                        }

                        // The close lambda is remembered against the billingId holder, so the same
                        // instance is passed on every recomposition. Closing clears both billing
                        // and billingId. This path sets no infoMsg and does not call onChanged.
                        billing.value?.let { pending ->
                            LabBillDialog(
                                pending,
                                remember(billingId) {
                                    {
                                        billing.value = null
                                        billingId.value = null
                                    }
                                },
                            )
                        }
    }
}
