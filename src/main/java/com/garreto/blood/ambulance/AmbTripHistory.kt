/*
 * Shows a paged list of ambulance trips, either for an owner, who can pick a car and search, or
 * for a driver. AmbTripHistory holds the picked car, search text, loaded rows, next-page cursor
 * and a month figure as Compose state. A LaunchedEffect keyed on car and a retry counter loads the
 * first page through AmbHistoryApi.page. The "More" action appends later pages using the stored
 * cursor. Rows are filtered locally by the exclude set and the query, then each is drawn by
 * TripCard inside a rounded surface.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.doctor.packages.PkgChip
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.OneLineEmpty
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** Ambulance trip history for an owner (car filter and search) or a driver. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AmbTripHistory(
    driver: Boolean,
    cars: List<Pair<String, String>>,
    exclude: Set<String>,
    initial: TripPage? = null,
    initialDriverMonth: Int? = null
) {
    // Null means no car is picked, and a null car is what passes the supplied first page through;
    // it is kept in saved state so it outlasts recreation.
    var car by rememberSaveable { mutableStateOf<String?>(null) }
    var query by rememberSaveable { mutableStateOf("") }
    // Keyed on car, so picking a car clears items, cursor and month until the effect below
    // replaces them; the supplied first page is used only while no car is picked.
    var items by remember(car) { mutableStateOf(if (car == null) initial?.items else null) }
    var next by remember(car) { mutableStateOf(if (car == null) initial?.next else null) }
    var month by remember(car) {
        mutableStateOf(if (car == null) initialDriverMonth ?: initial?.thisMonth else null)
    }
    // First-page load failure, shown in place of the list.
    var err by remember { mutableStateOf<String?>(null) }
    // Failure of a "More" load, shown under rows that stay visible.
    var error by remember { mutableStateOf<String?>(null) }
    // Blocks overlapping "More" loads and drives the action's busy indicator.
    var moreBusy by remember { mutableStateOf(false) }
    // Bumping this restarts the effect, and any non-zero value also stops the supplied first page
    // from short-circuiting the load.
    var retry by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Resolves a row's display name from the cars list by id, falling back to the row's own name;
    // with cars [("a1","Van 2")], a row with ambulanceId "a1" shows "Van 2".
    val imageName = remember(cars) { { r: TripRow ->
        cars.firstOrNull { it.first == r.ambulanceId }?.second ?: r.ambulanceName
    } }
    LaunchedEffect(car, retry) {
        // A supplied first page is shown as is until a car is picked or a retry is asked for.
        if (initial != null && retry == 0 && car == null) return@LaunchedEffect
        val loaded = try {
            Result.success(AmbHistoryApi.page(car, null))
        } catch (e: Throwable) {
            // Real cancellation, such as a restart after the car changes, is rethrown so the stale
            // load stops; a timeout is a CancellationException subclass but is kept as an ordinary
            // failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        loaded.onSuccess {
            items = it.items
            next = it.next
            // For drivers the month figure comes from driverThisMonth below, not from the page.
            if (!driver) month = it.thisMonth
            err = null
        }.onFailure { err = it.userText() }
        // Only drivers reach the second request; if it fails, month keeps its earlier value and no
        // error is shown.
        if (!driver) return@LaunchedEffect
        val count = try {
            Result.success(AmbHistoryApi.driverThisMonth())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        count.onSuccess { month = it }
    }
    Column(
        Modifier.fillMaxWidth().testTag("trip_history"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            TripText.title(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium
        )
        SmallNote(TripText.note())
        // Hidden while null, for example right after a car is picked and before its page arrives.
        month?.let {
            Text(
                if (driver) TripText.driverMonth(it) else TripText.month(it),
                Modifier.testTag("trip_month"), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
        }
        // Picking a chip changes car, which resets items, next and month through their remember
        // keys and restarts the effect.
        if (!driver && cars.size > 1) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            cars.forEach { PkgChip(it.second, car == it.first, { car = it.first }) }
        }
        // Input is cut to 40 characters.
        if (!driver) OutlinedTextField(
            query, { query = it.take(40) }, Modifier.fillMaxWidth().testTag("trip_search"),
            label = { Text(TripText.search()) },
            singleLine = true
        )
        val list = items
        // A load error replaces the list only when no rows are held; with rows held, they stay
        // shown and err is not displayed.
        if (list == null && err != null) {
            LoadFailedRow(err, { retry++ })
        } else if (list == null) {
            LoadingRow()
        } else {
            // Filtering runs on each recomposition over the loaded rows only, so search never
            // reaches pages not yet fetched.
            val rows = list.filter { it.key !in exclude && AmbHistoryApi.matches(it, query, imageName(it)) }
            if (rows.isEmpty()) OneLineEmpty(TripText.none())
            // The car name is passed only when there is more than one car; otherwise an empty
            // string is passed.
            rows.forEach { TripCard(it, driver, if (cars.size > 1) imageName(it) else "") }
            ErrorText(error)
            next?.let { cursor ->
                SmallAction(
                    tr("More", "আরও"), R.drawable.ic_expand_more_round,
                    {
                        // Ignore taps while a page is still loading.
                        if (!moreBusy) {
                            moreBusy = true
                            error = null
                            scope.launch {
                                try {
                                    // Uses the cursor and list captured when the button was drawn,
                                    // so the new page is appended to exactly those rows.
                                    val more = AmbHistoryApi.page(car, cursor)
                                    items = list + more.items
                                    next = more.next
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                    error = e.userText()
                                }
                                // Reached after success or a caught failure, but not on
                                // cancellation, which skips the reset.
                                moreBusy = false
                            }
                        }
                    },
                    Modifier.heightIn(min = 48.dp).testTag("trip_more"),
                    busy = moreBusy
                )
            }
        }
    }
}

/**
 * Wraps one trip row in a full-width rounded surface tagged for tests, handing the colour scheme
 * on to the content.
 */
@Composable
private fun TripCard(row: TripRow, driver: Boolean, car: String) {
    val scheme = MaterialTheme.colorScheme
    Surface(
        Modifier.fillMaxWidth().testTag("trip_item"), RoundedCornerShape(16.dp),
        scheme.surfaceContainerLow
    ) {
        AmbTripHistoryTripCardContent(row, car, driver, scheme)
    }
}
