/*
 * Shows one lab-stock page chosen by the key's sub route, then supplies the small composables
 * those pages share: selectable rows, status tags, chip pickers, input fields, buttons, a confirm
 * dialog and layout helpers. The pane builds navigation callbacks that rebuild "stock/..." routes
 * and pass them to go. The supplier name and the ?new= item id do not travel inside the route's
 * parameters. They are written into the shared LabStockNav object before go is called, so the buy
 * page can read them when it opens. The shared parts hold no state of their own, except StockAsk,
 * which keeps its busy flag and error text for as long as the dialog is shown.
 */
package com.garreto.blood.labstock

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.work.WorkKey
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.R
import com.garreto.blood.core.ui.SearchPickDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.shop.stock.MonthYearField
import com.garreto.blood.work.WorkListDetail

// ---------- pane route ----------

/**
 * Hosts the lab-stock page chosen by the key's sub route, one page at a time.
 *
 * ---- LAB-STOCK PANE ROUTES ----
 *   stock/items (default)  -> goods list
 *   stock/buy              -> purchases
 *   stock/buy?new=<itemId> -> purchases, with the item id handed over through [LabStockNav]
 *   stock/low              -> short-stock list
 *   stock/use              -> use page
 *   stock/suppliers        -> supplier list
 * An `?id=` suffix selects a row on the current page.
 */
@Composable
fun LabStockPane(k: WorkKey, go: (String) -> Unit, can: LabStockCan, nav: LabStockNav, refresh: Int) {
    // A missing sub route means the goods list, and the else branch below also sends any unknown
    // sub to that list.
    val sub = k.sub ?: "items"
    // Re-opens the current page, with the given id selected when there is one.
    val select = remember(go, sub) {
        { id: String? -> go("stock/" + sub + (id?.let { "?id=$it" } ?: "")) }
    }
    // Navigates to a route, first handing a ?new= token to the buy page through [nav].
    val goWithNew = remember(nav, go) {
        { t: String ->
            t.substringAfter("?new=", "").takeIf { it.isNotEmpty() }?.let { nav.newFor = it }
            // The token is stored before navigating so the buy page can find it. For example,
            // "stock/buy?new=42" sets newFor to "42" and still passes the whole route to go. A
            // route with no ?new= gives an empty string, which is dropped, so newFor keeps
            // whatever value it already had rather than being cleared.
            go(t)
        }
    }
    // Each branch passes the same select callback, so selecting a row keeps the user on the
    // current sub page and only changes the ?id= suffix.
    when (sub) {
        "suppliers" -> LabStockSuppliersPage(
            k.id,
            select,
            can,
            refresh,
            // Carries the supplier name into the buy page.
            remember(go, nav) {
                { s: LabSupplier ->
                    nav.supplier = s.name
                    // The route has no id, so the buy page opens with nothing selected and finds
                    // the supplier only through nav.
                    go("stock/buy")
                }
            },
        )
        "buy" -> LabStockBuyPage(k.id, select, can, nav, refresh)
        "low" -> LabStockShortPage(
            k.id,
            select,
            can,
            refresh,
            // Buying more is only offered with the purchase permission.
            if (can.purchase) {
                // Keyed on goWithNew so the short page gets the same callback instance across
                // recompositions; each call goes through goWithNew, so the item id lands in
                // nav.newFor.
                remember(goWithNew) {
                    { g: StockGood -> goWithNew("stock/buy?new=${g.id}") }
                }
            } else {
                // Passing null instead of a callback lets the short page leave out its buy action.
                null
            },
        )
        "use" -> LabStockUsePage(k.id, select, can, refresh)
        else -> LabStockItemsPage(k.id, select, can, refresh)
    }
}

// ---------- shared parts ----------

fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/** A selectable row: a rounded [Surface] with a title, a meta line and an optional trailing
 * slot. The selected row uses the secondary container and a primary border. */
