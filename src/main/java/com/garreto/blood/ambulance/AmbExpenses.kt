/*
 * Compose screens for listing, viewing, adding and deleting ambulance expenses over a chosen date
 * range. AmbExpensesPane keeps the range preset and a reload counter. The range it derives keys a
 * LaunchedEffect that fetches an ExpensePage, which is shown in a list-detail layout either
 * grouped by car or as a flat list of expenses. CarExpenses, ExpenseDetail and ExpenseDialog
 * report success through callbacks that bump the shared counter, and that re-runs the fetches.
 * Each network call rethrows plain coroutine cancellation and turns timeouts and other failures
 * into user-facing text.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.shop.accounts.AccountsFilterDialog
import com.garreto.blood.work.WorkListDetail
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.UUID

@Composable
fun AmbExpensesPane(
    scope: String? = null,
    cars: List<Ambulance>,
    initial: ExpensePage? = null
) {
    // The range choice survives recreation through rememberSaveable, while the fetched page and
    // error are held only in remember.
    var preset by rememberSaveable { mutableStateOf("month") }
    var customFrom by rememberSaveable { mutableStateOf<Long?>(null) }
    var customUntil by rememberSaveable { mutableStateOf<Long?>(null) }
    var showFilter by remember { mutableStateOf(false) }
    var showAdd by remember { mutableStateOf(false) }
    // Bumping this counter is the only way to refetch when the range is unchanged. It is also
    // passed to CarExpenses so its detail list reloads too.
    var reloads by remember { mutableIntStateOf(0) }
    var page by remember { mutableStateOf(initial) }
    // This flag is saveable, so after recreation the supplied initial page is not reused and the
    // effect fetches instead.
    var initialUsed by rememberSaveable { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var selected by rememberSaveable { mutableStateOf<String?>(null) }
    // The range is recomputed on every recomposition from the preset and custom bounds, and the
    // resulting from and to values key the fetch effect.
    val (from, to) = AmbExpenseApi.range(preset, customFrom, customUntil)

    LaunchedEffect(from, to, reloads) {
        // When an initial page is supplied, it is shown as is on the first run instead of being
        // fetched again; any later reload or range change fetches.
        if (initial != null && !initialUsed) {
            initialUsed = true
            return@LaunchedEffect
        }
        // Clearing the page first lets the list show its loading state instead of stale items. On
        // failure the page stays null, so the error is shown in its place.
        page = null
        try {
            page = AmbExpenseApi.list(null, from, to)
            error = null
        } catch (e: Throwable) {
            // Changing a key cancels this effect, and that cancellation must propagate rather than
            // become an error. TimeoutCancellationException is a CancellationException subclass,
            // so it is singled out here and reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = e.userText()
        }
    }
    // The label function is rebuilt only when the car list changes. It falls back to the
    // server-sent name when the id is not in the list.
    val label: (String, String) -> String = remember(cars) {
        { id: String, fallback: String -> carLabel(cars, id, fallback) }
    }
    val toolbar: @Composable () -> Unit = {
        CarFilterToolbar(
            cars = cars,
            preset = preset,
            customFrom = customFrom,
            customUntil = customUntil,
            page = page,
            onFilter = { showFilter = true },
            onAdd = { showAdd = true }
        )
    }
    // Only the value "cars" selects per-car grouping. Null and any other value show every expense.
    if (scope == "cars") {
        // Cars whose total is zero or less are hidden. A null page passes through as null.
        val groups = page?.byCar?.filter { it.total > 0 }
        WorkListDetail<CarSpent>(
            groups,
            { it.carId },
            selected,
            { selected = it },
            { label(it.carId, it.name) },
            ExpenseText.none(),
            Modifier.testTag("exp_by_car"),
            {
                // The row subtitle is the money total, followed by " · " and the kinds text only
                // when that text is not blank.
                val kinds = ExpenseText.kinds(it.byKind)
                ExpenseText.money(it.total) + (if (kinds.isBlank()) "" else " · $kinds")
            },
            error,
            { reloads++ },
            { toolbar() }
        ) { spent ->
            CarExpenses(spent.carId, from, to, reloads) { reloads++ }
        }
    } else {
        val items = page?.items
        WorkListDetail<AmbExpense>(
            items,
            { it.id },
            selected,
            { selected = it },
            { ExpenseText.kind(it.kind) + " · " + ExpenseText.money(it.amount) },
            ExpenseText.none(),
            Modifier.testTag("exp_all"),
            { expenseSummary(it, label, cars) },
            error,
            { reloads++ },
            { toolbar() }
        ) { e ->
            ExpenseDetail(e, label(e.carId, e.carName)) {
                // The deleted item no longer exists, so the selection is cleared before the list
                // is reloaded.
                selected = null
                reloads++
            }
        }
    }
    if (showFilter) AccountsFilterDialog(
        preset,
        customFrom,
        customUntil,
        { showFilter = false }
    ) { p, f, u ->
        showFilter = false
        // All three range values are replaced together. The new from and to then restart the fetch
        // effect.
        preset = p
        customFrom = f
        customUntil = u
    }
    if (showAdd) ExpenseDialog(
        cars = cars,
        onDismiss = { showAdd = false },
        onSaved = {
            showAdd = false
            reloads++
        })
}

@Composable
private fun CarExpenses(
    carId: String,
    from: String,
    to: String,
    reloads: Int,
    reload: () -> Unit
) {
    // The page is keyed by carId, so switching cars drops the previous car's items. The error and
    // the retry count are not keyed and carry over.
    var page by remember(carId) { mutableStateOf<ExpensePage?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var n by remember { mutableIntStateOf(0) }
    // The fetch re-runs on a parent reload or on a local retry through n. It does not clear the
    // page first, so old items stay visible while it reloads.
    LaunchedEffect(carId, from, to, reloads, n) {
        try {
            page = AmbExpenseApi.list(carId, from, to)
            error = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = e.userText()
        }
    }
    when {
        // The error is shown only when there is no page. A failed refetch after a success keeps
        // the old items and hides the error.
        page == null && error != null -> {
            val message = error.orEmpty()
            LoadFailedRow(message, { n++ })
        }

        page == null -> {
            LoadingRow()
        }

        // The earlier branches guarantee page is non-null here. The !! is needed because a
        // delegated var cannot be smart-cast.
        page!!.items.isEmpty() -> {
            SmallNote(ExpenseText.none())
        }

        else -> {
            val items = page!!.items
            for (e in items) {
                // No car name is passed because the selected car already gives the context.
                ExpenseDetail(e, null, reload)
            }
        }
    }
}

@Composable
private fun ExpenseDetail(e: AmbExpense, carName: String?, reload: () -> Unit) {
    // The scope is tied to this composition, so leaving it cancels a delete that is still running.
    val scope = rememberCoroutineScope()
    var confirm by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val colors = MaterialTheme.colorScheme

    Card(
        modifier = Modifier.fillMaxWidth().testTag("exp_item_${e.id}"),
        colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow)
    ) {
        Text(ExpenseText.kind(e.kind) + " · " + ExpenseText.money(e.amount))
        Text(
            listOfNotNull(carName, Rules.formatDate(AmbExpenseApi.dayMs(e.day))).joinToString(" · "),
            color = colors.onSurfaceVariant
        )
        if (e.note.isNotBlank()) Text(e.note)
        error?.let { Text(it, color = colors.error) }
        // Delete stays disabled while a request is in flight.
        TextButton({ confirm = true }, Modifier, !busy) {
            Text(ExpenseText.delete())
        }
    }
    if (confirm) {
        AlertDialog(
            onDismissRequest = { if (!busy) confirm = false },
            confirmButton = {
                TextButton({
                    busy = true
                    error = null
                    scope.launch {
                        try {
                            AmbExpenseApi.delete(e.id)
                            // On success the dialog closes and the parent reloads. On failure the
                            // dialog stays open, and the error text appears in the card behind it.
                            confirm = false
                            reload()
                        } catch (t: Throwable) {
                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                            error = t.userText()
                        } finally {
                            busy = false
                        }
                    }
                }, Modifier, !busy) {
                    Text(ExpenseText.delete())
                }
            },
            dismissButton = {
                TextButton({ confirm = false }, Modifier, !busy) {
                    Text(ExpenseText.cancel())
                }
            },
            title = { Text(ExpenseText.delete()) },
            text = { Text(ExpenseText.kind(e.kind) + " · " + ExpenseText.money(e.amount)) }
        )
    }
}

@Composable
fun ExpenseDialog(
    cars: List<Ambulance>,
    onDismiss: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Keeps a retried save from adding the same expense twice.
    val opKey = remember { UUID.randomUUID().toString() }
    // The first car is the default. An empty car list leaves this null, which keeps Save disabled.
    val carState = remember { mutableStateOf(cars.firstOrNull()?.id) }
    var carId by carState
    val kindState = remember { mutableStateOf("fuel") }
    var kind by kindState
    val amountState = remember { mutableStateOf("") }
    var amount by amountState
    // Null means today, the default day. It is sent as null.
    val dayState = remember { mutableStateOf<String?>(null) }
    var day by dayState
    val pickingState = remember { mutableStateOf(false) }
    var picking by pickingState
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    var busy by remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val defaultDay = AmbExpenseApi.dhakaDay(1)

    FormDialog(
        ExpenseText.add(),
        { if (!busy) onDismiss() },
        ExpenseFormContent(cars, carState, kindState, amountState, errorState, defaultDay, dayState, pickingState, noteState),
        {
            val enabled = !busy && carId != null
            TextButton(
                {
                    // An amount that does not parse sets badAmount and sends nothing.
                    val amt = AmbExpenseApi.amountOf(amount)
                    val car = carId
                    when {
                        amt == null -> error = ExpenseText.badAmount()

                        // Busy is checked again because a second tap can arrive before
                        // recomposition disables the button. Since opKey is created once per
                        // dialog, a retry after a failure reuses the same key, and a newly opened
                        // dialog gets a new one.
                        car != null && !busy -> {
                            busy = true
                            error = null
                            scope.launch {
                                try {
                                    AmbExpenseApi.add(car, kind, amt, day, note, opKey)
                                    onSaved()
                                } catch (t: Throwable) {
                                    if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                    error = t.userText()
                                } finally {
                                    busy = false
                                }
                            }
                        }
                    }
                },
                Modifier
                    .heightIn(min = 48.dp)
                    .testTag("exp_save"),
                enabled
            ) {
                Text(ExpenseText.save())
            }
        },
        {
            TextButton(onDismiss, Modifier, !busy) {
                Text(ExpenseText.cancel())
            }
        })

    if (picking) {
        val todayMs = Rules.todayUtcMidnight()
        val onPicked: (Long?) -> Unit = remember(todayMs) {
            { picked: Long? ->
                if (picked != null) {
                    // Today is the default, so picking it is stored as no pick.
                    day = if (AmbExpenseApi.pickedDay(picked) == AmbExpenseApi.pickedDay(todayMs)) null
                    else AmbExpenseApi.pickedDay(picked)
                }
            }
        }
        // The picker opens on the chosen day, or on today when none is set. Its upper bound is
        // today, so future days cannot be picked, and the lower bound is 60 × 86,400,000 ms
        // earlier.
        DatePickerPopup(
            day?.let { AmbExpenseApi.dayMs(it) } ?: todayMs,
            onPicked,
            { picking = false },
            todayMs - 5_184_000_000L, // 60 days back
            todayMs
        )
    }
}

/**
 * The car is looked up by id and formatted through the single-car carLabel overload. The fallback
 * is used when no car matches.
 */
private fun carLabel(cars: List<Ambulance>, id: String, fallback: String): String =
    cars.firstOrNull { it.id == id }?.let { carLabel(it) } ?: fallback

private fun expenseSummary(
    e: AmbExpense,
    label: (String, String) -> String,
    cars: List<Ambulance>
): String {
    val day = Rules.formatDate(AmbExpenseApi.dayMs(e.day))
    val name = label(e.carId, e.carName)

    // The car is only named when there is more than one to tell apart.
    val car = if (cars.size > 1) name else null
    // Blank parts are dropped so no separator doubles up. With one car and an empty note only the
    // date remains. With two cars and the note "diesel" it reads date · name · diesel.
    return listOf(day, car ?: "", e.note)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
}
