/*
 * Renders the weight log in Compose: a patient's own page for entering, charting, sharing and
 * deleting readings, and a nutritionist section that lists the patients sharing their log. Each
 * screen loads through WeightApi inside a LaunchedEffect keyed on a reload counter, so bumping the
 * counter from a LoadFailedRow runs the fetch again. Every server call follows one pattern: the
 * answer is wrapped in a Result, a failure becomes text through userText, and cancellation is
 * rethrown instead of being shown. Adding, sharing and deleting never patch local data; they
 * replace the held book or item list with whatever the server returns. WeightChart draws the
 * layout computed by WeightRules and is used on both screens.
 */
package com.garreto.blood.health

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.AskFirstDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Bordered flat card holding a padded column of evenly spaced content. */
@Composable
private fun WCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(14.dp),
    gap: Int = 8,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Fill and border come from the current color scheme, so the card follows the active theme.
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = cs.surfaceContainerLowest,
        border = BorderStroke(1.dp, cs.surfaceVariant),
    ) {
        // gap is in dp and applies between children; WeightPage passes 0 for the history list so
        // its rows, each at least 48dp tall, sit flush against each other.
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(gap.dp),
            content = content,
        )
    }
}

/** Same style with the given font size and line height, both in sp. */
internal fun TextStyle.px(size: Int, lineHeight: Int): TextStyle =
    copy(fontSize = size.sp, lineHeight = lineHeight.sp)

@JvmName("pxOf")
internal fun px(style: TextStyle, size: Int, lineHeight: Int): TextStyle = style.px(size, lineHeight)

/** Confirmation before a reading is deleted. */
@Composable
private fun DeleteWeightDialog(
    weight: Weight,
    busy: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The arguments are positional and must stay in this order. The question names the reading's
    // day, and busy and error pass straight through so the dialog can reflect a running delete and
    // its failure.
    AskFirstDialog(
        WeightText.deleteAsk(weight.day),
        WeightText.delete(),
        WeightText.keep(),
        busy,
        error,
        "weight_delete_ask",
        onConfirm,
        onDismiss,
    )
}

