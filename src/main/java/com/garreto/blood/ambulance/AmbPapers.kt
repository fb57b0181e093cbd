/*
 * Fetches, stores and shows end dates for each ambulance's three papers, talking to the server's
 * community endpoint with `amb_papers` and `amb_papers_set` actions. `rememberCarPapers` loads the
 * list through `AmbPapers.list`, where `parse` turns the reply into `CarPapers`. `CarPapersLine`
 * shows one car's dates and highlights reminding papers. `PaperDatesDialog` edits a draft map
 * through a date picker and sends all three dates at once with `AmbPapers.set`. The dialog reports
 * success only through `onSaved`; the list is fetched again only when the state's callback bumps
 * its counter.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.pauseColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Ambulance documents - three fixed papers: registration (reg), fitness
 * (fitness) and tax token (tax).
 */
object AmbPapers {
    /**
     * These keys are both the JSON field names on the wire and the display order everywhere. `bn`,
     * `en` and `ends` treat any other key as the tax token.
     */
    val DOCS = listOf("reg", "fitness", "tax")

    /** One paper's Bangla name. */
    private fun bn(doc: String): String =
        when (doc) { "reg" -> "রেজিস্ট্রেশন"; "fitness" -> "ফিটনেস"; else -> "ট্যাক্স টোকেন" }

    /** One paper's English name. */
    private fun en(doc: String): String =
        when (doc) { "reg" -> "registration"; "fitness" -> "fitness"; else -> "tax token" }

    /** One paper's local name. */
    fun name(doc: String): String = tr(en(doc), bn(doc))

    /** Every car's paper end dates, or only one car's when an id is given. */
    suspend fun list(ambulanceId: String? = null): List<CarPapers> {
        // Leaving out `ambulanceId` asks the server for every car.
        val body = JSONObject().put("action", "amb_papers")
        if (ambulanceId != null) body.put("ambulanceId", ambulanceId)
        return parse(ServerApi.post("/api/community", body))
    }

    /** Set one car's three end days in one go; a missing date clears it. */
    suspend fun set(ambulanceId: String, dates: Map<String, Long?>) {
        // The reply is ignored, and whatever `ServerApi.post` throws reaches the caller uncaught.
        ServerApi.post("/api/community", setBody(ambulanceId, dates))
    }

    /** The amb_papers_set request body. */
    fun setBody(ambulanceId: String, dates: Map<String, Long?>): JSONObject = JSONObject()
        .put("action", "amb_papers_set").put("ambulanceId", ambulanceId)
        .apply { DOCS.forEach { put(it, dates[it] ?: JSONObject.NULL) } }

