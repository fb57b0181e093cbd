/*
 * Builds the content of the prescription editor dialog. It calls SecureWindow, then lays out a
 * Material 3 Scaffold whose top bar, snackbar host and body are each small wrapper classes invoked
 * as composables. Each wrapper takes its state holders in the constructor and draws in its
 * `invoke()`. The same `busy` state object goes to both the top bar and the body, so the body's
 * changes to it enable or disable the Close button. Messages reach the snackbar through the shared
 * SnackbarHostState.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.doctor.Practice

import org.json.JSONObject

/** Content of the Rx editor dialog: a secure window holding a scaffold with top bar,
 * snackbar host and the editor body. */
internal class RxEditorDialogScaffold(
    private val mode: Practice.RxMode,
    private val close: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val snack: SnackbarHostState,
    private val json: JSONObject?,
    private val hasMeds: Boolean,
    private val needWeight: Boolean,
    private val weightKg: Double?,
    private val tplOn: Boolean,
    private val tpl: TplState,
    private val meds: SnapshotStateList<RxMed>,
    private val testsOn: Boolean,
    private val tests: SnapshotStateList<String>,
    private val exOn: Boolean,
    private val exRows: SnapshotStateList<ExForm>,
    private val exLib: ExPhotoLib,
    private val rules: Practice.RxRules,
    private val chambers: List<String>,
    private val booked: Boolean,
    private val tplBody: RxTplBody,
    private val weightOk: Boolean,
    // Form state
    private val name: MutableState<String>,
    private val age: MutableState<String>,
    private val inMonths: MutableState<Boolean>,
    private val gender: MutableState<String>,
    private val weight: MutableState<String>,
    private val allergy: MutableState<String>,
    private val notesTouched: MutableState<Boolean>,
    private val pregnant: MutableState<Boolean>,
    private val complaints: MutableState<String>,
    private val findings: SnapshotStateMap<String, String>,
    private val diagnosis: MutableState<String>,
    private val editMed: MutableState<Int?>,
    private val testInput: MutableState<String>,
    private val pickPlace: MutableState<Boolean>,
    private val testPlace: MutableState<String>,
    private val testPlaceId: MutableState<String?>,
    private val exActive: MutableState<Int?>,
    private val advice: MutableState<String>,
    private val followDays: MutableIntState,
    private val pickFollow: MutableState<Boolean>,
    private val followNote: MutableState<String>,
    private val chamber: MutableIntState,
    private val errorMsg: MutableState<String?>,
    private val confirm: MutableState<Boolean>,
) {
    // The body's state is passed as MutableState, SnapshotStateList and SnapshotStateMap
    // references. The body's writes therefore land in the caller's state, and only reads of
    // `.value` inside a wrapper tie its recomposition to that state.
    @Composable
    operator fun invoke() {
                        // SecureWindow runs before the Scaffold in the same composition, so it is
                        // part of the dialog content every time this recomposes.
                        SecureWindow()
                        // Each slot lambda builds a new wrapper and calls it at once. The body
                        // receives Scaffold's inner padding, so its content can sit clear of the
                        // top bar.
                        Scaffold(topBar = { RxEditorDialogTopBar(mode, close, busy)() }, snackbarHost = { RxEditorDialogSnack(snack)() }, content = { padding -> RxEditorDialogBody4Lambda1(json, hasMeds, needWeight, weightKg, tplOn, tpl, mode, meds, testsOn, tests, exOn, exRows, exLib, rules, chambers, booked, tplBody, weightOk, name, age, inMonths, gender, weight, allergy, notesTouched, pregnant, complaints, findings, diagnosis, editMed, testInput, pickPlace, testPlace, testPlaceId, exActive, advice, followDays, pickFollow, followNote, chamber, errorMsg, busy, confirm)(padding) })
                    }

}

/** The editor's top bar: the pad's title and a close button that waits while the pad is issued. */
internal class RxEditorDialogTopBar(
    private val mode: Practice.RxMode,
    private val close: () -> Unit,
    private val busy: MutableState<Boolean>,
) {
    /**
     * Reads `busy.value` during composition, so the bar recomposes whenever `busy` changes.
     */
    @Composable
    operator fun invoke() {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Close is disabled while `busy.value` is true. Because the body holds the same `busy`
            // object, setting it true there blocks closing until it is reset to false.
            TextButton(onClick = close, enabled = !busy.value) { Text(tr("Close", "বন্ধ করুন")) }
            // The title text is the same in every mode.
            Text(tr("New prescription", "নতুন প্রেসক্রিপশন"), style = MaterialTheme.typography.titleMedium)
        }
    }
}

/** The editor's snackbar host, where template messages show. */
internal class RxEditorDialogSnack(private val snack: SnackbarHostState) {
    /**
     * Adds no state of its own and only forwards the shared host.
     */
    @Composable
    operator fun invoke() {
        // Shows whatever is posted to `snack`. For example, RxEditorDialogSnackbarAction suspends
        // in `showSnackbar` until the message here is dismissed or times out.
        SnackbarHost(snack)
    }
}