@Composable
internal fun StockRow(
    title: String,
    line: String,
    selected: Boolean,
    onClick: () -> Unit,
    tag: String,
    color: Color? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(12.dp)
    // Selection changes only the container colour and the border; an unselected row has no border
    // at all because stroke is null.
    val container = if (selected) cs.secondaryContainer else cs.surfaceContainerLow
    val stroke = if (selected) BorderStroke(1.5.dp, cs.primary) else null
    // The whole surface is the click target, at least 56dp tall, and it carries the caller's test
    // tag.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .testTag(tag),
        shape = shape,
        color = container,
        border = stroke,
    ) {
        Column(Modifier.padding(12.dp)) {
            // The title keeps onSurface unless a colour is given, for example to mark a row.
            Text(
                title,
                fontWeight = FontWeight.Bold,
                color = color ?: cs.onSurface,
            )
            Text(
                line,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Trailing content, such as tags, sits below the meta line inside the same padded
            // column, not at the row's end.
            trailing?.invoke()
        }
    }
}

@Composable
internal fun GoodRow(g: StockGood, selected: Boolean, onClick: () -> Unit) {
    // The meta line joins the quantity with its unit and the kind with a middle dot, and the
    // item's status tags go in the trailing slot.
    StockRow(
        g.name,
        "${LabStockText.qty(g.have, g.unit)} \u00b7 ${LabStockText.kind(g.kind)}",
        selected,
        onClick,
        "stock_good_row",
        trailing = { GoodTags(g) },
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun GoodTags(g: StockGood) {
    // Returning early when no flag is set avoids emitting an empty FlowRow.
    if (!(g.out || g.low || g.soon || g.expired > 0)) return
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Out and low exclude each other: an item that is both out and low shows only the out tag.
        // The soon and expired tags are independent of them, and expired counts as set whenever
        // its count is above zero.
        if (g.out) {
            OutTag()
        } else if (g.low) {
            LowTag()
        }
        if (g.soon) SoonTag(LabStockText.expiring())
        if (g.expired > 0) ExpiredTag()
    }
}

/** A wrapping single-choice chip row; [label] gives each option's text. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChoiceChips(
    options: List<String>,
    selected: String?,
    label: (String) -> String,
    tag: String,
    onPick: (String) -> Unit,
) {
    // A chip is highlighted when its option equals selected, so a null selection highlights none.
    // Every chip carries the same test tag.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { o ->
            FilterChip(
                selected = o == selected,
                onClick = { onPick(o) },
                label = { Text(label(o)) },
                modifier = Modifier.testTag(tag),
            )
        }
    }
}

/**
 * A read-only box that looks like a labelled field and opens a picker through onClick instead of
 * taking typed input.
 */
@Composable
internal fun PickBox(
    label: String,
    value: String?,
    onClick: () -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(8.dp)
    val stroke = BorderStroke(1.dp, cs.outline)
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .testTag(tag),
        shape = shape,
        color = cs.surface,
        border = stroke,
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
            Text(
                label,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
            // A null value shows a dash; long values are cut to two lines with an ellipsis.
            Text(
                value ?: "—",
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@Composable
internal fun CancelButton(busy: Boolean, onClick: () -> Unit) {
    // Disabled while busy so the user cannot cancel an operation that is still running.
    TextButton(onClick = onClick, enabled = !busy) {
        Text("Cancel")
    }
}

@Composable
internal fun SaveButton(text: String, busy: Boolean, enabled: Boolean, tag: String, onClick: () -> Unit) {
    // The caller's enabled flag and busy both gate the button, and ButtonContent gets busy to show
    // progress in place of the text.
    TextButton(
        onClick = onClick,
        modifier = Modifier.testTag(tag),
        enabled = enabled && !busy,
    ) { ButtonContent(busy, text) }
}

/**
 * The tags share Tag and differ in colour role: low uses secondary, out and expired use error, and
 * soon uses primary.
 */
@Composable
internal fun LowTag() = Tag(
    LabStockText.low(),
    MaterialTheme.colorScheme.secondaryContainer,
    MaterialTheme.colorScheme.onSecondaryContainer,
)

@Composable
internal fun OutTag() = Tag(
    LabStockText.outOfStock(),
    MaterialTheme.colorScheme.errorContainer,
    MaterialTheme.colorScheme.onErrorContainer,
)

@Composable
internal fun SoonTag(text: String) = Tag(
    text,
    MaterialTheme.colorScheme.primaryContainer,
    MaterialTheme.colorScheme.onPrimaryContainer,
)

@Composable
internal fun ExpiredTag() = Tag(
    LabStockText.expired(),
    MaterialTheme.colorScheme.errorContainer,
    MaterialTheme.colorScheme.onErrorContainer,
)

/** A bold body line. */
@Composable
internal fun KeyLine(text: String, tag: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Text(
        text,
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.testTag(tag),
    )
}

/** A full-width label/value row: the label takes the spare width and the value is bold.
 * With [bold] set, both are drawn in the error colour. */
@Composable
internal fun MoneyRow(label: String, value: String, tag: String, bold: Boolean = false) {
    // The value text is always bold. The bold flag only switches both texts to the error colour,
    // for example to flag an amount owed.
    val cs = MaterialTheme.colorScheme
    // The label takes weight 1f, which pushes the value to the right edge of the full-width row.
    Row(Modifier.fillMaxWidth().testTag(tag), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            Modifier.weight(1f),
            color = if (bold) cs.error else cs.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(value, color = if (bold) cs.error else cs.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
    }
}

// A single-line decimal field whose input is filtered by ShopStock.numInput with [digits], and
// [helper], when given, as supporting text.
@Composable internal fun NumField(value: String, onChange: (String) -> Unit, label: String, tag: String, modifier: Modifier = Modifier, digits: Int = 2, helper: String? = null) {
    // Every keystroke is passed through ShopStock.numInput before reaching onChange, so the caller
    // only ever receives filtered text. The field shows whatever value the caller keeps.
    OutlinedTextField(value = value, onValueChange = { onChange(ShopStock.numInput(it, digits)) }, label = { Text(label) }, supportingText = helper?.let { { Text(it) } }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true, modifier = modifier.fillMaxWidth().testTag(tag))
}
// A free-text field capped at 200 characters, defaulting to the optional-note label and the
// stock_note tag.
@Composable internal fun NoteField(value: String, onChange: (String) -> Unit, label: String = LabStockText.noteOptional(), tag: String = "stock_note") {
    // Longer input, including pasted text, is silently cut to its first 200 characters.
    OutlinedTextField(value = value, onValueChange = { onChange(it.take(200)) }, label = { Text(label) }, modifier = Modifier.fillMaxWidth().testTag(tag))
}

@Composable
internal fun FieldLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun DetailTitle(text: String) {
    // Only shown when list and detail sit side by side.
    if (isTwoPane()) {
        Text(
            text,
            Modifier.testTag("stock_detail_title"),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

@Composable
internal fun PartTitle(text: String) {
    Text(
        text,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
internal fun SmallLine(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Text(
        text,
        color = color,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
internal fun RedAction(text: String, icon: Int?, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val cs = MaterialTheme.colorScheme
    val shape = CircleShape
    // Declares the button role in semantics so accessibility services announce the pill-shaped
    // surface as a button.
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = 32.dp).semantics { role = Role.Button },
        enabled = enabled,
        shape = shape,
        color = cs.errorContainer,
        contentColor = cs.onErrorContainer,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is a resource id handed to AppIcon and treated as decorative. Without an
            // icon, the spacer is skipped too, so the text is not indented.
            icon?.let {
                AppIcon(it, contentDescription = null, Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
            }
            // Kept to one ellipsized line so the pill keeps its height.
            Text(
                text,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** A yes/no confirm dialog. [onConfirm] runs in a coroutine; what it throws becomes the error
 * message. Dismissing is blocked while it runs. */
@Composable
internal fun StockAsk(
    title: String,
    text: String,
    confirm: String,
    onDismiss: () -> Unit,
    enabled: Boolean = true,
    tag: String = "stock_ask_yes",
    onConfirm: suspend () -> Unit,
) {
    // This scope belongs to the dialog's composition. busy and err live only as long as this
    // dialog is shown.
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    FormDialog(
        title = title,
        onDismiss = { if (!busy) onDismiss() },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text)
                ErrorText(err)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        // The order matters. Setting busy first disables confirm, the cancel
                        // button and the outside-dismiss guard. Clearing err hides an earlier
                        // message while the new attempt runs. The result of onConfirm then becomes
                        // the error, and busy is reset last so the buttons come back.
                        busy = true
                        err = null
                        // Success only clears the error; nothing in this dialog calls onDismiss
                        // afterwards, so closing is left to the caller.
                        err = try { onConfirm(); null } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            e.userText()
                        }
                        busy = false
                    }
                },
                modifier = Modifier.testTag(tag),
                enabled = enabled && !busy,
            ) { ButtonContent(busy, confirm) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                // Uses the same busy guard as the onDismiss wrapper above, so neither path closes
                // the dialog while onConfirm is running.
                Text("Cancel")
            }
        },
    )
}

/** A column with 8dp spacing between form fields. */
@Composable
internal fun FormColumn(content: @Composable ColumnScope.() -> Unit) {
    // Fields placed inside get a fixed 8dp gap between them, matching the confirm dialog's content
    // column.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/** A single-line text field with its label, full width. */
@Composable
internal fun StockField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, singleLine: Boolean = true) {
    OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = singleLine, modifier = modifier.fillMaxWidth())
}

/** A small gap between two form rows. */
@Composable
internal fun RowGap() = Spacer(Modifier.height(4.dp))

/** A string resource of the stock screens. */
@Composable
internal fun stockText(id: Int): String = stringResource(id)

/** The error of a use or write-off; "not enough in stock" names the unit the good is counted in. */
internal fun Throwable.shortText(unit: String): String {
    val text = userText()
    val word = LabStockText.unitName(unit)
    return if (unit.isNotBlank() && !text.contains(word)) "$text ($word)" else text
}

// ---------- the goods page and the dialogs around one good ----------

/** The goods list, searchable by name, with the selected good's detail. */
@Composable
fun LabStockItemsPage(selected: String?, onSelect: (String?) -> Unit, can: LabStockCan, reload: Int) {
    val context = LocalContext.current
    val query = rememberSaveable { mutableStateOf("") }
    val adding = remember { mutableStateOf(false) }
    val items = remember { mutableStateOf<List<StockGood>?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    var again by remember { mutableIntStateOf(0) }
    LaunchedEffect(reload, again) {
        try { items.value = LabStockNet.items(); err.value = null } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
    }
    val q = query.value.trim()
    WorkListDetail(
        items.value?.filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }, { it.id }, selected, onSelect,
        { it.name }, if (q.isEmpty()) LabStockText.noGoods() else LabStockText.noMatch(),
        error = err.value, onRetry = { again++ },
        toolbar = { LabStockItemsPage5(query, can, adding, items, err)(this) },
        emptyNote = LabStockText.noGoodsNote().takeIf { q.isEmpty() },
        row = { g, sel, click -> GoodRow(g, sel, click) },
    ) { g -> LabStockItemsPage6(can, { onSelect(it?.id) }, items)(this, g) }
    if (adding.value) ItemFormDialog(null, { adding.value = false }) { saved ->
        adding.value = false
        toast(context, LabStockText.saved())
        items.value = items.value.orEmpty() + saved
        onSelect(saved.id)
    }
}

/** One good: stock, lots and moves, with the actions [can] allows; each save hands the good on. */
@Composable
fun GoodDetail(
    g: StockGood,
    can: LabStockCan,
    onSelect: ((String?) -> Unit)? = null,
    onBuy: ((StockGood) -> Unit)? = null,
    onReplaced: (StockGood) -> Unit = {},
    onRemoved: () -> Unit = {},
    onChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val moves = remember(g.id) { mutableStateOf<List<StockMove>?>(null) }
    val movesErr = remember(g.id) { mutableStateOf<String?>(null) }
    val movesTry = remember { mutableIntStateOf(0) }
    val next = remember(g.id) { mutableStateOf<Number?>(null) }
    val loadingMore = remember { mutableStateOf(false) }
    var using by remember(g.id) { mutableStateOf(false) }
    var writingOff by remember(g.id) { mutableStateOf(false) }
    var offLot by remember(g.id) { mutableStateOf<StockLot?>(null) }
    var counting by remember(g.id) { mutableStateOf<StockLot?>(null) }
    var adding by remember(g.id) { mutableStateOf(false) }
    var editing by remember(g.id) { mutableStateOf(false) }
    var removing by remember(g.id) { mutableStateOf(false) }
    // Reloads the moves when the good changes (a save hands back a new copy) or on a retry.
    LaunchedEffect(g, movesTry.intValue) {
        try {
            val page = LabStockNet.moves(0, g.id)
            moves.value = page.items; next.value = page.next; movesErr.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            movesErr.value = e.userText()
        }
    }
    val saved: (StockGood) -> Unit = { n -> toast(context, LabStockText.saved()); onReplaced(n); onChanged() }
    Column(Modifier.fillMaxWidth().testTag("stock_good_detail"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        DetailTitle(g.name)
        KeyLine(LabStockText.inStock(LabStockText.qty(g.have, g.unit)), "stock_have")
        SmallLine(LabStockText.kind(g.kind))
        g.lowAt?.let { SmallLine(LabStockText.lowMark(LabStockText.qty(it, g.unit))) }
        if (g.expired > 0) SmallLine(LabStockText.inExpired(LabStockText.qty(g.expired, g.unit)), MaterialTheme.colorScheme.error)
        g.value?.let { SmallLine(LabStockText.stockValue(LabStockText.money(it))) }
        if (g.note.isNotBlank()) SmallLine(g.note)
        GoodTags(g)
        PartTitle(LabStockText.lotsTitle())
        if (g.lots.isEmpty()) SmallLine(LabStockText.noLots())
        GoodDetailContent(
            g, g.lots, can,
            onKeepLot = { counting = it },
            onWriteOffLot = { offLot = it; writingOff = true },
            onUse = { using = true },
            onWriteOff = { offLot = it; writingOff = true },
            onAddCount = { adding = true },
            onEdit = { editing = true },
            onRemove = { removing = true },
            onBuy = onBuy?.let { buy -> { buy(g) } },
        )
        GoodDetailMoves(moves, movesErr, movesTry, g, next, scope, loadingMore)
    }
    if (using) UseDialog(g, listOf(g), { using = false }) { using = false; saved(it) }
    if (writingOff) WriteOffDialog(g, offLot, { writingOff = false }) { writingOff = false; saved(it) }
    counting?.let { lot ->
        CountLotDialog(lot, g, { counting = null }) { moved, n ->
            counting = null
            if (moved) saved(n) else toast(context, LabStockText.nothingChanged())
        }
    }
    if (adding) AddCountDialog(g, { adding = false }) { _, n -> adding = false; saved(n) }
    if (editing) ItemFormDialog(g, { editing = false }) { editing = false; saved(it) }
    if (removing) StockAsk(LabStockText.removeGoodsAsk(), LabStockText.removeGoodsText(), LabStockText.removeGoods(),
        { removing = false }) {
        LabStockNet.itemDelete(g.id)
        removing = false
        onRemoved()
        onSelect?.invoke(null)
        onChanged()
    }
}

/** One lot: expiry, what is left of what came in, its cost, and count and write-off actions. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LotLine(lot: StockLot, unit: String, can: LabStockCan, onCount: () -> Unit, onWriteOff: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("stock_lot"), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        KeyLine(lot.expiry?.let { LabStockText.expiryLine(LabStockText.month(it)) } ?: LabStockText.noExpiry(), "stock_lot_expiry")
        SmallLine(LabStockText.lotQty(LabStockText.qty(lot.qty, unit), LabStockText.qty(lot.firstQty, unit)))
        lot.unitCost?.let { SmallLine(LabStockText.costEach(LabStockText.money(it))) }
        if (lot.purchaseId != null) SmallLine(LabStockText.fromPurchase())
        if (lot.expired) ExpiredTag() else if (lot.soon) SoonTag(LabStockText.endsSoon())
        if (can.count) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallAction(LabStockText.correctByCount(), R.drawable.ic_edit_note, onCount, Modifier.testTag("stock_lot_count"))
            RedAction(LabStockText.writeOff(), R.drawable.ic_delete, onWriteOff, Modifier.testTag("stock_lot_off"))
        }
    }
}

/** One move in a good's history. */
@Composable
internal fun MoveLine(m: StockMove, unit: String?) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp).testTag("stock_move"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        MoveKindTag(m.kind)
        SmallLine(LabStockText.moveLine(m, unit), MaterialTheme.colorScheme.onSurface)
        if (m.note.isNotBlank()) SmallLine(m.note)
    }
}

/** The kind of a move as a tag: use, written off, or count. */
@Composable
internal fun MoveKindTag(kind: String) {
    val cs = MaterialTheme.colorScheme
    when (kind) {
        "use" -> Tag(LabStockText.moveKind(kind), cs.secondaryContainer, cs.onSecondaryContainer)
        "writeoff" -> Tag(LabStockText.moveKind(kind), cs.errorContainer, cs.onErrorContainer)
        else -> Tag(LabStockText.moveKind(kind), cs.tertiaryContainer, cs.onTertiaryContainer)
    }
}

/** The tag of a short row: out or low for a good, expired or ending soon for a lot. */
@Composable
internal fun ShortMark(r: ShortRow) = when (r) {
    is ShortRow.Item -> ShortRowOutTagContent(r)()
    is ShortRow.Lot -> ShortRowExpiryTagContent(r)()
}

/** The top of the use page: the kind filter and, with count permission, "Write use". */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun UseTop(can: LabStockCan, kind: String, onKind: (String) -> Unit, onWrite: () -> Unit) {
    if (can.count) SmallAction(LabStockText.writeUse(), R.drawable.ic_edit_note, onWrite, Modifier.testTag("stock_use_new"), primary = true)
    ChoiceChips(listOf("") + LabStockText.MOVE_KINDS, kind, { if (it.isEmpty()) LabStockText.all() else LabStockText.kindChip(it) },
        "stock_move_kind", onKind)
}

/** "Older": loads the next page. */
@Composable
internal fun LoadMore(loading: Boolean, onClick: () -> Unit) =
    SmallAction(LabStockText.older(), R.drawable.ic_history, onClick, Modifier.testTag("stock_more"), busy = loading)

/** Writes a use of [item], or of a good picked from [goods] when [item] is null. */
@Composable
fun UseDialog(item: StockGood?, goods: List<StockGood>, onDismiss: () -> Unit, onSaved: (StockGood) -> Unit) {
    val scope = rememberCoroutineScope()
    val picking = remember { mutableStateOf(false) }
    var picked by remember { mutableStateOf(item) }
    val qty = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    FormDialog(
        LabStockText.writeUse(), { if (!busy.value) onDismiss() },
        { LabStockItemsUseDialog2(item, picked, picking, qty, note, err).Content() },
        { UseDialogSaveButton(picked, ShopStock.readNum(qty.value), scope, onSaved, busy, err, note) },
        { CancelButton(busy.value, onDismiss) },
    )
    if (picking.value) SearchPickDialog(LabStockText.goods(), goods, { it.name }, { g ->
        picking.value = false
        if (g != null) picked = g
    }, { picking.value = false }, sub = { LabStockText.qty(it.have, it.unit) })
}

/** Writes off stock of [good], from the [fixed] lot or from a lot chosen in the form. */
@Composable
fun WriteOffDialog(good: StockGood, fixed: StockLot?, onDismiss: () -> Unit, onSaved: (StockGood) -> Unit) {
    val scope = rememberCoroutineScope()
    val lot = remember { mutableStateOf(fixed?.id ?: "") }
    val qty = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    FormDialog(
        LabStockText.writeOff(), { if (!busy.value) onDismiss() },
        { WriteOffDialogContent(fixed, good, lot, qty, reason, err) },
        { WriteOffDialog3(ShopStock.readNum(qty.value), scope, good, onSaved, busy, err, lot, reason)() },
        { CancelButton(busy.value, onDismiss) },
    )
}

/** Corrects one lot to what was counted. */
@Composable
fun CountLotDialog(lot: StockLot, good: StockGood, onDismiss: () -> Unit, onSaved: (Boolean, StockGood) -> Unit) {
    val scope = rememberCoroutineScope()
    val qty = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    FormDialog(
        LabStockText.correctByCount(), { if (!busy.value) onDismiss() },
        { CountLotDialogContent(lot, good, qty, note, err) },
        { CountLotDialogSave(ShopStock.readNum(qty.value), scope, lot, onSaved, busy, err, note) },
        { CancelButton(busy.value, onDismiss) },
    )
}

/** Adds counted stock that came without a purchase, as a new lot. */
@Composable
fun AddCountDialog(good: StockGood, onDismiss: () -> Unit, onSaved: (Boolean, StockGood) -> Unit) {
    val scope = rememberCoroutineScope()
    val qty = remember { mutableStateOf("") }
    val cost = remember { mutableStateOf("") }
    val expiry = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    FormDialog(
        LabStockText.addCounted(), { if (!busy.value) onDismiss() },
        {
            FormColumn {
                SmallLine(LabStockText.countNewLine())
                NumField(qty.value, { qty.value = it }, LabStockText.foundByCount(), "stock_add_qty")
                NumField(cost.value, { cost.value = it }, LabStockText.costEachOptional(), "stock_add_cost", digits = 4)
                MonthYearField(expiry.value.ifEmpty { null }, { expiry.value = it ?: "" }, LabStockText.expiryOptional(), "stock_add_expiry")
                NoteField(note.value, { note.value = it })
                ErrorText(err.value)
            }
        },
        {
            AddCountDialogSaveButton(scope, busy, err, good, ShopStock.readNum(qty.value),
                ShopStock.readNum(cost.value), expiry, note, onSaved)
        },
        { CancelButton(busy.value, onDismiss) },
    )
}

/** Adds a good to the list ([start] null) or edits it. */
@Composable
fun ItemFormDialog(start: StockGood?, onDismiss: () -> Unit, onSaved: (StockGood) -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(start?.name ?: "") }
    val kind = remember { mutableStateOf(start?.kind ?: LabStockText.KINDS.first()) }
    val unit = remember { mutableStateOf(start?.unit ?: LabStockText.UNITS.first()) }
    val lowAt = remember { mutableStateOf(start?.lowAt?.let { LabStockText.qty(it, null) } ?: "") }
    val note = remember { mutableStateOf(start?.note ?: "") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    FormDialog(
        if (start == null) LabStockText.newGoods() else LabStockText.editGoods(), { if (!busy.value) onDismiss() },
        { FormColumn { ItemFormColumnContent(name, kind, unit, lowAt, note, err) } },
        { LabStockItemsItemFormDialog3(ShopStock.readNum(lowAt.value), scope, start, onSaved, busy, name, err, kind, unit, note).Content() },
        { CancelButton(busy.value, onDismiss) },
    )
}
