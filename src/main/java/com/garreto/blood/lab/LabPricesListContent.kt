/*
 * Builds the lab's price editor, where prices and tests are loaded once per tick and edited
 * locally until Save. LabPricesScreen holds the editor state as hoisted MutableStates and hands
 * the same instances to the list content, the top and bottom bars and the leave dialog, so a write
 * in one place shows everywhere. Row edits go through LabPricesEditorChange, which replaces the
 * list, marks it dirty and clears the info note; discount and fee edits do the same three steps
 * inline. doSave checks the fields, runs the save in the screen's scope, and then showSaved puts
 * the returned list back into the fields. tryBack and the dialog protect unsaved edits when
 * leaving.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.KeyboardType
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.R
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch


/**
 * LazyColumn body of the lab prices editor: copy, add, header, price rows,
 * settings and end cards, driven by the hoisted editor state.
 */
class LabPricesListContent(
    private val onCopied: () -> Unit,
    private val tests: List<TestDef>,
    private val onCount: Int,
    private val colorScheme: ColorScheme,
    private val priceList: LabPriceList,
    private val onTurnOnHome: () -> Unit,
    private val owner: Boolean,
    private val rowsState: MutableState<List<PriceRow>>,
    private val dirtyState: MutableState<Boolean>,
    private val discState: MutableState<String>,
    private val feeState: MutableState<String>,
    private val infoMsgState: MutableState<String?>,
    private val focusIdState: MutableState<Long?>,
    private val triedState: MutableState<Boolean>,
    private val tatOpenState: MutableState<Long?>,
) {
    /**
     * The states are read through property delegates so the column recomposes when any of them
     * changes, and the few writes below go straight back to the states the screen shares with the
     * bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        val rows by rowsState
        var dirty by dirtyState
        var discText by discState
        var feeText by feeState
        var infoMsg by infoMsgState
        val focusId by focusIdState
        val showValidation by triedState
        val tatOpenRowId by tatOpenState

        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .testTag("lab_prices_list"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The copy card shows only while the editor is fully untouched: no rows, no unsaved
            // edit and both fields blank. Typing one digit of discount or adding one row removes
            // it.
            if (rows.isEmpty() && !dirty && discText.isBlank() && feeText.isBlank()) {
                item(key = "copy") { LabPricesEditorCopyCard(onCopied)(this) }
            }
            item(key = "add") { LabPricesEditorTestsSection(tests, rowsState, dirtyState, infoMsgState, focusIdState)(this) }
            item(key = "head") { LabPricesEditorTitle(onCount, rowsState)(this) }
            // The empty card sits between the header and the settings only while there are no
            // rows; it disappears as soon as a row is added.
            if (rows.isEmpty()) item(key = "empty") { LabPricesEditorCardContainer(colorScheme)(this) }

            // Cards are keyed by row id, which LazyColumn requires to be unique in the list. The
            // change, remove and report-time callbacks are remembered per row value, so an edited
            // row gets fresh callbacks that capture it. The focus clearer needs no row and is kept
            // for the card's life.
            items(rows, key = { it.id }) { row ->
                PriceRowCard(
                    row = row,
                    tests = tests,
                    showValidation = showValidation,
                    isFocused = focusId == row.id,
                    tatOpen = tatOpenRowId == row.id,
                    onFocus = remember { LabPricesEditorFocusClearer(focusIdState) },
                    onToggleTat = remember(row) { LabPricesEditorTatToggle(row, tatOpenState) },
                    onChange = remember(row) { LabPricesEditorRowUpdater(row, rowsState, dirtyState, infoMsgState) },
                    onRemove = remember(row) { LabPricesEditorRowRemover(rowsState, row, dirtyState, infoMsgState) },
                )
            }

            item(key = "settings") {
                // Typed text is cut to 3 characters for the discount and 5 for the fee, so "1234"
                // becomes "123" and "123456" becomes "12345". Each change also marks the editor
                // dirty and clears the info note, like a row edit.
                PriceSettingsCard(
                    discountPct = discText,
                    onDiscountChange = remember { { s: String -> discText = s.take(3); dirty = true; infoMsg = null } },
                    collectionFee = feeText,
                    onFeeChange = remember { { s: String -> feeText = s.take(5); dirty = true; infoMsg = null } },
                    homeCollectionEnabled = priceList.homeCollection,
                    onTurnOnHome = onTurnOnHome,
                    owner = owner,
                )
            }

            // The end marker is the last item, so it always follows the settings card.
            item(key = "end") { PriceListEndMarker() }
        }
    }
}


/**
 * The lab's tests and prices: the tests it does, each with a price and report time, plus the
 * discount and home collection fee. Edits stay local until Save; leaving with unsaved edits asks.
 */
@Composable
fun LabPricesScreen(onBack: () -> Unit, onTurnOnHome: (() -> Unit)?, embedded: Boolean = false) {
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // Raising the tick restarts the load effect below; the retry row and the copy card both do
    // this.
    var tick by remember { mutableIntStateOf(0) }
    val data = remember { mutableStateOf<LabPriceList?>(null) }
    val tests = remember { mutableStateOf<List<TestDef>>(emptyList()) }
    val loadErr = remember { mutableStateOf<String?>(null) }
    // Rows, discount, fee, dirty and leaving survive a recreation. The load data, busy, messages,
    // focus and the open report-time row start over.
    val rows = rememberSaveable(stateSaver = PRICE_ROWS_SAVER) { mutableStateOf<List<PriceRow>>(emptyList()) }
    val disc = rememberSaveable { mutableStateOf("") }
    val fee = rememberSaveable { mutableStateOf("") }
    val dirty = rememberSaveable { mutableStateOf(false) }
    val tried = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val focusId = remember { mutableStateOf<Long?>(null) }
    val tatOpen = remember { mutableStateOf<Long?>(null) }
    val updatedAt = remember { mutableLongStateOf(0L) }
    val leaving = rememberSaveable { mutableStateOf(false) }

    // Prices are fetched before tests, and the data is set only after both calls return. If the
    // tests call fails, the data stays as it was, which is null on the first load, and the error
    // is shown.
    LaunchedEffect(tick) {
        try {
            val list = LabSetupNet.prices()
            tests.value = LabSetupNet.tests()
            data.value = list
            // Unsaved edits that outlived a recreation stay over the loaded list until Save.
            if (!dirty.value) showSaved(list, rows, disc, fee, updatedAt)
            loadErr.value = null
        } catch (e: Throwable) {
            // A plain cancellation, such as the screen leaving composition, is rethrown so the
            // effect stops. A timeout is also a CancellationException, but here it is shown as a
            // load error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadErr.value = e.userText()
        }
    }

    // When embedded, the back gesture is left to the host and never reaches tryBack.
    BackHandler(!embedded) { tryBack(onBack, busy, dirty, leaving) }
    val d = data.value
    // With no data yet, the screen shows loading or the failure row with retry, and returns early,
    // so the scaffold and dialog never see a null list.
    if (d == null) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            if (loadErr.value == null) LoadingBox() else LoadFailedRow(loadErr.value, { tick++ })
        }
        return
    }
    // Only the owner sets the discount and the home fee; staff save the test rows alone.
    val owner = !StaffSession.notOwner
    // The bottom bar's save lambda captures owner when it is created, and the header's count is
    // the number of rows whose on flag is set.
    Scaffold(
        topBar = { LabPricesBackBar(embedded, onBack, busy, dirty, leaving)() },
        bottomBar = {
            LabPricesSurface(errorMsg, infoMsg, cs, d, scope, { r: List<PriceRow>, dp: Int?, hf: Int? ->
                LabSetupNet.savePrices(r, dp, hf, owner)
            }, dirty, updatedAt, busy, tried, rows, disc, fee)()
        },
    ) { padding ->
        LabPricesListContent(
            { tick++ }, tests.value, rows.value.count { it.on }, cs, d, onTurnOnHome ?: {}, owner,
            rows, dirty, disc, fee, infoMsg, focusId, tried, tatOpen,
        )(padding)
    }
    // The dialog shows while leaving is set. Tapping outside or Stay clears it, and the edits
    // remain.
    if (leaving.value) {
        AlertDialog(
            onDismissRequest = { leaving.value = false },
            confirmButton = { ExitTextButton(onBack, leaving, cs)() },
            dismissButton = { StayTextButton(leaving)() },
            title = { Text(tr("Leave without saving?", "সেভ না করে ফিরবেন?")) },
            text = { Text(tr("Your changes to the prices will be lost.", "দামের বদলগুলো হারিয়ে যাবে।")) },
        )
    }
}