    /** The wire shape -> per-car entries; only positive end dates are kept. */
    fun parse(o: JSONObject): List<CarPapers> {
        // A reply with no `items` array gives an empty list rather than failing.
        val arr = o.optJSONArray("items") ?: return emptyList()
        // Entries that are not objects are skipped. A date that is null, missing, zero, negative
        // or not a number is dropped, because `optLong` gives 0 for those. For example,
        // {"reg":5,"fitness":null,"tax":0} keeps only reg=5.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { item ->
            val dates = DOCS.filter { item.has(it) && !item.isNull(it) }
                .mapNotNull { d -> item.optLong(d).takeIf { it > 0L }?.let { d to it } }
                .toMap()
            // Unlike `dueOf`, the due names are not checked against DOCS, and a repeated name
            // collapses in the set.
            val due = item.optJSONArray("due")?.let { a ->
                (0 until a.length()).mapNotNull { a.optJSONObject(it)?.optString("doc") }
            }?.toSet().orEmpty()
            // An item without `ambulanceId` gets an empty string as its id.
            CarPapers(item.optString("ambulanceId"), dates, due)
        }
    }

    /** Every known paper of one car that is reminding now. */
    fun dueOf(v: JSONObject, carLabel: String): List<PaperDue> {
        // Reads the `papersDue` array from one car's object. Names outside DOCS are dropped, so
        // only the three known papers ever remind.
        val arr = v.optJSONArray("papersDue") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.mapNotNull { item ->
            val doc = item.optString("doc").takeIf { it in DOCS } ?: return@mapNotNull null
            // A missing `days` reads as 0, which `headLine` words as "ends today".
            PaperDue(carLabel, doc, item.optInt("days"))
        }
    }

    /** The one line an ambulance alert leads with: the paper nearest its end
     *  and, when more are reminding, a count of the rest. Null when nothing is
     *  reminding. */
    fun headLine(due: List<PaperDue>): String? {
        // The smallest day count leads, so an ended paper with negative days comes before an
        // upcoming one, and on a tie the first in the list wins. For example, days [7, -2, 30]
        // lead with "has ended" and add " · 2 more".
        val head = due.minByOrNull { it.days } ?: return null
        val enTopic = en(head.doc)
        val bnTopic = bn(head.doc)
        val en = when {
            head.days > 0 -> "${head.carLabel}: the $enTopic paper ends in ${head.days} days"
            head.days == 0 -> "${head.carLabel}: the $enTopic paper ends today"
            else -> "${head.carLabel}: the $enTopic paper has ended"
        }
        val bn = when {
            head.days > 0 -> "${head.carLabel}: ${bnTopic}-এর মেয়াদ ${num(head.days)} দিনে শেষ"
            head.days == 0 -> "${head.carLabel}: ${bnTopic}-এর মেয়াদ আজ শেষ"
            else -> "${head.carLabel}: ${bnTopic}-এর মেয়াদ শেষ হয়েছে"
        }
        val more = due.size - 1
        // The count comes from the list size, so a paper listed twice is counted twice.
        val tail = if (more > 0) tr(" · $more more", " · আরও ${num(more)}টা") else ""
        return tr(en, bn) + tail
    }

    fun dialogTitle() = tr("Paper end dates", "কাগজের মেয়াদ")
    fun change() = tr("Change end dates", "মেয়াদ বদলান")
    fun pick() = tr("Pick a day", "তারিখ বাছুন")
    fun clear() = tr("Clear", "মুছুন")
    fun cancel() = tr("Cancel", "বাতিল")
    fun notSet() = tr("not set", "দেওয়া নেই")
    fun reminded() = tr("You'll be reminded 30, 7 and 1 day before a paper ends.", "মেয়াদ শেষের ৩০, ৭ আর ১ দিন আগে আপনাকে জানানো হবে।")
    fun ends(doc: String) = when (doc) {
        "reg" -> tr("Registration ends", "রেজিস্ট্রেশন শেষ হবে")
        "fitness" -> tr("Fitness ends", "ফিটনেস শেষ হবে")
        else -> tr("Tax token ends", "ট্যাক্স টোকেন শেষ হবে")
    }
}




// 2000-01-01 UTC, the earliest date the picker offers.
private const val PAPER_FIRST_DAY = 946684800000L

@Composable
fun CarPapersLine(p: CarPapers) {
    // The first of the pause colours serves as the warning colour for reminding papers.
    val warn = pauseColors().first
    FlowRow(Modifier.fillMaxWidth().testTag("car_papers_${p.ambulanceId}"),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // A paper without a date still gets a line, showing the "not set" text, so each car always
        // shows three entries.
        AmbPapers.DOCS.forEach { doc ->
            val date = p.dates[doc]
            Text("${AmbPapers.name(doc)}: ${date?.let { Rules.formatDate(it) } ?: AmbPapers.notSet()}",
                style = MaterialTheme.typography.bodyMedium,
                color = if (doc in p.due) warn else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (doc in p.due) FontWeight.SemiBold else FontWeight.Normal)
        }
    }
}

