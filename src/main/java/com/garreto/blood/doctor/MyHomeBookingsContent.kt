/*
 * Renders the body of the my-bookings screen from state holders it shares with its caller, and
 * writes user actions back into those holders. It only reads the list and error values, so a
 * change to either recomposes it. A retry click bumps the reload counter. Opening a card sets the
 * rate flag first and then the selected booking id, so the flag is in place once the id changes.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow

/**
 * 我的预约页正文：标题，随后显示加载失败、加载中、空状态或预约卡片列表。
 */
internal class MyHomeBookingsContent(
    private val listState: MutableState<List<HomeBooking>?>,
    private val errState: MutableState<String?>,
    private val reloadState: MutableIntState,
    private val onHomeCare: () -> Unit,
    private val rateFirstState: MutableState<Boolean>,
    private val openIdState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val HomeBook = HomeBookText

        HomeTitle(HomeBook.myBookings(), HomeBook.homeCare())
        val list = listState.value
        val err = errState.value
        // Branch order matters: an error only shows while the list is still null. A loaded list
        // wins over a leftover error, so list = [] with err = "x" shows the empty state.
        when {
            list == null && err != null -> {
                // remember keeps one retry lambda across recompositions. Each click raises the
                // counter by one, for example from 0 to 1.
                LoadFailedRow(err, remember { { incrementReload(reloadState) } })
            }
            list == null -> LoadingRow()
            list.isEmpty() -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = HomeBook.noBookings(),
                        modifier = Modifier.testTag("home_mine_empty"),
                        fontSize = 15.sp
                    )
                    Button(
                        onClick = onHomeCare,
                        modifier = Modifier.heightIn(min = 48.dp).testTag("home_mine_find")
                    ) {
                        Text(HomeBookText.homeCare())
                    }
                }
            }
            else -> {
                for (b in list) {
                    // Keyed on the booking and both holders, so the cached open action is rebuilt
                    // when any of them changes, rather than keeping an earlier booking.
                    val onOpen = remember(rateFirstState, openIdState, b) {
                        { openBookingNoRate(b, rateFirstState, openIdState) }
                    }
                    // 仅已完成、允许评价且尚未评价的预约提供评价入口
                    val onRate = if (b.status == "done" && b.canRate && !b.rated) {
                        // Same keys as the open action, but remember only runs here for bookings
                        // that pass the rating check.
                        remember(rateFirstState, openIdState, b) {
                            { openBookingRate(b, rateFirstState, openIdState) }
                        }
                    } else {
                        null
                    }
                    MyBookingCard(b, onOpen, onRate)
                }
            }
        }
    }

    /**
     * Marks the opened booking as wanting the rating view.
     */
    private fun openBookingRate(
        b: HomeBooking,
        rateFirst: MutableState<Boolean>,
        openId: MutableState<String?>
    ) {
        rateFirst.value = true
        openId.value = b.id
    }

    /**
     * Same as openBookingRate, except that it clears the rate flag.
     */
    private fun openBookingNoRate(
        b: HomeBooking,
        rateFirst: MutableState<Boolean>,
        openId: MutableState<String?>
    ) {
        rateFirst.value = false
        openId.value = b.id
    }

    /**
     * Only the change in value is meaningful, not the number itself.
     */
    private fun incrementReload(reloadState: MutableIntState) {
        reloadState.intValue = reloadState.intValue + 1
    }
}