/** The editor's rows kept through a recreation; each comes back under a new id, as a loaded row does. */
private val PRICE_ROWS_SAVER = listSaver<List<PriceRow>, Any?>(
    save = { rows -> rows.flatMap { listOf(it.code, it.name, it.price, it.tat, it.on, it.hidden) } },
    restore = { l -> l.chunked(6) { PriceRow(LabSetupText.nextId(), it[0] as String?, it[1] as String, it[2] as String, it[3] as String, it[4] as Boolean, it[5] as Boolean) } },
)

/** Puts a loaded or saved list into the editor's fields. */
private fun showSaved(
    list: LabPriceList, rows: MutableState<List<PriceRow>>, disc: MutableState<String>,
    fee: MutableState<String>, updatedAt: androidx.compose.runtime.MutableLongState,
) {
    // A null discount or fee becomes an empty field. For example, discountPct 10 gives "10", while
    // null gives "".
    rows.value = list.items.map { LabSetupText.rowOf(it) }
    disc.value = list.discountPct?.toString().orEmpty()
    fee.value = list.homeFee?.toString().orEmpty()
    updatedAt.longValue = list.updatedAt
}

/** Back with unsaved edits asks first; nothing happens while a save runs. */
internal fun tryBack(onBack: () -> Unit, busy: MutableState<Boolean>, dirty: MutableState<Boolean>, leaving: MutableState<Boolean>) {
    // The busy check comes first, so back during a save does nothing even when edits are unsaved.
    if (busy.value) return
    // Without edits, back leaves at once; with edits, it only raises the dialog.
    if (dirty.value) leaving.value = true else onBack()
}

