/*
 * Builds the Compose UI for a prescription's exercises: an editable list of exercise rows with a
 * shared photo library, and a read-only list whose photos open full screen. ExerciseSection owns
 * the rows as a SnapshotStateList plus one active index reported through onActive, and draws each
 * row either as a compact summary or as an ExCard. Only the active card shows ExLibrary. Edits
 * travel upward as whole ExForm copies written back into the list. The ExPhotoLib object carries
 * the loaded photos, the loading, adding and error state, and the limit, shared by every card;
 * deleting a photo goes through RxAskDelete and then clears that photo from every row.
 */
package com.garreto.blood.rx

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import com.garreto.blood.R
import com.garreto.blood.core.UserError
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.rememberAvatar
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Practice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Edits a mutable list of exercise forms in place. focusIdx marks the one active card, and
 * onActive is the only way the active index changes. The caller must feed the reported index back
 * as focusIdx so that the highlighting follows.
 */
@Composable
fun ExerciseSection(rows: SnapshotStateList<ExForm>, focusIdx: Int?, onActive: (Int?) -> Unit,
                    lib: ExPhotoLib) {
    val ctx = LocalContext.current
    val cs = MaterialTheme.colorScheme
    // Catalog suggestions for the name fields; it starts empty, so no suggestions appear until the
    // effect below has run.
    var catalog by remember { mutableStateOf<List<String>>(emptyList()) }
    // Keyed on Unit, so this runs once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // A failed refresh is ignored; the catalog then shows what it already has.
        try {
            Catalog.refresh(ctx)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so a timed-out
            // refresh is swallowed like any other failure. A real cancellation, such as leaving
            // the screen, is rethrown so the coroutine stops.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // A null visible list becomes empty, and mapNotNull drops any entry that has no label.
        catalog = Catalog.visible("exercise", "physio")
            ?.mapNotNull { Catalog.label("exercise", it) } ?: emptyList()
        // Loads the library only when it has not been loaded yet, so entering the section again
        // does not fetch it again.
        if (lib.items == null) lib.load()
    }
    Column(Modifier.fillMaxWidth().testTag("ex_section"), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(ExText.heading(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // Index-based lambdas capture i, so every callback writes back to the position the row had
        // when it was composed.
        rows.forEachIndexed { i, ex ->
            val isFocus = (focusIdx == i)
            // Removing a row shifts the active index of the rows after it.
            val remove: () -> Unit = {
                rows.removeAt(i)
                onActive(focusIdx?.let { if (it == i) null else if (it > i) it - 1 else it })
            }
            // A row stays expanded once opened, even after another row becomes active. Only rows
            // that were never opened and are not active appear as a summary.
            if (isFocus || ex.open) {
                // Unlinking by id walks the whole list, so every row that used the deleted photo
                // loses both photoId and thumb, not only the card that deleted it.
                ExCard(ex, i, isFocus, catalog, lib, { rows[i] = it }, remove,
                    onActive, { id ->
                        rows.indices.forEach { k ->
                            if (rows[k].photoId == id) rows[k] = rows[k].copy(photoId = null, thumb = null)
                        }
                    })
            } else {
                // Tapping the summary marks the row open and makes it active in one step.
                Row(Modifier.fillMaxWidth()
                    .background(cs.surfaceContainerLowest, RoundedCornerShape(14.dp))
                    .border(1.dp, cs.surfaceVariant, RoundedCornerShape(14.dp))
                    .clickable(role = Role.Button) { rows[i] = ex.copy(open = true); onActive(i) }
                    .padding(start = 14.dp, end = 4.dp, top = 6.dp, bottom = 6.dp).testTag("ex_row_$i"),
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).padding(vertical = 6.dp)) {
                        Text(ex.name, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                        // The summary line is derived through toExercise(), and the secondary text
                        // is skipped when it is blank.
                        val line = ex.toExercise().line
                        if (line.isNotBlank()) Text(line, color = cs.onSurfaceVariant, fontSize = 13.sp)
                    }
                    IconButton(onClick = remove, modifier = Modifier.testTag("ex_remove_$i")) {
                        AppIcon(R.drawable.ic_close, ExText.remove(), Modifier.size(20.dp), cs.onSurfaceVariant)
                    }
                }
            }
        }
        // Caps the list at 20 rows by hiding the Add button; a new blank form is appended and
        // becomes the active row.
        if (rows.size < 20) {
            TextButton(onClick = { rows.add(ExForm()); onActive(rows.lastIndex) },
                modifier = Modifier.heightIn(min = 48.dp).testTag("ex_add")) {
                AppIcon(R.drawable.ic_add, null, Modifier.size(20.dp), cs.primary)
                Spacer(Modifier.width(6.dp)); Text(ExText.add(), color = cs.primary)
            }
        }
    }
}

/**
 * One expanded exercise form. Every field change calls onChange with a copy of f, so the card
 * never keeps its own copy of the form. Whether it is active decides the border, the thumbnail and
 * whether the library appears.
 */
@Composable
private fun ExCard(f: ExForm, i: Int, isFocus: Boolean, catalog: List<String>, lib: ExPhotoLib,
                   onChange: (ExForm) -> Unit, onRemove: () -> Unit, onActive: (Int?) -> Unit,
                   onPhotoDeleted: (String) -> Unit) {
    val cs = MaterialTheme.colorScheme
    // The border plus padding totals 15dp in both states (2 + 13 active, 1 + 14 inactive), so the
    // content does not shift when the card becomes active.
    Column(Modifier.fillMaxWidth().background(cs.surfaceContainerLowest, RoundedCornerShape(14.dp))
        .border(if (isFocus) 2.dp else 1.dp, if (isFocus) cs.primary else cs.surfaceVariant,
            RoundedCornerShape(14.dp))
        .onFocusChanged { if (it.hasFocus && !isFocus) onActive(i) }
        .padding(if (isFocus) 13.dp else 14.dp)
        .testTag(if (isFocus) "ex_active_$i" else "ex_open_$i"),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The inactive card shows the linked photo's thumbnail; the active card shows the full
            // library below instead.
            if (!isFocus && f.thumb != null) {
                Box(Modifier.size(72.dp).clip(RoundedCornerShape(10.dp))
                    .background(cs.surfaceContainerHighest).clickable(role = Role.Button) { onActive(i) }
                    .semantics { contentDescription = ExText.photo() },
                    contentAlignment = Alignment.Center) { ExThumb(f.thumb) }
            }
            // The name is cut to 80 characters here, and this also applies to suggestions picked
            // from the dropdown.
            ExNameField(f.name, catalog, { onChange(f.copy(name = it.take(80))) }, "ex_name_$i", Modifier.weight(1f))
            IconButton(onClick = onRemove, modifier = Modifier.testTag("ex_remove_$i")) {
                AppIcon(R.drawable.ic_close, ExText.remove(), Modifier.size(20.dp), cs.onSurfaceVariant)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Counts keep only digits, cut to the given length.
            fun clean(s: String, max: Int): String = s.filter { it.isDigit() }.take(max)
            val numKb = KeyboardOptions(keyboardType = KeyboardType.Number)
            // Error highlighting comes from the form's own repsOk, setsOk and perDayOk flags, not
            // from this cleaning step.
            LabeledField(ExText.reps(), f.reps, { onChange(f.copy(reps = clean(it, 3))) }, "ex_reps_$i",
                true, labelSp = 13, err = !f.repsOk, keyboard = numKb, modifier = Modifier.weight(1f))
            LabeledField(ExText.sets(), f.sets, { onChange(f.copy(sets = clean(it, 2))) }, "ex_sets_$i",
                true, labelSp = 13, err = !f.setsOk, keyboard = numKb, modifier = Modifier.weight(1f))
            LabeledField(ExText.perDay(), f.perDay, { onChange(f.copy(perDay = clean(it, 2))) }, "ex_perday_$i",
                true, labelSp = 13, err = !f.perDayOk, keyboard = numKb, modifier = Modifier.weight(1f))
        }
        // The note accepts any characters but is cut to 200.
        LabeledField(ExText.note(), f.note, { onChange(f.copy(note = it.take(200))) }, "ex_note_$i",
            true, labelSp = 13)
        if (isFocus) ExLibrary(f, lib, onPhotoDeleted, { id, thumb -> onChange(f.copy(photoId = id, thumb = thumb)) })
    }
}

/** Photo library for one exercise: add a photo, select or unselect the one linked to this exercise, and
 *  delete a photo that is not in use after a confirmation. */
@Composable
private fun ExLibrary(f: ExForm, lib: ExPhotoLib, onDeleted: (String) -> Unit,
                      onPick: (id: String?, thumb: String?) -> Unit) {
    // delConfirm shows the dialog, and delInFlight holds it open and disabled while the delete
    // request runs.
    val ctx = LocalContext.current
    val cs = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    var delConfirm by remember { mutableStateOf(false) }
    var delInFlight by remember { mutableStateOf(false) }
    // The picker returns null when the user backs out, and then nothing happens. Otherwise the
    // upload runs in the composition scope and onPick is passed through to addPhoto.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { lib.addPhoto(ctx, uri, onPick) }
    }
    val photos = lib.items ?: emptyList()
    Column(Modifier.fillMaxWidth().background(cs.surfaceContainerLow, RoundedCornerShape(12.dp))
        .padding(12.dp).testTag("ex_library"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(ExText.library(), fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                modifier = Modifier.weight(1f))
            // The count appears only after the library has loaded, so it never shows zero during
            // loading.
            if (lib.items != null) Text(ExText.count(photos.size, lib.max),
                color = cs.onSurfaceVariant, fontSize = 13.sp,
                modifier = Modifier.testTag("ex_photo_count"))
        }
        // Before the first load, the grid is replaced by a spinner or by a failure row whose retry
        // calls load again.
        if (lib.items == null && lib.error == null) LoadingBox()
        if (lib.items == null && lib.error != null) LoadFailedRow(lib.error, { scope.launch { lib.load() } })
        // The first slot is the Add tile, followed by the library's photos.
        val slots: List<ExPhoto?> =
            if (lib.items != null) listOf(null) + photos else emptyList()
        // Example with 5 photos: the slots are Add plus 5, which is 6, split into rows of 4 and 2.
        slots.chunked(4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                row.forEach { slot ->
                    if (slot == null) {
                        // The Add tile is disabled while an upload is running or once the photo
                        // count reaches lib.max.
                        val full = photos.size >= lib.max
                        Box(Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                            .background(cs.surfaceContainerLowest)
                            .drawBehind {
                                val stroke = Stroke(width = 1.dp.toPx(),
                                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()), 0f))
                                drawRoundRect(cs.primary, cornerRadius = CornerRadius(10.dp.toPx()), style = stroke)
                            }
                            .clickable(enabled = !lib.adding && !full, role = Role.Button) {
                                pick.launch(PickVisualMediaRequest())
                            }
                            .semantics { contentDescription = ExText.addPhoto() }
                            .testTag("ex_photo_add"), contentAlignment = Alignment.Center) {
                            // While adding, the tile shows a spinner in place of the plus icon.
                            if (lib.adding) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) else
                                AppIcon(R.drawable.ic_add, null, Modifier.size(24.dp), cs.primary)
                        }
                    } else {
                        // Selection is by id, so a refreshed list keeps the highlight as long as
                        // the id is unchanged.
                        val sel = f.photoId == slot.id
                        // n is the photo's 1-based position for its spoken label; the Add tile is
                        // not counted.
                        val n = photos.indexOf(slot) + 1
                        // When selected, a 3dp inner padding matches the 3dp border, so the
                        // thumbnail stays inside the outline.
                        Box(Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                            .background(if (sel) cs.primaryContainer else cs.surfaceVariant)
                            .then(if (sel) Modifier.border(3.dp, cs.primary, RoundedCornerShape(10.dp)) else Modifier)
                            .clickable(role = Role.Button) {
                                // Tapping the selected photo unlinks it. Tapping any other photo
                                // links it and copies its thumbnail into the form.
                                if (sel) onPick(null, null) else onPick(slot.id, slot.thumb)
                            }
                            .semantics {
                                contentDescription = ExText.photoN(n, sel); selected = sel; role = Role.Button
                            }
                            .padding(if (sel) 3.dp else 0.dp)
                            .testTag("ex_photo_${slot.id}"), contentAlignment = Alignment.Center) { ExThumb(slot.thumb) }
                    }
                }
                // Pads a short last row with empty weighted spacers, so the tiles keep the width
                // of a full row of 4; a row of 2 gets 2 spacers.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // Once the library is loaded, the error is shown under the grid, and the grid stays
        // visible.
        if (lib.items != null) ErrorText(lib.error)
        // Only a listed photo that no prescription uses can be deleted.
        photos.firstOrNull { it.id == f.photoId }?.takeIf { !it.used }?.let {
            // Opens the confirmation only; nothing is deleted until the dialog confirms.
            TextButton(onClick = { delConfirm = true }, modifier = Modifier.heightIn(min = 48.dp)
                .testTag("ex_photo_delete")) {
                Text(ExText.deletePhoto(), color = cs.error)
            }
        }
        Text(ExText.libraryNote(), color = cs.onSurfaceVariant, fontSize = 13.sp, lineHeight = 20.sp)
    }
    if (delConfirm) {
        // Reads the selected id at the time the dialog composes. If no photo is selected,
        // confirming just closes the dialog.
        val sel = f.photoId
        RxAskDelete(ExText.deleteAsk(), ExText.deleteText(), delInFlight,
            { delConfirm = false }) {
            if (sel == null) {
                delConfirm = false
            } else {
                // onDeleted runs only after lib.delete returns. The finally block clears the busy
                // flag and closes the dialog whether or not the delete throws.
                scope.launch {
                    delInFlight = true
                    try {
                        lib.delete(sel)
                        onDeleted(sel)
                    } finally {
                        delInFlight = false
                        delConfirm = false
                    }
                }
            }
        }
    }
}

