/*
 * Shows package types as a card list and swaps in an add/edit form in place of that list when one
 * is selected. PackageTypesPart loads the types and the allowed maximum through PkgApi.types(),
 * keyed on a reload counter that retry and save both bump. It keeps the selected id across
 * recreation, with an empty string meaning a new type. PackageTypeForm keeps each field as
 * saveable text, parses sessions, price and days on every recomposition for the per-session
 * preview, and hands off to PackageTypeFormSave once PkgTypeCheck.first reports no field error.
 * PackageTypesList renders the cards and keeps per-card active overrides and errors, and it offers
 * a new-type button until the count reaches max.
 */
package com.garreto.blood.doctor.packages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.work.SectionBackRow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlin.math.floor

/** Card list of package types. Owns both the list and the add/edit
 *  view: selection switches in place, and the system back key closes
 *  the form just as the back row does. */

@Composable
fun PackageTypesPart(prefillNew: Boolean = false) {
    // null shows the list, "" opens a blank form, and any other value is the id being edited. This
    // survives recreation while `types` does not, so an edit id can come back before the list has
    // loaded.
    var selected by rememberSaveable { mutableStateOf<String?>(if (prefillNew) "" else null) }
    // Each increment restarts the LaunchedEffect below and so refetches the list.
    var reload by remember { mutableIntStateOf(0) }
    var types by remember { mutableStateOf<List<PkgType>?>(null) }
    // Stays 30 only until the first successful load replaces it.
    var max by remember { mutableIntStateOf(30) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // A new reload value cancels a fetch still running and starts another. On failure the
    // previously loaded types stay shown and only loadError changes.
    LaunchedEffect(reload) {
        try {
            val (list, m) = PkgApi.types()
            types = list
            max = m
            loadError = null
        } catch (e: Throwable) {
            // Real cancellation is rethrown so leaving composition or a newer reload stops this
            // coroutine. A timeout is also a CancellationException, but it is reported like any
            // failed call.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadError = userText(e)
        }
    }
    // Local copy lets the delegated var smart-cast to non-null.
    val sel = selected
    if (sel != null) {
        // Registered only while the form is open, so the system back key closes the form instead
        // of leaving the screen.
        BackHandler { selected = null }
        val current = types?.find { it.id == sel }
        // A non-empty id with no loaded match, for example one restored before the list arrives.
        // An empty id skips this check and opens the blank form with current = null.
        if (sel.isNotEmpty() && current == null) {
            // The edited type is not loaded (yet): error with retry, or a spinner.
            val error = loadError
            if (error != null) {
                LoadFailedRow(error, { reload++ })
            } else {
                LoadingBox()
            }
        } else {
            PackageTypeForm(
                type = current,
                onBack = { selected = null },
                onSaved = { selected = null; reload++ },
            )
        }
        // Returning here keeps the list from being composed under the form.
        return
    }
    PackageTypesList(
        types = types,
        max = max,
        loadError = loadError,
        onRetry = { reload++ },
        onOpen = { selected = it },
        onChanged = { changed ->
            types = types?.map { if (it.id == changed.id) changed else it }
        },
    )
}

/** Add (type == null) / edit package-type form; the fields are
 *  pre-validated before saving. */

@Composable
fun PackageTypeForm(type: PkgType?, onBack: () -> Unit, onSaved: () -> Unit) {
    // Whole prices are shown without a decimal part.
    fun plain(d: Double): String = num(if (d == floor(d)) d.toLong().toString() else d.toString())

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the type id so opening a different type resets every field to that type's values.
    // Name, rule and active are kept as State holders because PackageTypeFormSave receives them as
    // such.
    val nameState = rememberSaveable(type?.id) { mutableStateOf(type?.name ?: "") }
    var name by nameState
    var sessions by rememberSaveable(type?.id) { mutableStateOf(type?.sessions?.let { num(it) } ?: "") }
    // Whole prices drop the decimal part: 250.0 becomes "250", while 99.5 stays "99.5", before num
    // formats it.
    var price by rememberSaveable(type?.id) { mutableStateOf(type?.price?.let { plain(it) } ?: "") }
    var days by rememberSaveable(type?.id) { mutableStateOf(type?.validDays?.let { num(it) } ?: "") }
    val ruleState = rememberSaveable(type?.id) { mutableStateOf(type?.refundRule ?: "") }
    var rule by ruleState
    val activeOnState = rememberSaveable(type?.id) { mutableStateOf(type?.active ?: true) }
    // Pair of field key ("name", "sessions", "price" or "days") and message. It is set only on
    // save and cleared by edits to those four fields, not by refund-rule edits.
    var fieldError by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Saving and save-error are passed as holders so PackageTypeFormSave works on the same state
    // this form reads for the error text and the busy button.
    val saveErrorState = remember { mutableStateOf<String?>(null) }
    val saveError by saveErrorState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    // Reparsed on each recomposition. A null result means the text does not parse, which hides the
    // per-session preview.
    val cNum = PkgTypeCheck.sessions(sessions)
    val cPrice = PkgTypeCheck.price(price)
    val cDays = PkgTypeCheck.days(days)

    Column(
        Modifier.fillMaxWidth().testTag("pkg_type_form"),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            SectionBackRow(PkgText.back(), onBack, "pkg_form_back")
            Text(
                if (type == null) PkgText.formNew() else PkgText.formEdit(),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            FieldLabel(PkgText.name())
            PkgField(
                name,
                { name = it.take(60); fieldError = null },
                Modifier.fillMaxWidth().testTag("pkg_form_name"),
                isError = fieldError?.first == "name",
                contentDescription = PkgText.name(),
            )
            if (fieldError?.first == "name") ErrorText(fieldError?.second)
        }
        // Sessions + price side by side, days below.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel(PkgText.sessions())
                PkgField(
                    sessions,
                    {
                        // ASCII plus Bangla digits (U+09E6..09EF).
                        sessions = it.filter { c -> c.isDigit() || c in '০'..'৯' }.take(3)
                        fieldError = null
                    },
                    Modifier.fillMaxWidth().testTag("pkg_form_sessions"),
                    numeric = true,
                    isError = fieldError?.first == "sessions",
                    contentDescription = PkgText.sessions(),
                )
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FieldLabel(PkgText.price())
                PkgField(
                    price,
                    { price = it.take(10); fieldError = null },
                    Modifier.fillMaxWidth().testTag("pkg_form_price"),
                    numeric = true,
                    prefix = "৳",
                    isError = fieldError?.first == "price",
                    contentDescription = PkgText.price(),
                )
            }
        }
        // Sessions and price sit side by side, so they share one error line under the row.
        if (fieldError?.first == "sessions" || fieldError?.first == "price") {
            ErrorText(fieldError?.second)
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            FieldLabel(PkgText.days())
            PkgField(
                days,
                {
                    // Same digit filter and three-digit cap as sessions.
                    days = it.filter { c -> c.isDigit() || c in '০'..'৯' }.take(3)
                    fieldError = null
                },
                Modifier.width(160.dp).testTag("pkg_form_days"),
                numeric = true,
                suffix = PkgText.daysUnit(),
                isError = fieldError?.first == "days",
                contentDescription = PkgText.days(),
            )
            if (fieldError?.first == "days") ErrorText(fieldError?.second)
        }
        // Per-session cost, shown once all three numbers parse.
        val ns = cNum
        val pr = cPrice
        val ds = cDays
        // Shown only when all three fields parse. The cost comes from price and sessions, and days
        // goes into the same text.
        if (ns != null && pr != null && ds != null) {
            PkgBox(Modifier.testTag("pkg_form_per")) {
                Text(
                    PkgText.perSession(PkgLogic.money(PkgLogic.perSession(pr, ns)), ds),
                    style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            FieldLabel(PkgText.refundRule())
            PkgField(
                rule,
                { rule = it.take(300) },
                Modifier.fillMaxWidth().testTag("pkg_form_rule"),
                lines = 3,
                contentDescription = PkgText.refundRule(),
            )
            Muted(PkgText.refundHint())
        }
        PkgCard(padding = 8, gap = 0) {
            PackageTypeFormSwitchRow(activeOnState)
        }
        ErrorText(saveError)
        MainButton(
            PkgText.save(),
            onClick = {
                fieldError = PkgTypeCheck.first(name, sessions, price, days)
                if (fieldError == null) {
                    // Runs in the form's composition scope, so leaving the form cancels a pending
                    // save. The parsed values passed are the ones from the composition in which
                    // save was tapped.
                    scope.launch {
                        PackageTypeFormSave(savingState, saveErrorState, type, cNum, cPrice, cDays, nameState, ruleState, activeOnState, context, onSaved)
                    }
                }
            },
            busy = saving,
            modifier = Modifier.testTag("pkg_form_save"),
        )
    }
}

@Composable
fun PackageTypesList(
    types: List<PkgType>?,
    max: Int,
    loadError: String?,
    onRetry: () -> Unit,
    onOpen: (String) -> Unit,
    onChanged: (PkgType) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Per-id active values set from the cards, which take precedence over type.active. Like the
    // per-id errors, they are lost whenever the list leaves composition, for example while the
    // form is open.
    val activeOverrides = remember { mutableStateMapOf<String, Boolean>() }
    val errors = remember { mutableStateMapOf<String, String>() }
    Column(
        Modifier.fillMaxWidth().testTag("pkg_types"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val list = types
        if (list == null) {
            if (loadError != null) LoadFailedRow(loadError, onRetry) else LoadingBox()
            // While loading or after a failure, only the spinner or retry row is shown: no intro,
            // cards or new button.
            return@Column
        }
        Text(
            if (list.isEmpty()) PkgText.typesIntroNone() else PkgText.typesIntro(list.size, max),
            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        list.forEach { type ->
            val isActive = activeOverrides[type.id] ?: type.active
            PkgCard(Modifier.testTag("pkg_type_card")) {
                PackageTypeItem(onOpen, type, errors, isActive, scope, onChanged, activeOverrides)
            }
        }
        // With max 30, 29 types still show the button, while 30 show the limit text instead.
        // onOpen("") opens the blank form.
        if (list.size < max) {
            MainButton(
                PkgText.newType(),
                onClick = { onOpen("") },
                modifier = Modifier.testTag("pkg_type_new"),
                icon = R.drawable.ic_add,
            )
        } else {
            Text(
                PkgText.tooMany(max),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Muted(PkgText.typesFoot())
    }
}
