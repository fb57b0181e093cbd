/*
 * A Compose button that asks pharmacies near the chosen district or upazila about each listed
 * medicine with an identified drug, one line after another, inside the caller's coroutine scope.
 * The caller owns the busy, info and error state, and the button reports changes only through
 * onBusy, onInfo and onError. Once info is set, the same button turns into a close action.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.listings.Listing
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedFind
import com.garreto.blood.pharmacy.MedQty
import com.garreto.blood.pharmacy.ServicesNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun FindElsewhereAsk(
    items: List<ElsewhereMed>?,
    picked: Map<Int, FindDrug>,
    upazilaId: Int?,
    district: String?,
    busy: Boolean,
    info: String?,
    scope: CoroutineScope,
    profile: Profile,
    onBusy: (Boolean) -> Unit,
    onInfo: (String?) -> Unit,
    onError: (String?) -> Unit,
    onDone: () -> Unit,
) {
    // Only lines with a known or picked drug can be asked about.
    val matched = (items ?: emptyList()).filter { it.drug != null || picked[it.i] != null }
    // The button stays usable while an answer is showing so it can close the dialog, even if there
    // is nothing left to ask.
    TextButton(
        enabled = !busy && (info != null || matched.isNotEmpty()),
        modifier = Modifier.testTag("find_elsewhere_ask"),
        onClick = {
            when {
                // After asking, the button only closes the dialog.
                info != null -> onDone()
                // A district has to be chosen before asking.
                district == null -> onError(tr("Choose a district", "জেলা বেছে নিন"))
                else -> scope.launch {
                    onBusy(true)
                    onError(null)
                    // This holds the largest count reported by any single line, not a sum: if one
                    // line reaches 3 pharmacies and another reaches 5, the message says 5.
                    var most = 0
                    // If any line's answer has the wide flag, a hint to pick an upazila is added
                    // to the message.
                    var wide = false
                    // Only the text of the last error is kept, because each later failure
                    // overwrites it.
                    var failure: String? = null
                    // One point shared by every line asked this time.
                    val point = Listing.profilePoint(profile, district, upazilaId)
                    matched.forEach { item ->
                        val drug = item.drug ?: picked[item.i] ?: return@forEach
                        try {
                            val r = MedFind.ask(
                                drug.i, district, upazilaId, point?.first, point?.second,
                                item.qty ?: 1, item.unit ?: MedQty.unitsFor(drug.form)[0],
                            )
                            if (r.n > 0) most = maxOf(most, r.n)
                            if (r.wide) wide = true
                        } catch (e: Throwable) {
                            // Cancelling the scope is rethrown so the loop stops. A timeout, which
                            // is a subclass of cancellation, counts as an ordinary failure, and
                            // the remaining lines are still asked.
                            if (e is CancellationException && e !is TimeoutCancellationException) {
                                throw e
                            }
                            failure = e.userText()
                        }
                    }
                    onBusy(false)
                    // Any positive count is treated as success, and errors from other lines are
                    // then not shown.
                    if (most > 0) {
                        // Send the user to their asked medicines in Services.
                        ServicesNav.target.value = "med_find_mine"
                        onInfo(
                            tr(
                                "Asked $most nearby pharmacies. Answers come with a notification, and in Services › Pharmacy › Find a medicine.",
                                "কাছের ${num(most)}টা দোকানকে জিজ্ঞেস করা হয়েছে। উত্তর নোটিফিকেশনে আসবে, আর সেবা › ফার্মেসি › ওষুধ খুঁজুন-এ।",
                            ) + if (wide) "\n" + tr(
                                "Choose your upazila to reach nearer shops.",
                                "কাছের দোকান পেতে উপজেলা বেছে নিন।",
                            ) else "",
                        )
                    } else {
                        // failure is null when no line threw but none reached a pharmacy, so the
                        // generic message is shown instead.
                        onError(failure ?: tr(
                            "No pharmacy nearby can take a question right now. Try again later.",
                            "এই মুহূর্তে কাছের কোনো ফার্মেসি জিজ্ঞাসা নেওয়ার মতো নেই। একটু পরে আবার চেষ্টা করুন।",
                        ))
                    }
                }
            }
        },
    ) {
        // Once an answer is shown, the button reads "Done" and has no icon.
        val done = info != null
        ButtonContent(
            busy,
            if (done) tr("Done", "ঠিক আছে") else tr(
                "Ask nearby pharmacies",
                "কাছের দোকানে জিজ্ঞেস করুন",
            ),
            if (done) null else R.drawable.ic_send,
        )
    }
}