/** Exercise name with a searchable dropdown over the catalog; free text always allowed. */
@Composable
private fun ExNameField(value: String, catalog: List<String>, onChange: (String) -> Unit,
                        tag: String, modifier: Modifier) {
    // Opened on every keystroke and closed by a pick or a dismiss. It is not tied to focus.
    var open by remember { mutableStateOf(false) }
    val q = value.trim()
    // Example: the value " squat " with the catalog Squat, Wall squat and Lunge suggests only Wall
    // squat. An exact match is left out, so the menu hides once the name equals a catalog entry.
    // At most 8 suggestions are shown.
    val matches = if (q.isEmpty()) emptyList() else catalog
        .filter { it.contains(q, ignoreCase = true) && !it.equals(q, ignoreCase = true) }.take(8)
    Box(modifier) {
        LabeledField(ExText.name(), value, { onChange(it); open = true }, tag, true, labelSp = 13)
        // focusable = false keeps keyboard focus in the text field while the menu is open, so
        // typing goes on.
        DropdownMenu(expanded = open && matches.isNotEmpty(), onDismissRequest = { open = false },
            properties = PopupProperties(focusable = false)) {
            matches.forEach { sug ->
                DropdownMenuItem(text = { Text(sug) }, onClick = { onChange(sug); open = false })
            }
        }
    }
}

