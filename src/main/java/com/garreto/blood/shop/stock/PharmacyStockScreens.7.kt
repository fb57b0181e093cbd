/*
 * Edits or creates one pharmacy stock item in Compose, then saves or deletes it through StockOps.
 * StockItemFormScreen works out the starting StockItemFormState. It uses a default for a new item
 * or looks up the stored item by id, and shows a loading header until that is ready.
 * StockItemFormContent copies that state into one remembered state per field and turns the fields
 * into a payload through ShopStock on save. It reports the result through onDone. Deleting starts
 * with a confirmation dialog; if the server answers "has_stock", a second dialog repeats the
 * delete with force set.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Picks the form's starting state before any field is drawn. A null editId means a new item;
 * otherwise the item is looked up in the loaded stock. If it cannot be found, a toast is shown and
 * onBack is called. onDone receives the saved item, or null after a delete.
 */
@Composable
fun StockItemFormScreen(
    session: Session,
    editId: String?,
    onDone: (StockItem?) -> Unit,
    onBack: () -> Unit,
) {
    // Stays null until the effect below sets it; while null, the screen shows only the loading
    // header.
    var state by remember { mutableStateOf<StockItemFormState?>(null) }
    // Read here in composition because stringResource is composable and cannot be called inside
    // the effect's coroutine.
    val loadError = stringResource(R.string.stock_item_load_error)
    // Keyed on editId, so a different id reruns the lookup, while the same id keeps the current
    // state across recompositions.
    LaunchedEffect(editId) {
        withVt("StockItemFormScreen.init") {
            state = if (editId == null) StockItemFormState.default()
            else {
                // The ?. calls turn both an absent stock list and an unknown id into a null item,
                // which takes the toast-and-back branch.
                val item = StockOps.load(session.toolsApi(), session.pharmacyId)?.findStockItem(editId)
                if (item != null) StockItemFormState.fromItem(item)
                else { showToast(loadError); onBack(); null }
            }
        }
    }
    // Copied into a local val so the null check can smart-cast; a delegated var cannot be
    // smart-cast.
    val formState = state
    if (formState == null) {
        Column(Modifier.fillMaxSize().padding(16.dp)) { PsHeader(stringResource(R.string.loading), onBack) }
        return
    }
    StockItemFormContent(session, formState, onDone, onBack)
}

/**
 * Holds the editable form. Each field is its own remembered state seeded once from formState;
 * remember has no key here, so a later formState argument does not reset the fields. Save and
 * delete run in coroutines from rememberCoroutineScope, which are cancelled when this leaves
 * composition.
 */