/** Checks the rows, discount and fee, then saves; the saved list replaces the fields. */
internal fun doSave(
    data: LabPriceList, scope: CoroutineScope, tried: MutableState<Boolean>, rows: MutableState<List<PriceRow>>,
    disc: MutableState<String>, fee: MutableState<String>, errorMsg: MutableState<String?>,
    busy: MutableState<Boolean>, save: suspend (List<PriceRow>, Int?, Int?) -> LabPriceList,
    updatedAt: androidx.compose.runtime.MutableLongState, dirty: MutableState<Boolean>, infoMsg: MutableState<String?>,
) {
    // From the first try on, bad fields stay marked while they are fixed.
    tried.value = true
    // checkPrices returns a message or null. A message stops here before any coroutine starts, so
    // busy and the fields are untouched.
    LabSetupText.checkPrices(rows.value, disc.value, fee.value, data.homeCollection)?.let {
        errorMsg.value = it
        return
    }
    // The save runs in the screen's scope, so it outlives this call; busy blocks back while it is
    // running.
    scope.launch {
        busy.value = true
        errorMsg.value = null
        try {
            // The rows are read when the coroutine runs, and disc and fee are passed through
            // wholeOf, with 90 and 5000 as its second arguments.
            val saved = save(rows.value, LabSetupText.wholeOf(disc.value, 90), LabSetupText.wholeOf(fee.value, 5000))
            // Only after a successful save is the returned list put into the fields and the dirty
            // and tried flags cleared. A failed save keeps the edits and the red marks.
            showSaved(saved, rows, disc, fee, updatedAt)
            dirty.value = false
            tried.value = false
            infoMsg.value = LabSetupText.saved(saved.kept)
            refreshLastBadge()
        } catch (e: Throwable) {
            // The same cancellation rule as the load: a timeout becomes a message, while other
            // cancellations propagate.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        // Busy is reset after both a success and a caught failure.
        busy.value = false
    }
}

/** Adds a catalogue test (with its code) or the lab's own test (code null) as a new row. */
internal fun LabPricesEditorAdd(
    rows: MutableState<List<PriceRow>>, dirty: MutableState<Boolean>, infoMsg: MutableState<String?>,
    focusId: MutableState<Long?>, code: String?, name: String,
) {
    // The new row starts with an empty price and report time, with its on flag set. The name is
    // trimmed, so " CBC " is stored as "CBC".
    val row = PriceRow(LabSetupText.nextId(), code, name.trim(), "", "", true)
    // Going through LabPricesEditorChange marks the editor dirty, so leaving afterwards asks
    // first.
    LabPricesEditorChange(rows, dirty, infoMsg, rows.value + row)
    // The new row's price field takes the focus.
    focusId.value = row.id
}

/**
 * The list is replaced, not mutated, so state readers see a new value. The info note is cleared so
 * an earlier "saved" message does not stay over new edits.
 */
internal fun LabPricesEditorChange(
    rows: MutableState<List<PriceRow>>, dirty: MutableState<Boolean>, infoMsg: MutableState<String?>, list: List<PriceRow>,
) {
    rows.value = list
    dirty.value = true
    infoMsg.value = null
}

/**
 * Only the row whose id matches is passed through f. If no id matches, the list keeps the same
 * rows, yet it is still marked dirty.
 */
internal fun LabPricesEditorSet(
    rows: MutableState<List<PriceRow>>, dirty: MutableState<Boolean>, infoMsg: MutableState<String?>,
    id: Long, f: (PriceRow) -> PriceRow,
) = LabPricesEditorChange(rows, dirty, infoMsg, rows.value.map { if (it.id == id) f(it) else it })

/** The search card that adds tests from the catalogue, or one the lab writes itself. */
@Composable
fun AddTestCard(tests: List<TestDef>, alreadyHas: (String?, String) -> Boolean, onAdd: (String?, String) -> Unit) {
    val cs = MaterialTheme.colorScheme
    val q = remember { mutableStateOf("") }
    // The query is trimmed before matching, so " a" counts as one character.
    val t = q.value.trim()
    // Tests already on the list and tests taken out of the catalogue are not offered.
    val found = if (t.length < 2) emptyList() else
        tests.filter { !it.hidden && LabSetupText.matches(it, t) && !alreadyHas(it.code, it.name) }.take(8)
    Card(Modifier.fillMaxWidth().testTag("lab_prices_add"), colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        // The content may report a null name, which is turned into an empty string before it
        // reaches alreadyHas and onAdd.
        AddTestCardContent(found, t, tests, { c, n -> alreadyHas(c, n.orEmpty()) }, { c, n -> onAdd(c, n.orEmpty()) }, q, cs)
    }
}

/** One test's row: price, report time and whether it is done now. */
@Composable
fun PriceRowCard(
    row: PriceRow, tests: List<TestDef>, showValidation: Boolean, isFocused: Boolean, tatOpen: Boolean,
    onFocus: () -> Unit, onToggleTat: () -> Unit, onChange: ((PriceRow) -> PriceRow) -> Unit, onRemove: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // Each card keeps its own focus requester for as long as it is composed.
    val priceFocus = remember { FocusRequester() }
    // A newly added row takes the focus once, then the request is cleared.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            priceFocus.requestFocus()
            // Clearing the focus id makes isFocused false, so the effect reruns without requesting
            // focus, and a later recomposition does not pull the focus back.
            onFocus()
        }
    }
    // The row's code is looked up among the loaded tests; a row whose code matches none, including
    // a null code when no test has one, gets an empty string.
    val bn = tests.firstOrNull { it.code == row.code }?.bn.orEmpty()
    // An unparsable price counts as -1, so once validation is shown, an empty or bad price is
    // marked, as is any negative value.
    val badPrice = showValidation && (LabSetupText.priceOf(row.price) ?: -1) < 0
    Card(Modifier.fillMaxWidth().testTag("lab_price_row"), colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        PriceRowCardContent(this, row, cs, bn, badPrice, priceFocus, tatOpen, onChange, onToggleTat, onRemove)
    }
}