/** Full-screen view of one exercise photo, with a retry when it cannot be loaded. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExPhotoDialog(id: String, rxId: String, name: String, own: Boolean, onDismiss: () -> Unit) {
    // Raising retry changes a key of produceState, which restarts the load.
    var retry by remember { mutableIntStateOf(0) }
    // The state is null while loading, otherwise a bitmap paired with null, or null paired with an
    // error message.
    val state by produceState<Pair<ImageBitmap?, String?>?>(null, id, retry) {
        // Clearing first makes a retry show the spinner again instead of the old error.
        value = null
        value = try {
            // own is forwarded to ExApi.photo as given.
            val data = ExApi.photo(id, rxId, own)
            // Decoding runs off the main thread.
            val bmp = withContext(Dispatchers.Default) {
                // Base64 input that is not valid throws here and ends up as an error message in
                // the catch below.
                val bytes = Base64.decode(data, Base64.DEFAULT)
                // decodeByteArray returns null for bytes that are not an image, and that case is
                // turned into a UserError.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            } ?: throw UserError(tr("Couldn't read the photo", "ছবিটা পড়া যায়নি"))
            bmp to null
        } catch (e: Throwable) {
            // As in ExerciseSection, only real cancellation is rethrown; a timeout becomes a
            // retryable error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null to e.userText()
        }
    }
    FullScreenDialog(onDismiss) {
        Scaffold(
            topBar = { TopAppBar(title = { Text(name) },
                navigationIcon = { IconButton(onClick = onDismiss) {
                    AppIcon(R.drawable.ic_close, ExText.remove(), Modifier.size(20.dp),
                        MaterialTheme.colorScheme.onSurface) } }) },
        ) { pad ->
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                val bmp = state?.first
                val err = state?.second
                when {
                    // A loaded bitmap takes precedence, then an error with retry; otherwise
                    // loading is still in progress.
                    bmp != null -> Image(bmp, null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
                    err != null -> LoadFailedRow(err, { retry++ })
                    else -> LoadingBox()
                }
            }
        }
    }
}

/** Exercise photo thumbnail from its stored string, or a placeholder icon when there is none. */
@Composable
fun ExThumb(b64: String?) {
    // When rememberAvatar gives no image, a placeholder icon is drawn instead.
    val img = rememberAvatar(b64)
    if (img != null) Image(img, null, modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop) else
        AppIcon(R.drawable.ic_image, null, Modifier.size(28.dp), MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Read-only list of a prescription's exercises; a photo thumbnail opens the photo enlarged. */
@Composable
fun ExerciseView(rx: Rx, patientView: Boolean, photosOn: Boolean = true) {
    val cs = MaterialTheme.colorScheme
    // Holds the exercise whose photo is open; setting it back to null closes the dialog.
    var viewing by remember { mutableStateOf<RxExercise?>(null) }
    Column(Modifier.fillMaxWidth().testTag("ex_view"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // photosOn controls only this heading here; thumbnails still appear whenever an exercise
        // has a photoId.
        if (photosOn) Text(ExText.heading(), style = MaterialTheme.typography.labelLarge, color = cs.primary)
        rx.exercises.forEachIndexed { i, e ->
            Row(Modifier.fillMaxWidth().background(cs.surfaceContainerLowest, RoundedCornerShape(14.dp))
                .border(1.dp, cs.surfaceVariant, RoundedCornerShape(14.dp))
                .padding(horizontal = if (e.photoId != null) 12.dp else 14.dp, vertical = 12.dp)
                .testTag("ex_view_$i"),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                if (e.photoId != null) {
                    Box(Modifier.size(96.dp).clip(RoundedCornerShape(10.dp))
                        .background(cs.surfaceContainerHighest)
                        .clickable(role = Role.Button) { viewing = e }
                        .semantics { contentDescription = ExText.big(e.name) }
                        .testTag("ex_view_photo_$i"), contentAlignment = Alignment.Center) { ExThumb(e.thumb) }
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(e.name, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                    // Blank line and note texts are skipped, not drawn as empty lines.
                    if (e.line.isNotBlank()) Text(e.line, fontSize = 14.sp)
                    if (e.note.isNotBlank()) Text(e.note, color = cs.onSurfaceVariant, fontSize = 13.sp,
                        lineHeight = 20.sp)
                }
            }
        }
    }
    // The dialog opens only when the chosen exercise has a photo id; patientView is passed on as
    // own.
    viewing?.let { ex -> ex.photoId?.let { pid ->
        ExPhotoDialog(pid, rx.id, ex.name, patientView) { viewing = null } } }
}

/** Exercises are on when the practice's rules allow them and the feature flag is on. */
@Composable
fun exercisesOn(rules: Practice.RxRules): Boolean = rules.exercises && featureOn("physio_exercises")

/** Asks before deleting; the confirm button shows progress while [busy]. */
@Composable
internal fun RxAskDelete(title: String, text: String, busy: Boolean, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // While busy, dismissing by tapping outside is ignored, and both buttons are disabled, so the
    // dialog cannot close in the middle of a request.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onConfirm, Modifier.testTag("ask_delete"), enabled = !busy) { RxAskDeleteButtonLambda(busy)(this) } },
        dismissButton = { TextButton(onDismiss, enabled = !busy) { Text(cancelVerb()) } },
    )
}
