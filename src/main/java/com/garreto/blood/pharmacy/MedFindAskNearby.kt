/*
 * Runs one ask to nearby pharmacies for a drug. It raises the busy flag, clears the old error, and
 * sends the drug, place, amount and unit. It then turns the reply or the failure into messages for
 * the user. The panel's states are shared with the UI, so every write here shows up there. A
 * positive reply also clears the chosen drug and the search text and bumps the reload counter.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.listings.Listing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.coroutines.cancellation.CancellationException

/** Asks nearby pharmacies about the chosen drug and reports the outcome through the panel's states. */
internal class MedFindPanelAskNearby(
    private val profile: Profile,
    private val d: String,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val upazilaId: MutableState<Int?>,
    private val c: FindDrug,
    private val qty: MutableIntState,
    private val unit: MutableState<String>,
    private val infoMsg: MutableState<String?>,
    private val chosen: MutableState<FindDrug?>,
    private val query: MutableState<String>,
    private val reload: MutableIntState,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        busy.value = true
        errorMsg.value = null
        // The point comes from the profile, the district and any chosen upazila. When it is null,
        // null coordinates are sent.
        val point = Listing.profilePoint(profile, d, upazilaId.value)
        val result = try {
            Result.success(
                MedFind.ask(c.i, d, upazilaId.value, point?.first, point?.second, qty.intValue, unit.value)
            )
        } catch (e: Throwable) {
            // Cancellation goes on up, but a timeout is shown to the user like any other failure
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            Result.failure(e)
        }
        result.onSuccess { ask ->
            val n = ask.n
            // The count picks the message. Zero means the district has no joined pharmacy, and a
            // negative value means none can take a question now. Any positive count is reported,
            // so for example 3 gives "Asked 3 nearby pharmacies."
            if (n == 0) {
                errorMsg.value = tr(
                    "No pharmacy in this district has joined the app yet.",
                    "এই জেলায় এখনো অ্যাপে কোনো ফার্মেসি যোগ হয়নি।"
                )
            } else if (n < 0) {
                errorMsg.value = tr(
                    "No pharmacy nearby can take a question right now (closed or busy). Please try again later.",
                    "এই মুহূর্তে কাছের কোনো ফার্মেসি খোলা বা জিজ্ঞাসা নেওয়ার মতো নেই। একটু পরে আবার চেষ্টা করুন।"
                )
            } else {
                // When the reply is wide, a second line asks the user to choose an upazila to
                // reach nearer shops.
                infoMsg.value = tr(
                    "Asked $n nearby pharmacies. Answers will appear below, with a notification.",
                    "কাছের " + num(n) + "টা দোকানকে জিজ্ঞেস করা হয়েছে। উত্তর নিচে আসবে, নোটিফিকেশনও পাবেন।"
                ) + (if (ask.wide) {
                    "\n" + tr(
                        "Choose your upazila to reach nearer shops.",
                        "কাছের দোকান পেতে উপজেলা বেছে নিন।"
                    )
                } else {
                    ""
                })
                // The pick and the query are cleared, and reload is bumped, only after a positive
                // count.
                chosen.value = null
                query.value = ""
                reload.intValue++
            }
        }
        result.exceptionOrNull()?.let {
            errorMsg.value = it.userText()
        }
        // A rethrown cancellation leaves the method before this line, so busy is not reset on that
        // path.
        busy.value = false
    }
}