/** Ready-made report times; a chip replaces the typed text. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TatSuggestionChips(current: String, onPick: (String) -> Unit) {
    // A chip is selected only when the typed text equals it exactly, so a trailing space leaves
    // every chip unselected.
    for (chip in LabSetupText.tatPresets()) {
        FilterChip(selected = current == chip, onClick = { onPick(chip) }, label = { Text(chip) })
    }
}

/** Discount on all tests and the home collection fee. */
@Composable
fun PriceSettingsCard(
    discountPct: String, onDiscountChange: (String) -> Unit, collectionFee: String, onFeeChange: (String) -> Unit,
    homeCollectionEnabled: Boolean, onTurnOnHome: () -> Unit, owner: Boolean,
) {
    val cs = MaterialTheme.colorScheme
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("Discount and home fee", "ছাড় ও বাসার চার্জ"), style = MaterialTheme.typography.titleSmall)
            // Non-owners see the discount but cannot change it, which matches the save that uses
            // owner.
            OutlinedTextField(
                discountPct, onDiscountChange, Modifier.fillMaxWidth().testTag("lab_prices_disc"),
                enabled = owner, singleLine = true, label = { Text(tr("Discount on all tests (%)", "সব পরীক্ষায় ছাড় (%)")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // The fee field exists only when home collection is on. Otherwise an owner gets the
            // action to turn it on, and staff see neither.
            if (homeCollectionEnabled) {
                OutlinedTextField(
                    collectionFee, onFeeChange, Modifier.fillMaxWidth().testTag("lab_prices_fee"),
                    enabled = owner, singleLine = true, label = { Text(tr("Home collection fee (৳)", "বাসা থেকে নমুনার চার্জ (৳)")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            } else if (owner) {
                SmallAction(tr("Collect samples from home", "বাসা থেকে নমুনা নিন"), R.drawable.ic_home_health, onTurnOnHome)
            }
            // The owner-only note appears for staff whether or not home collection is on.
            if (!owner) SmallNote(LabSetupText.ownerOnly())
        }
    }
}

/** Room at the end of the list so the last card clears the save bar. */
@Composable
fun LazyItemScope.PriceListEndMarker() {
    // The 72 dp space is how far the last card is lifted above the save bar.
    Spacer(Modifier.height(72.dp))
}
