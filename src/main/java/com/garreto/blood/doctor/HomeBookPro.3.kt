/*
 * A Compose screen for closing out a home booking. It turns the booking's services and fees into
 * editable amount rows, then works out a total after discount, the advance already paid and the
 * amount left to collect. A confirm button runs onDone in a coroutine and shows a toast if it
 * throws. The private helpers around it only read or write single Compose state holders; a write
 * makes every composable that read the value recompose.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.num
import kotlinx.coroutines.launch

/**
 * Each getter and setter pair below reads or replaces the value of the holder passed in and keeps
 * no state of its own.
 */
private fun getPage(state: MutableState<HomeBookPage>): HomeBookPage = state.value

private fun setPage(state: MutableState<HomeBookPage>, page: HomeBookPage) {
    state.value = page
}

private fun getBookings(state: MutableState<List<HomeBooking>>): List<HomeBooking> = state.value

private fun setBookings(state: MutableState<List<HomeBooking>>, list1: List<HomeBooking>) {
    state.value = list1
}

private fun getQuery(state: MutableState<String?>): String? = state.value

private fun setQuery(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getSelectedKey(state: MutableState<String?>): String? = state.value

private fun setSelectedKey(state: MutableState<String?>, s: String?) {
    state.value = s
}

/**
 * MutableIntState is read and written through intValue, so the count is never boxed.
 */
private fun getTapCount(state: MutableIntState): Int = state.intValue

private fun setTapCount(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * The holder is created fresh on every call, so a caller inside composition must wrap it in
 * remember to keep its text across recompositions.
 */
private fun createTextState(s: String?): MutableState<String?> = mutableStateOf(s)

private fun getTextField(state: MutableState<String?>): String? = state.value

private fun setTextField(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getSelectedBooking(state: MutableState<HomeBooking?>): HomeBooking? = state.value

private fun setSelectedBooking(state: MutableState<HomeBooking?>, booking: HomeBooking?) {
    state.value = booking
}

private fun getFlagObject(state: MutableState<Boolean?>): Boolean? = state.value

private fun setFlagObject(state: MutableState<Boolean?>, b: Boolean?) {
    state.value = b
}

private fun getFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getNote(state: MutableState<String?>): String? = state.value

private fun setNote(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getAmountText(state: MutableState<String?>): String? = state.value

private fun setAmountText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getCounter(state: MutableIntState): Int = state.intValue

private fun setCounter(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun getEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setEnabled(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getDetail(state: MutableState<String?>): String? = state.value

private fun setDetail(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getSelectedPay(state: MutableState<HomePay?>): HomePay? = state.value

private fun setSelectedPay(state: MutableState<HomePay?>, pay: HomePay?) {
    state.value = pay
}

// A key other than the current one is handed on; otherwise the text is stored
// locally and the tap count goes up.
private fun handleTextChange(
    s: String, function: (String, String) -> Unit, state: MutableState<String?>,
    state1: MutableIntState, s1: String?, s2: String,
) {
    // For example, with s = "a" and s1 = "b", function("b", s2) runs and nothing local changes.
    // With s1 null or "a", s2 is stored and a tap count of 3 becomes 4.
    if (s1 != null && s1 != s) {
        function(s1, s2)
    } else {
        setTextField(state, s2)
        setTapCount(state1, getTapCount(state1) + 1)
    }
}

private fun clearTextField(state: MutableState<String?>) {
    // Afterwards getTextField returns null, not an empty string.
    setTextField(state, null)
}

private fun getPayments(state: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> = state.value

private fun setPayments(state: MutableState<List<Pair<String, String>>>, list1: List<Pair<String, String>>) {
    state.value = list1
}

private fun getNightFeeText(state: MutableState<String?>): String? = state.value

private fun setNightFeeText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getTravelFeeText(state: MutableState<String?>): String? = state.value

private fun setTravelFeeText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getCashText(state: MutableState<String?>): String? = state.value

private fun setCashText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getAmountOverride(state: MutableState<String?>): String? = state.value

private fun setAmountOverride(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getReceivedText(state: MutableState<String?>): String? = state.value

private fun setReceivedText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getPaidFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setPaidFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getNoteText(state: MutableState<String?>): String? = state.value

private fun setNoteText(state: MutableState<String?>, s: String?) {
    state.value = s
}

@Composable
fun HomeDoneScreen(
    booking: HomeBooking, onBack: () -> Unit, useInventory: Boolean = featureOn("inv_home"),
    onDone: () -> Unit,
) {
    // Only the exact string "done" counts as finished; every other status, including different
    // letter case, leaves the advance in play.
    val isDone = booking.status == "done"
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // one editable row per booked service: its name and fee.
    val services = remember(booking.id) {
        // A service with a blank name falls back to HomeServices.label. Editing a row replaces the
        // whole list, so Compose sees a new value. Because the remember is keyed on booking.id,
        // edits survive recomposition but reset when another booking is shown.
        mutableStateOf(
            booking.services.map { svc ->
                (svc.name.ifBlank { HomeServices.label(svc.service) }) to homeAmountText(svc.fee)
            },
        )
    }
    // house visit: editable amounts for the night and travel fees, shown only
    // when the booking has them.
    val nightFee = remember(booking.id) { mutableStateOf(homeAmountText(booking.nightFee.takeIf { it > 0 })) }
    // A travel fee of zero or less passes null to homeAmountText instead of the number.
    val travelFee = remember(booking.id) { mutableStateOf(homeAmountText(booking.travelFee.takeIf { it > 0 })) }
    // The final bill: services + night fee + travel fee - discount, floored at zero.
    val subtotal = services.value.sumOf { (_, amt) -> homeAmount(amt) ?: 0L } +
        (if (booking.nightFee > 0) homeAmount(nightFee.value) ?: 0L else 0L) +
        (if (booking.travelFee > 0) homeAmount(travelFee.value) ?: 0L else 0L)
    // Any text that homeAmount turns into null counts as a discount of 0.
    val discount = remember(booking.id) { mutableStateOf(num(0)) }
    // Example: services 1500 and 500, night fee 300 and travel fee 200 give a subtotal of 2500. A
    // discount of 3000 would give -500, which is floored to 0.
    val total = (subtotal - (homeAmount(discount.value) ?: 0L)).coerceAtLeast(0)
    // what was paid earlier; nothing counts once the booking is done.
    val advancePaid = if (isDone) 0L else Math.round(booking.paid)
    // with the inventory addon off there are no breakdown fees, so this section
    // just settles the booking total.
    val roomToCollect = if (useInventory) (total - advancePaid).coerceAtLeast(0)
        else Math.round((booking.totalOrSum - booking.paid).coerceAtLeast(0.0))

    // the amount box defaults to what is still due, in cash.
    val paymentMode = remember(booking.id) { mutableStateOf("cash") }
    // While this is null, the field shows num(roomToCollect) and follows every change to the
    // totals. After the first keystroke the typed text stays, even if the totals move.
    val advance = remember(booking.id) { mutableStateOf<String?>(null) }
    // This holder is not keyed on booking.id. It only drives the confirm button's loading state.
    val receiving = remember { mutableStateOf(false) }
    val financeNote = remember { mutableStateOf<String?>(null) }

    // The patient's name is the page title. onBack and the "home_done_form" tag go to HomePage
    // along with the content below.
    HomePage(booking.patientName, onBack, "home_done_form") {

        // ---- finance dashboard (shown only when the inventory addon is on) ----
        if (useInventory) {
        // This whole card is composed only when useInventory is true. With it off, the screen
        // starts at "Settle now".
        Text("Final bill", fontWeight = FontWeight.Bold, fontSize = 15.sp)

        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(ColorSurfaceMuted)) {
            // A row edit copies the list and puts name to v at index i, keeping the row's name.
            // The subtotal is then recomputed on the next composition.
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // services
                services.value.forEachIndexed { i, (name, amt) ->
                    AmountField(name, amt) { v -> services.value = services.value.toMutableList().also { it[i] = name to v } }
                }
                // house-visit fees (only when present on the booking)
                if (booking.nightFee > 0) AmountField("Night check fee", nightFee.value) { nightFee.value = it }
                // The night and travel fields appear only when the booking's own fee is positive,
                // which matches the subtotal adding them only in that case.
                if (booking.travelFee > 0) AmountField("Travel fee", travelFee.value) { travelFee.value = it }

                // Whatever is typed here is subtracted from the subtotal, and the result cannot
                // drop below 0.
                AmountField("Discount", discount.value) { discount.value = it }

                HorizontalDivider(color = ColorHairline)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Total", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.weight(1f))
                    // total is recomputed on every composition from the current field texts, so it
                    // updates as the user types.
                    Text(fmtRs(total), fontWeight = FontWeight.ExtraBold, color = ColorAccentDeep, fontSize = 16.sp)
                }
                // For a done booking advancePaid is 0, so this line never shows.
                if (advancePaid > 0) InfoLine("Advance (paid earlier)", fmtRs(advancePaid))
                
            }
        }
        } // useInventory

        // ---- settle now ----
        Text("Settle now", fontWeight = FontWeight.Bold, fontSize = 15.sp)
        // This card is always shown, whether or not the inventory section is on.
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(ColorSurfaceMuted)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Collected (you)", Modifier.weight(1f), color = ColorTextSecondary)
                    // With inventory on, a total of 2500 and an advance of 1000 show 1500. With it
                    // off, totalOrSum 2000.4 and paid 500 give round(1500.4) = 1500.
                    Text(fmtRs(roomToCollect), fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chip whose key equals paymentMode is drawn as selected, and tapping a
                    // chip stores its key. Only "cash" and "online" are offered.
                    listOf("cash" to "Cash", "online" to "Online").forEach { (k, label) ->
                        ModeChip(label, paymentMode.value == k) { paymentMode.value = k }
                    }
                }
                // This field shows either the user's text or the default amount still due.
                OutlinedTextField(
                    advance.value ?: num(roomToCollect), { advance.value = it },
                    label = { Text("Advance received now (Rs)") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
                // A null note is shown as an empty field, and the first edit stores real text.
                OutlinedTextField(
                    financeNote.value ?: "", { financeNote.value = it },
                    label = { Text("Note to patient (optional)") }, minLines = 2, modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // An empty or unparseable amount counts as 0.
        val collecting = homeAmount(advance.value ?: num(roomToCollect)) ?: 0L
        // with inventory off, the earlier payment plus the remaining balance;
        // otherwise the advance plus what is collected now.
        val collectTotal = if (useInventory) advancePaid + collecting else Math.round(booking.paid) + roomToCollect
        // With inventory on, an advance of 1000 plus 1500 collected now gives a label of 2500.
        // With it off, round(paid 500) + 1500 gives 2000. The button shows loading while receiving
        // is true.
        FilledButton(text = "Confirm bill · ${fmtRs(collectTotal)}", loading = receiving.value, onClick = {
            receiving.value = true
            scope.launch {
                // runCatching turns an exception from onDone into a toast, so the coroutine still
                // reaches the reset below.
                runCatching { onDone() }
                    .onFailure { toast(context, "Could not save the bill") }
                // This line runs after both success and failure, so the button always leaves its
                // loading state.
                receiving.value = false
            }
        })
    }
}