@Composable
fun StockItemFormContent(
    session: Session,
    formState: StockItemFormState,
    onDone: (StockItem?) -> Unit,
    onBack: () -> Unit,
) {
    // Null for a new entry and replaced by the server's copy after a save. It decides the header
    // title, whether delete is offered and which id save sends.
    var item by remember { mutableStateOf(formState.item) }
    var rev by remember { mutableStateOf(formState.rev) }
    var generic by remember { mutableStateOf(formState.generic) }
    var form by remember { mutableStateOf(formState.form) }
    var name by remember { mutableStateOf(formState.name) }
    var unit by remember { mutableStateOf(formState.unit) }
    var perStrip by remember { mutableStateOf(formState.perStrip) }
    var perBox by remember { mutableStateOf(formState.perBox) }
    var pkgSize by remember { mutableStateOf(formState.pkgSize) }
    var pkgNote by remember { mutableStateOf(formState.pkgNote) }
    var cost by remember { mutableStateOf(formState.cost) }
    var price by remember { mutableStateOf(formState.price) }
    var discType by remember { mutableStateOf(formState.discType) }
    var discValue by remember { mutableStateOf(formState.discValue) }
    var lowAt by remember { mutableStateOf(formState.lowAt) }
    var location by remember { mutableStateOf(formState.location) }
    var brand by remember { mutableStateOf(formState.brand) }
    var code by remember { mutableStateOf(formState.code) }

    // busy disables save and cancel while a request runs; error holds the message shown above the
    // buttons.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // showDialog opens the plain delete confirmation; stockQty, when non-null, opens the has-stock
    // dialog with that quantity.
    var showDialog by remember { mutableStateOf(false) }
    var stockQty by remember { mutableStateOf<Double?>(null) }

    val c = C.current
    val scope = rememberCoroutineScope()

    // One color set shared by every outlined text field in the form.
    val inputFieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = c.t1,
        unfocusedTextColor = c.t1,
        cursorColor = c.orange,
        focusedBorderColor = c.orange,
        unfocusedBorderColor = c.bd2,
        focusedContainerColor = c.bg1,
        unfocusedContainerColor = c.bg1,
    )

    // Fills the form fields from a stored item; a unit outside ShopStock.UNITS is dropped.
    fun load(loaded: StockItem) {
        item = loaded
        rev = loaded.rev
        generic = loaded.generic
        form = loaded.form
        name = loaded.name
        unit = loaded.unit.takeIf { it.isEmpty() || it in ShopStock.UNITS } ?: ""
        perStrip = num(ShopStock.numStr(loaded.perStrip?.toDouble()))
        perBox = num(ShopStock.numStr(loaded.perBox?.toDouble()))
        cost = num(ShopStock.numStr(loaded.cost))
        price = num(ShopStock.numStr(loaded.price))
        // With no stored discount the type falls back to "pct", so the percent chip starts
        // selected.
        discType = loaded.disc?.type ?: "pct"
        discValue = num(ShopStock.numStr(loaded.disc?.v))
        lowAt = num(ShopStock.numStr(loaded.lowAt))
        code = loaded.code ?: ""
    }

    // A "has_stock" error keeps the item and asks again with the remaining quantity.
    fun runRemove(target: StockItem, force: Boolean) {
        scope.launch {
            // Set first so the save and cancel controls are disabled while the delete request is
            // in flight.
            busy = true
            error = null
            // The delete is wrapped into a Result so success and failure are handled after the
            // try, and busy is reset once at the end.
            val result = try {
                StockOps.delete(session.toolsApi(), session.pharmacyId, target.id, force)
                Result.success(Unit)
            } catch (e: Throwable) {
                // Ordinary cancellation is rethrown so the coroutine stops.
                // TimeoutCancellationException is a subclass of CancellationException, but it is
                // kept as a failure, so a timed-out delete shows an error message.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // Passing null to onDone tells the caller that the item no longer exists.
            result.onSuccess { onDone(null) }
            result.exceptionOrNull()?.let { e ->
                if (e is ServerError && e.code == "has_stock") {
                    // The quantity comes from the error data when it is present and not NaN,
                    // otherwise from the item's own qty, otherwise 0.0. For example, with no qty
                    // in the data and target.qty of 12.0, the dialog is formatted with 12.0.
                    // Setting this non-null opens the has-stock dialog.
                    stockQty = e.data?.optDouble("qty")?.takeIf { !it.isNaN() } ?: target.qty ?: 0.0
                } else {
                    error = e.userText()
                }
            }
            busy = false
        }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        // The title is chosen by whether item is null, so an existing item gets the plain
        // stock-item title.
        PsHeader(if (item == null) stringResource(R.string.stock_item_new) else stringResource(R.string.stock_item), onBack)
        Column(Modifier.fillMaxSize().verticalScroll(rememberBsScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PsHintToggle()

            FieldLabel(stringResource(R.string.wrs_name))
            // Input is cut to 100 characters as it is typed, so a longer paste is truncated rather
            // than rejected; generic follows the same rule.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(100) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("", color = c.t4) },
                colors = inputFieldColors,
            )

            FieldLabel(stringResource(R.string.stock_generic))
            OutlinedTextField(
                value = generic,
                onValueChange = { generic = it.take(100) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("", color = c.t4) },
                colors = inputFieldColors,
            )

            FieldLabel(stringResource(R.string.stock_row_dosage_form))
            OutlinedTextField(
                value = form,
                onValueChange = { form = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.stock_dosage_form_ph), color = c.t4, fontSize = 12.sp) },
                colors = inputFieldColors,
            )

            // Brand input is capped at 40 characters. If the brand data fails to load, a toast is
            // shown and the form is left through onDone with the current item, which is null for
            // an unsaved one.
            BrandSection(
                session = session,
                itemId = item?.id,
                brand = brand,
                onChange = { brand = it.take(40) },
                onLoadError = { msg ->
                    showToast(msg)
                    onDone(item)
                },
            )

            FieldLabel(stringResource(R.string.stock_unit))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = unit,
                    onValueChange = { unit = it },
                    modifier = Modifier.width(120.dp),
                    singleLine = true,
                    placeholder = { Text("", color = c.t4) },
                    colors = inputFieldColors,
                )
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.stock_unit_hint), fontSize = 10.sp, color = c.t4)
            }

            FieldLabel(stringResource(R.string.stock_per_strip))
            OutlinedTextField(
                value = perStrip,
                onValueChange = { perStrip = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.stock_per_strip_ph), color = c.t4) },
                colors = inputFieldColors,
            )

            FieldLabel(stringResource(R.string.stock_per_box))
            OutlinedTextField(
                value = perBox,
                onValueChange = { perBox = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.stock_per_box_ph), color = c.t4) },
                colors = inputFieldColors,
            )

            FieldLabel(stringResource(R.string.stock_pkg_size))
            OutlinedTextField(
                value = pkgSize,
                onValueChange = { pkgSize = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.stock_pkg_size_ph), color = c.t4) },
                colors = inputFieldColors,
            )

            FieldLabel(stringResource(R.string.stock_pkg_note))
            OutlinedTextField(
                value = pkgNote,
                onValueChange = { pkgNote = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = inputFieldColors,
            )

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                NumField(stringResource(R.string.stock_cost), cost, { cost = it }, suffix = "€", modifier = Modifier.weight(1f))
                NumField(stringResource(R.string.stock_price), price, { price = it }, suffix = "€", modifier = Modifier.weight(1f))
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                FieldLabel(stringResource(R.string.stock_disc))
                Spacer(Modifier.weight(1f))
                Row {
                    // The two discount kinds are stored as "pct" and "abs". Tapping a chip only
                    // changes discType and leaves the typed value as it is. The first flag marks
                    // the leftmost chip.
                    listOf("pct" to stringResource(R.string.stock_disc_pct), "abs" to stringResource(R.string.stock_disc_abs)).forEachIndexed { i, (v, lab) ->
                        val sel = discType == v
                        Chip(lab, sel, { discType = v }, first = i == 0)
                    }
                }
            }
            // This is the only field whose input passes through ShopStock.numInput. The suffix
            // follows the selected type: "%" for "pct" and "€" otherwise.
            NumField(
                stringResource(R.string.stock_disc_value),
                discValue,
                { discValue = ShopStock.numInput(it) },
                suffix = if (discType == "pct") "%" else "€",
                info = stringResource(R.string.stock_disc_info) + ShopStock.DISC_NOTE,
            )

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                NumField(stringResource(R.string.stock_low_at), lowAt, { lowAt = it }, info = stringResource(R.string.stock_low_at_info), modifier = Modifier.weight(1f))
                Column(Modifier.weight(1f)) {
                    FieldLabel(stringResource(R.string.stock_location))
                    OutlinedTextField(
                        value = location,
                        onValueChange = { location = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = { Text(stringResource(R.string.stock_location_ph), color = c.t4) },
                        colors = inputFieldColors,
                    )
                }
            }

            FieldLabel("PZN / GTIN")
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = inputFieldColors,
            )

            if (error != null) {
                Text(error!!, color = c.red, fontSize = 12.sp)
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = onSave@{
                        // The busy check also catches taps that arrive before the disabled state
                        // is drawn. busy is set before launching, so a second tap in the same
                        // frame returns here.
                        if (busy) return@onSave
                        error = null; busy = true
                        scope.launch {
                            try {
                                    val raw = ShopStock.formToPayload(
                                        name = name, generic = generic, form = form, unit = unit,
                                        perStrip = perStrip, perBox = perBox, pkgSize = pkgSize, pkgNote = pkgNote,
                                        cost = cost, price = price, discType = discType, discValue = discValue,
                                        lowAt = lowAt, location = location, brand = brand, code = code,
                                    )
                                    // The payload is built from the raw field text and checked
                                    // before any network call. An Err only shows its message and
                                    // returns, and the finally block still clears busy.
                                    when (val chk = ShopStock.validatePayload(raw)) {
                                        is ShopStock.PayloadCheck.Err -> { error = chk.msg; return@launch }
                                        is ShopStock.PayloadCheck.Ok -> {
                                            // Sends null as the id for a new item and the stored
                                            // id for an existing one. The returned item replaces
                                            // the local one, so rev and any later delete use the
                                            // server's copy.
                                            val newItem = StockOps.save(session.toolsApi(), session.pharmacyId, item?.id, chk.payload)
                                            item = newItem
                                            rev = item?.rev
                                            onDone(item)
                                        }
                                    }
                            } catch (e: Throwable) {
                                // Same cancellation rule as in runRemove: a timeout becomes a
                                // visible error, and other cancellations propagate.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                error = e.userText()
                            } finally {
                                // Runs after success, a validation error and a failure alike, so
                                // the buttons are enabled again in every case that reaches it.
                                busy = false
                            }
                        }
                    },
                    enabled = !busy,
                    colors = ButtonDefaults.buttonColors(containerColor = c.orange, contentColor = Color.White),
                    shape = BsPillShape,
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
                ) { Icon(Icons.Default.Save, contentDescription = null); Spacer(Modifier.width(6.dp)); Text(stringResource(R.string.save), fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.width(8.dp))
                TextButton(onClick = {
                    if (busy) return@TextButton
                    busy = false; error = null
                    onBack()
                }, enabled = !busy) { Text(stringResource(R.string.cancel), color = Color.White.copy(alpha = 0.85f)) }
                Spacer(Modifier.weight(1f))
                // Delete is offered only for a stored item and only when the session's caps allow
                // writing.
                if (item != null && session.caps.write) {
                    Text(
                        stringResource(R.string.delete),
                        color = c.red,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { showDialog = true },
                    )
                }
            }
        }
    }

    // First step of deleting. Confirming calls runRemove without force, so a server that still
    // counts stock can answer "has_stock" and lead to the second dialog.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showDialog = false
                        item?.let { runRemove(it, false) }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = c.red, contentColor = Color.White),
                    shape = BsPillShape,
                ) { Text(stringResource(R.string.delete), fontSize = 11.sp, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text(stringResource(R.string.cancel), color = Color.White)
                }
            },
            title = {
                Text(
                    item?.name.orEmpty(),
                    color = c.t1,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            },
            containerColor = c.bg1,
        )
    }

    // Second step, shown while stockQty is set; both buttons and dismissing clear it first, and
    // confirming repeats the delete with force set. The displayed quantity is clamped at zero, so
    // a stored -3.0 is formatted as 0.0.
    stockQty?.let { qty ->
        val left = max(0.0, qty)
        AlertDialog(
            onDismissRequest = { stockQty = null },
            confirmButton = {
                Button(
                    onClick = {
                        stockQty = null
                        item?.let { runRemove(it, true) }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = c.red, contentColor = Color.White),
                    shape = BsPillShape,
                ) { Text(String.format(stringResource(R.string.stock_has_stock_btn), left), fontSize = 11.sp, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { stockQty = null }) {
                    Text(stringResource(R.string.cancel), color = Color.White)
                }
            },
            title = {
                Text(
                    String.format(stringResource(R.string.stock_no_stock_hint), left),
                    color = c.red,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            },
            text = {
                Text(
                    stringResource(R.string.stock_has_stock_msg),
                    color = c.t2,
                    fontSize = 13.sp,
                )
            },
            containerColor = c.bg1,
        )
    }
}

/**
 * A collapsible help block. Its open flag is remembered only for this composition, so it starts
 * closed each time the form opens.
 */
@Composable
internal fun PsHintToggle() {
    val c = C.current
    var open by remember { mutableStateOf(false) }
    Column {
        TextButton(
            onClick = { open = !open },
            contentPadding = PaddingValues(0.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = c.cream),
        ) {
            // The arrow glyph points down when open and right when closed, in front of the
            // localized title.
            Text((if (open) "▾ " else "▸ ") + stringResource(R.string.stock_hint_title), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        if (open) {
            // The card text joins the localized intro with the fixed ShopStock.SERO_NOTE text.
            Card(colors = CardDefaults.cardColors(containerColor = c.bg1), shape = BsCardShape) {
                Text(
                    stringResource(R.string.stock_hint_intro) + ShopStock.SERO_NOTE,
                    color = c.t2,
                    fontSize = 8.5.sp,
                    lineHeight = 13.sp,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                )
            }
        }
    }
}