@Composable
fun PaperDatesDialog(carLabel: String, ambulanceId: String, papers: CarPapers?,
                     onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The draft is remembered without keys, so a change to `papers` while the dialog is open does
    // not reset what the user has edited. When `papers` is null, all three drafts start empty.
    val draft = remember { mutableStateOf(AmbPapers.DOCS.associateWith { papers?.dates?.get(it) }) }
    val picking = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }; val err = remember { mutableStateOf<String?>(null) }
    // While a save is running, dismissing the dialog is ignored, so the request cannot lose its
    // dialog mid-flight.
    val close = { if (!busy.value) onDismiss() }

    FormDialog(AmbPapers.dialogTitle(), close, {
        Column(Modifier.testTag("paper_dates_form"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(carLabel, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            AmbPapers.DOCS.forEach { doc ->
                Text(AmbPapers.ends(doc), style = MaterialTheme.typography.labelLarge)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { picking.value = doc }, modifier = Modifier.heightIn(min = 48.dp).testTag("paper_pick_$doc")) {
                        Text(draft.value[doc]?.let { Rules.formatDate(it) } ?: AmbPapers.pick()) }
                    // Clearing stores null in the draft. `setBody` then sends JSON null for that
                    // paper, which clears it on the server.
                    if (draft.value[doc] != null) TextButton(onClick = { draft.value = draft.value + (doc to null) }, modifier = Modifier.heightIn(min = 48.dp).testTag("paper_clear_$doc")) { Text(AmbPapers.clear()) }
                }
            }
            SmallNote(AmbPapers.reminded())
            ErrorText(err.value)
        }
    }, {
        // Checking the busy flag here, together with `enabled`, stops a second tap from starting a
        // second save.
        TextButton(onClick = { if (!busy.value) { busy.value = true; err.value = null
            scope.launch {
                // Cancellation stops the save; a timeout counts as an ordinary failure here.
                val result = try {
                    AmbPapers.set(ambulanceId, draft.value)
                    Result.success(Unit)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                // After a success, `onSaved` runs but the dialog does not close itself; the busy
                // flag is reset below in both outcomes.
                result.onSuccess { onSaved() }
                    .onFailure { e -> if (e is CancellationException && e !is TimeoutCancellationException) throw e; err.value = e.userText() }
                busy.value = false } } },
            modifier = Modifier.heightIn(min = 48.dp).testTag("paper_save"), enabled = !busy.value) {
            ButtonContent(busy.value, tr("Save", "সেভ করুন"))
        }
    }, { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(AmbPapers.cancel()) } })

    // The picker is shown while a paper is being picked. A null pick leaves the earlier draft as
    // it was, and dismissing ends picking.
    picking.value?.let { doc ->
        val today = Rules.todayUtcMidnight()
        DatePickerPopup(
            initial = draft.value[doc] ?: today,
            onPicked = remember(doc) { { picked: Long? -> picked?.let { draft.value = draft.value + (doc to it) } } },
            onDismiss = remember { { picking.value = null } },
            minDate = PAPER_FIRST_DAY,
            // 7320 days past today.
            maxDate = today + 632448000000L)
    }
}

// Per-car papers for the fleet; null unless the amb_doc_expiry feature is on.
// The returned state carries a callback that refetches the list.
@Composable
fun rememberCarPapers(ambulanceId: String? = null): CarPapersState? {
    // When the feature is off, the function returns null and the effect fetches nothing.
    val on = Features.on("amb_doc_expiry")
    // Keying on id and flag means switching car starts again from null, with no list and no error,
    // until the new fetch ends.
    val papers = remember(ambulanceId, on) { mutableStateOf<List<CarPapers>?>(null) }
    val error = remember(ambulanceId, on) { mutableStateOf<String?>(null) }
    val refresh = remember(ambulanceId, on) { mutableIntStateOf(0) }
    // Bumping `refresh` restarts this effect, which cancels any fetch still running and starts a
    // new one.
    LaunchedEffect(ambulanceId, on, refresh.intValue) {
        if (!on) return@LaunchedEffect
        // Cancellation ends the fetch; a timeout is reported like any other failure.
        val result = try {
            Result.success(AmbPapers.list(ambulanceId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failure keeps the last good list and only sets the error, while a success clears any
        // old error.
        result.onSuccess { papers.value = it; error.value = null }
            .onFailure { e -> error.value = e.userText() }
    }
    // The callback increments the counter, and this is the only thing that triggers a refetch for
    // the same car.
    return if (on) CarPapersState(papers.value, error.value) { refresh.intValue++ } else null
}