/** Nutritionist's view: the patients who share their weight log, one expandable card each. */
@Composable
fun NutriWeightSection() {
    // The flag is checked before any state or effect is created, so with the feature off the
    // section draws nothing and never calls the server.
    if (!featureOn("weight_log")) return
    // null means not loaded yet, while an empty list means loaded with nothing to show; the
    // drawing code below treats the two differently.
    var list by remember { mutableStateOf<List<WeightSharer>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Incrementing reload re-keys the LaunchedEffect below, which runs the request again.
    var reload by remember { mutableIntStateOf(0) }
    // Holds the appointmentId of the one expanded card, or null, so at most one card is open at a
    // time.
    var openId by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(reload) {
        // Clearing err first hides the retry row while the new request runs, because nothing is
        // drawn when both list and err are null.
        err = null
        val result = try {
            Result.success(WeightApi.patients())
        } catch (t: Throwable) {
            // Ordinary cancellation, such as leaving the screen or reload changing, leaves the
            // effect at once; a timeout is first captured as a failure.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        result.onSuccess { list = it }
        result.exceptionOrNull()?.let { t ->
            // A timeout is shown as an error; other cancellation is rethrown.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            // code is null for any failure that is not a ServerError, and such failures fall
            // through to userText.
            val code = (t as? ServerError)?.code
            // Not a nutritionist, or the feature is off: show nothing instead of an error.
            if (code == "nutritionist_only" || code == "feature_off") list = emptyList()
            else err = userText(t)
        }
    }

    // Copied to a local value so the delegated state can be smart-cast after the null check.
    val sharers = list
    if (sharers == null) {
        // With neither a list nor an error the request is still running, so nothing is drawn; a
        // failure shows a retry row that bumps reload.
        if (err != null) LoadFailedRow(err, { reload++ })
        return
    }
    // An empty list, whether sent by the server or set for the nutritionist_only and feature_off
    // codes, hides the whole section, both headings included.
    if (sharers.isEmpty()) return

    Column(
        Modifier.fillMaxWidth().testTag("nutri_weights"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            WeightText.sharing(),
            Modifier.semantics { heading() },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Tapping the open card closes it, and tapping another card moves openId to that card. For
        // example, with openId "a", tapping card "b" sets it to "b", which closes "a".
        sharers.forEach { s ->
            SharerCard(s, openId == s.appointmentId) {
                openId = if (openId == s.appointmentId) null else s.appointmentId
            }
        }
        // This second heading is drawn after the sharer cards, and only when at least one sharer
        // exists.
        Text(
            WeightText.allPatients(),
            Modifier.padding(top = 8.dp).semantics { heading() },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** One sharing patient; opening the card loads and shows their readings. */
@Composable
private fun SharerCard(s: WeightSharer, isOpen: Boolean, onToggle: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // All four states are remembered per appointmentId, so a card's readings, error and expansion
    // stay with its patient even if the list changes order.
    var items by remember(s.appointmentId) { mutableStateOf<List<Weight>?>(null) }
    var err by remember(s.appointmentId) { mutableStateOf<String?>(null) }
    var reload by remember(s.appointmentId) { mutableIntStateOf(0) }
    var showAll by remember(s.appointmentId) { mutableStateOf(false) }

    // Readings are fetched once, the first time the card is open.
    LaunchedEffect(isOpen, reload) {
        // Closing a card keeps its items, so reopening it shows them again without a request. Only
        // a load that failed, leaving items null, is retried through reload.
        if (!isOpen || items != null) return@LaunchedEffect
        err = null
        val result = try {
            Result.success(WeightApi.ofPatient(s.appointmentId))
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        result.onSuccess { items = it }
        result.exceptionOrNull()?.let { t ->
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            // Nothing else changes on failure, so items stays null and the retry row below is
            // shown.
            err = userText(t)
        }
    }

    // While the card is open, the border thickens to 2dp and switches to the primary color.
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("nutri_weight_row"),
        shape = RoundedCornerShape(14.dp),
        color = cs.surfaceContainerLowest,
        border = BorderStroke(if (isOpen) 2.dp else 1.dp, if (isOpen) cs.primary else cs.surfaceVariant),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The whole header row is the tap target. It is at least 48dp tall and is announced as
            // a button.
            Row(
                Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable(role = Role.Button, onClick = onToggle),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    s.name,
                    Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            if (isOpen) {
                val loaded = items
                when {
                    // The order of these cases matters: a failure is checked first, and a null
                    // list without an error means still loading, which draws nothing.
                    loaded == null && err != null -> LoadFailedRow(err, { reload++ })
                    loaded == null -> Unit
                    loaded.isEmpty() -> Text(
                        WeightText.empty(),
                        color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    else -> {
                        // The chart receives the readings as loaded; only the text list below is
                        // sorted.
                        WeightChart(loaded)
                        // Sorted newest first by day. With 6 readings and showAll false, the 4
                        // newest are listed and the link to the earlier ones appears.
                        val newest = loaded.sortedWith(compareByDescending<Weight> { it.day }.thenByDescending { it.at })
                        (if (showAll) newest else newest.take(4)).forEach { w ->
                            Text(
                                "${WeightText.kgShort(w.kg)} · ${WeightDates.short(w.day)}",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // Once tapped, showAll stays true for this card, and nothing sets it back.
                        if (!showAll && newest.size > 4) {
                            Text(
                                WeightText.allEarlier(),
                                Modifier.clickable(role = Role.Button) { showAll = true }
                                    .padding(vertical = 12.dp),
                                color = cs.primary,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Line chart of the readings, with value ticks, the newest value and the date range. */
@Composable
fun WeightChart(items: List<Weight>) {
    val cs = MaterialTheme.colorScheme
    val measurer = rememberTextMeasurer()
    // The accessibility label and the charted list both come from WeightRules. charted must not be
    // empty, because first() and last() throw on an empty list, and every caller in this file
    // passes at least one reading.
    val label = WeightRules.chartLabel(items)
    val charted = WeightRules.charted(items)
    val axis = TextStyle(
        color = cs.onSurfaceVariant,
        fontSize = 12.sp,
        fontFamily = MaterialTheme.typography.bodySmall.fontFamily,
    )
    val lastStyle = axis.copy(color = cs.onSurface, fontWeight = FontWeight.SemiBold)
    // The date labels come from the two ends of charted, so its order decides which date goes on
    // the left and which on the right.
    val from = WeightDates.short(charted.first().day)
    val to = WeightDates.short(charted.last().day)
    Canvas(
        Modifier.fillMaxWidth().height(150.dp)
            .semantics { contentDescription = label }
            .testTag("weight_chart"),
    ) {
        // The 34dp left margin leaves room for the tick labels, which end at 26dp, and the 8dp
        // right margin keeps the last dot inside the canvas.
        val left = 34.dp.toPx()
        val right = size.width - 8.dp.toPx()
        // WeightRules.layout gets the horizontal bounds and two vertical pixel positions, 32dp and
        // 120dp. It returns grid pairs of y and value, and points as pairs of x and y.
        val layout = WeightRules.layout(items, left, right, 32.dp.toPx(), 120.dp.toPx())

        // Grid lines, each with its value right-aligned to the left of the plot.
        for ((y, value) in layout.grid) {
            drawLine(cs.surfaceVariant, Offset(left, y), Offset(right, y), strokeWidth = 1.dp.toPx())
            val tick = measurer.measure(WeightRules.tickText(value), axis)
            // Subtracting the label width from 26dp right-aligns each label, and subtracting half
            // its height centres it on its grid line. For example, at 3x density a 20px-wide label
            // starts at 78 − 20 = 58px.
            drawText(tick, topLeft = Offset(26.dp.toPx() - tick.size.width, y - tick.size.height / 2f))
        }

        // A single path joins all points in order: the first point starts it and each later point
        // adds a line segment.
        val path = Path()
        layout.points.forEachIndexed { i, (x, y) ->
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // Round caps and joins keep the line's corners smooth at sharp changes in value.
        drawPath(path, cs.primary, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))

        // Dots with a halo; the newest one is larger.
        layout.points.forEachIndexed { i, (x, y) ->
            val r = (if (i == layout.points.lastIndex) 5 else 4).dp.toPx()
            // The halo is drawn first in the card's background color and is 2dp wider than the
            // dot, so each dot stands apart from the line running through it.
            drawCircle(cs.surfaceContainerLowest, radius = 2.dp.toPx() + r, center = Offset(x, y))
            drawCircle(cs.primary, radius = r, center = Offset(x, y))
        }

        // Newest value above and to the left of the last dot, on a backing rectangle.
        layout.points.lastOrNull()?.let { (x, y) ->
            val kg = measurer.measure(WeightText.kgShort(charted.last().kg), lastStyle)
            // Measured sizes are in pixels, so they mix directly with the dp values converted by
            // toPx.
            val w = kg.size.width.toFloat()
            val h = kg.size.height.toFloat()
            // Places the label so its bottom-right corner sits 6dp left of and 8dp above the dot's
            // centre, keeping it clear of the halo.
            val at = Offset(x - 6.dp.toPx() - w, y - 8.dp.toPx() - h)
            val pad = 2.dp.toPx()
            // The backing rectangle extends by pad on the left and right only, covering the line
            // and grid under the text.
            drawRect(cs.surfaceContainerLowest, topLeft = Offset(at.x - pad, at.y), size = Size(2 * pad + w, h))
            drawText(kg, topLeft = at)
        }

        val fromText = measurer.measure(from, axis)
        // Both date labels sit with 80% of their height above the 142dp line, inside the 150dp
        // canvas. The start date is left-aligned at left, and the end date is right-aligned at
        // right.
        drawText(fromText, topLeft = Offset(left, 142.dp.toPx() - fromText.size.height * 0.8f))
        val toText = measurer.measure(to, axis)
        drawText(toText, topLeft = Offset(right - toText.size.width, 142.dp.toPx() - toText.size.height * 0.8f))
    }
}

/**
 * The weight page: entry, chart, sharing (own book only) and the
 * newest-first history with delete.
 */
@Composable
fun WeightPage(modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Carer mode holds whenever CareMode.asUid has a value; in that mode the sharing card is
    // hidden.
    val isCarer = CareMode.asUid.value != null
    // book is remembered per carer mode, so switching modes drops the old book, and the effect
    // below, also keyed on isCarer, loads the new one.
    var book by remember(isCarer) { mutableStateOf<WeightBook?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var allOpen by remember { mutableStateOf(false) }

    LaunchedEffect(isCarer, reload) {
        error = null
        val result = try {
            Result.success(WeightApi.list())
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // A reload replaces the whole book, so history, shares and canShare always come from the
        // same answer.
        result.onSuccess { book = it }
        result.exceptionOrNull()?.let { t ->
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            error = userText(t)
        }
    }

    // The form state is not keyed on carer mode or reload, so typed input survives a reload.
    var input by remember { mutableStateOf("") }
    var otherDay by remember { mutableStateOf(false) }
    // day is a Long on the same scale as WeightDates.today(), and stays null until a date is
    // picked.
    var day by remember { mutableStateOf<Long?>(null) }
    var picking by remember { mutableStateOf(false) }
    var kgErr by remember { mutableStateOf<String?>(null) }
    var saveErr by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    var shareErr by remember { mutableStateOf<String?>(null) }
    // Holds the providerUid whose sharing is being changed, or null; any non-null value disables
    // every share button.
    var shareBusy by remember { mutableStateOf<String?>(null) }
    var delErr by remember { mutableStateOf<String?>(null) }
    // A non-null reading here opens the delete dialog drawn at the end of the page.
    var toDelete by remember { mutableStateOf<Weight?>(null) }
    var deleting by remember { mutableStateOf(false) }

    fun save() {
        // parseKg returns null for input it rejects; that shows the field error and sends nothing.
        val kg = WeightRules.parseKg(input)
        // The old save error is cleared before validating, so only the current attempt's error
        // shows.
        saveErr = null
        if (kg == null) {
            kgErr = WeightText.badKg()
            return
        }
        kgErr = null
        val today = WeightDates.today()
        // When the box is ticked but no date has been picked, d is yesterday, as the screen shows.
        val d = if (otherDay) (day ?: (today - 86400000L)) else null // no day means "today"
        // A reading may be dated up to a year back, never in the future.
        if (d != null && (d > today || d < today - 31536000000L)) {
            // For example, a day 400 days before today is below the lower bound, and tomorrow is
            // above today, so both stop here without a request.
            saveErr = WeightText.badDay()
            return
        }
        // saving disables the save button until the request finishes.
        saving = true
        scope.launch {
            val result = try {
                Result.success(WeightApi.add(kg, d))
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                Result.failure(t)
            }
            result.onSuccess { items ->
                // The server answers with the full history; adopt it whole.
                book = book?.copy(items = items) ?: WeightBook(items, emptyList(), emptyList())
                // The form resets only on success; after a failure the typed value stays for
                // another try.
                input = ""
                otherDay = false
                day = null
                Toast.makeText(ctx, WeightText.saved(), Toast.LENGTH_SHORT).show()
            }
            result.exceptionOrNull()?.let { t ->
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                saveErr = userText(t)
            }
            // Cleared after both success and failure, which enables the button again.
            saving = false
        }
    }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 14.dp)
            .testTag("weight_page"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val loaded = book
        // While the book is loading without an error, the page body stays empty.
        if (loaded == null && error != null)
            LoadFailedRow(error, { reload++ })
        else if (loaded != null) {
            // Entry
            WCard {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(WeightText.kgLabel()) },
                    isError = kgErr != null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                kgErr?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = otherDay, onCheckedChange = { otherDay = it })
                    Text(WeightText.otherDay(), style = MaterialTheme.typography.bodyMedium)
                }
                if (otherDay) {
                    TextButton(onClick = { picking = true }) {
                        // Shows the picked day, or yesterday when nothing is picked yet; 86400000
                        // ms is one day.
                        Text(WeightDates.short(day ?: (WeightDates.today() - 86400000L)))
                    }
                }
                saveErr?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
                // Tapping while saving is true does nothing, so a reading is not sent twice.
                Button(onClick = { save() }, enabled = !saving, modifier = Modifier.fillMaxWidth()) {
                    Text(WeightText.save())
                }
            }

            // Trend
            WCard {
                // The large figure is the reading with the greatest day, not the last one in list
                // order; of two on that day, the later written.
                val latest = loaded.items.maxWithOrNull(compareBy({ it.day }, { it.at }))
                // With no readings the trend card stays empty and the chart, which needs at least
                // one reading, is skipped.
                if (latest != null) {
                    Text(
                        WeightText.kgShort(latest.kg),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge.px(28, 34),
                    )
                    WeightChart(loaded.items)
                }
            }

            // Sharing, only in one's own book
            if (!isCarer && (loaded.shares.isNotEmpty() || loaded.canShare.isNotEmpty())) {
                WCard(Modifier.testTag("weight_share"), gap = 10) {
                    // One handler serves both starting and stopping a share. The server answers
                    // with both lists, which replace the local ones; the history stays.
                    val setShare: (String, Boolean) -> Unit = { providerUid, on ->
                        shareBusy = providerUid
                        shareErr = null
                        scope.launch {
                            val result = try {
                                Result.success(WeightApi.share(providerUid, on))
                            } catch (t: Throwable) {
                                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                Result.failure(t)
                            }
                            result.onSuccess { (shares, canShare) -> book = book?.copy(shares = shares, canShare = canShare) }
                            result.exceptionOrNull()?.let { t ->
                                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                shareErr = userText(t)
                            }
                            // Cleared after both outcomes, which enables all share buttons again.
                            shareBusy = null
                        }
                    }
                    Text(
                        WeightText.sharing(),
                        Modifier.semantics { heading() },
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Entries in shares get a stop button, and entries in canShare a start button;
                    // both pass their providerUid to setShare.
                    loaded.shares.forEach { sh ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(sh.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            TextButton(
                                onClick = { setShare(sh.providerUid, false) },
                                enabled = shareBusy == null,
                            ) {
                                Text(WeightText.stopSharing())
                            }
                        }
                    }
                    loaded.canShare.forEach { sh ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(sh.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            TextButton(
                                onClick = { setShare(sh.providerUid, true) },
                                enabled = shareBusy == null,
                            ) {
                                Text(WeightText.startSharing())
                            }
                        }
                    }
                    shareErr?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            // History, newest first: four readings until "all earlier" is tapped.
            val newest = loaded.items.sortedWith(compareByDescending<Weight> { it.day }.thenByDescending { it.at })
            when {
                newest.isEmpty() -> Text(
                    WeightText.empty(),
                    modifier = Modifier.testTag("weight_empty"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )

                else -> {
                    // The history is sorted by day, newest first; for example, 7 readings show the
                    // 4 newest until allOpen is set.
                    val preview = if (allOpen) newest else newest.take(4)
                    WCard(
                        Modifier.testTag("weight_list"),
                        PaddingValues(start = 14.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
                        0,
                    ) {
                        preview.forEach { d ->
                            Row(
                                Modifier.fillMaxWidth().heightIn(min = 48.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        WeightText.kgShort(d.kg),
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.bodyLarge.px(16, 22),
                                    )
                                    Text(
                                        WeightDates.short(d.day),
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                // The delete button only opens the confirmation. An earlier delete
                                // error is cleared so the dialog starts without one.
                                TextButton(onClick = {
                                    delErr = null
                                    toDelete = d
                                }) {
                                    Text(WeightText.delete())
                                }
                            }
                        }
                    }
                    // Once tapped, allOpen stays true for this page, and the link does not come
                    // back.
                    if (!allOpen && newest.size > 4) {
                        Text(
                            WeightText.allEarlier(),
                            modifier = Modifier.heightIn(min = 48.dp)
                                .clickable(role = Role.Button) { allOpen = true }
                                .padding(vertical = 12.dp)
                                .testTag("weight_all"),
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        }
    }

    // Date of a reading on another day: up to a year back, yesterday by default.
    if (picking) {
        // The bounds passed here, today minus 31536000000 ms up to today, match the check in
        // save().
        val today = WeightDates.today()
        DatePickerPopup(
            day ?: (today - 86400000L),
            { picked: Long? ->
                if (picked != null) day = picked
                // A null pick keeps the earlier day; either way any save error, such as a bad day,
                // is cleared.
                saveErr = null
            },
            { picking = false },
            today - 31536000000L,
            today,
        )
    }

    // Copied to a local value so the delete callback keeps this exact reading even if toDelete
    // changes while the request runs.
    val target = toDelete
    if (target != null) {
        DeleteWeightDialog(
            target,
            deleting,
            delErr,
            {
                // While deleting is true the dialog is shown as busy and cannot be dismissed.
                deleting = true
                delErr = null
                scope.launch {
                    val result = try {
                        // Deletes by the reading's id; the server answers with the remaining
                        // history.
                        Result.success(WeightApi.delete(target.id))
                    } catch (t: Throwable) {
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                        Result.failure(t)
                    }
                    result.onSuccess { items ->
                        book = book?.copy(items = items)
                        toDelete = null
                    }
                    result.exceptionOrNull()?.let { t ->
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                        delErr = userText(t)
                    }
                    deleting = false
                }
            },
            // The dialog stays while a delete is running.
            { if (!deleting) toDelete = null },
        )
    }
}
