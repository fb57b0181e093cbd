/*
 * Picks one of three layouts from the shown tab and the screen: a Cancelled column, a two-pane
 * split or a single padded column. Then, whatever the layout, it overlays the photo-order panel
 * and the dispense dialog when their shared states are set. The list and the load error are only
 * read here. When an overlay finishes, this class clears photoOrder, opened and openedOrder, may
 * set infoMsg, then calls onChanged.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DetailPaneHost
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.LocalDetailPane
import com.garreto.blood.core.ui.SplitPanes
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.rx.DispenseDialog
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.rx.PharmRx
import com.garreto.blood.rx.PhotoOrderPanel
import com.garreto.blood.work.SegEmptyOf

/**
 * The orders pane body. On a single pane: the stage tabs, then the messages
 * and the order cards in a padded column. On two panes: the list on the left,
 * the picked order on the right; when the pick is no longer in the list, the
 * first order is shown. The Cancelled tab stays a single column. Also hosts
 * the photo-order panel and the dispense dialog.
 */
internal class PharmacyOrdersPaneContent(
    private val shown: String,
    private val list: List<PharmOrder>?,
    private val stageTabs: @Composable () -> Unit,
    private val cancelledList: @Composable () -> Unit,
    private val listTop: @Composable () -> Unit,
    private val loadError: String?,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val orderCard: @Composable (PharmOrder) -> Unit,
    private val photoOrder: MutableState<PharmOrder?>,
    private val onChanged: () -> Unit,
    private val shopId: String,
    private val opened: MutableState<PharmRx?>,
    private val openedOrder: MutableState<PharmOrder?>,
) {
    @Composable
    operator fun invoke() {
        // Exact string match; any other value takes the list path below and is also handed to
        // SegEmptyOf.
        if (shown == "cancelled") {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                stageTabs()
                // No error text, info text or loading box is drawn for this tab by this class.
                cancelledList()
            }
        } else {
            val adaptive = isTwoPane()
            if (adaptive) {
                val host: DetailPaneHost = LocalDetailPane.current
                // Keyed on shown, so switching tabs resets the pick to null; it outlives
                // recomposition but is not saved across configuration changes.
                val sel = remember(shown) { mutableStateOf<String?>(null) }
                // Example: with ids a, b and c and b selected, b is shown; if a refresh drops b, a
                // is shown; with a null or empty list, picked is null and the detail side stays
                // blank.
                val picked = list?.firstOrNull { it.id == sel.value } ?: list?.firstOrNull()
                SplitPanes(
                    list = {
                        listTop()
                        stageTabs()
                        ErrorText(errorMsg.value ?: loadError)
                        InfoText(infoMsg.value)
                        if (list == null) {
                            // A null list means not yet loaded; with a load error set, only the
                            // error text above remains.
                            if (loadError == null) LoadingBox()
                        } else if (list.isEmpty()) {
                            SegEmptyOf(shown)
                        } else {
                            // Each card is wrapped so that a tap records its id; the picked card
                            // is drawn again on the detail side.
                            list.forEach { o ->
                                Box(Modifier.clickable { sel.value = o.id }) { orderCard(o) }
                            }
                        }
                    },
                    gap = 0.dp,
                ) {
                    // picked is recomputed on each recomposition from sel and the list, so a
                    // refreshed list updates this side without touching sel.
                    picked?.let { orderCard(it) }
                }
            } else {
                // The tabs sit outside the padded column, so only the messages and cards get the
                // 16dp side inset.
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    stageTabs()
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // An action's message takes precedence over the load error; only one of
                        // them is passed.
                        ErrorText(errorMsg.value ?: loadError)
                        InfoText(infoMsg.value)
                        // Same loading, empty and filled states as the two-pane list, but the
                        // cards here are not clickable and no pick is kept.
                        when {
                            list == null -> {
                                if (loadError == null) LoadingBox()
                            }

                            list.isEmpty() -> SegEmptyOf(shown)

                            else -> list.forEach { orderCard(it) }
                        }
                    }
                }
            }
        }
        // Reached after every layout, the Cancelled tab included. Each callback clears photoOrder
        // so the panel closes, then calls onChanged; onResolved sets no info message.
        photoOrder.value?.let { po ->
            PhotoOrderPanel(
                order = po,
                onResolved = {
                    photoOrder.value = null
                    onChanged()
                },
                onTold = {
                    photoOrder.value = null
                    infoMsg.value = tr("The patient was told", "রোগীকে জানানো হয়েছে")
                    onChanged()
                },
                onAlreadySorted = {
                    photoOrder.value = null
                    infoMsg.value =
                        tr("Already done — please check", "আগেই হয়ে গেছে, দেখে নিন")
                    onChanged()
                },
                shopId = shopId,
            )
        }
        // openedOrder is passed only when its code matches the Rx code, otherwise null. Every exit
        // clears both states before onChanged, which also ends the open-order button's busy state,
        // since that state needs openedOrder.
        opened.value?.let { rx ->
            DispenseDialog(
                rx = rx,
                onDispensed = {
                    opened.value = null
                    openedOrder.value = null
                    onChanged()
                },
                order = openedOrder.value?.takeIf { it.code == rx.code },
                onWithdrawn = {
                    opened.value = null
                    openedOrder.value = null
                    infoMsg.value = tr("The patient was told", "রোগীকে জানানো হয়েছে")
                    onChanged()
                },
                onAlreadySorted = {
                    opened.value = null
                    openedOrder.value = null
                    infoMsg.value =
                        tr("Already done — please check", "আগেই হয়ে গেছে, দেখে নিন")
                    onChanged()
                },
            )
        }
    }
}
