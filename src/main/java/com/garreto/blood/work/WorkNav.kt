package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr

/** Transient handoffs from elsewhere in the app into Work. */
object WorkNav {
    /** true → open the "add your business" kind picker. */
    val picker = mutableStateOf(false, neverEqualPolicy())
    /** A screen to deep-open, or null. */
    val target = mutableStateOf<String?>(null, neverEqualPolicy())
    /** true → open the badge. */
    val openBadge = mutableStateOf(false, neverEqualPolicy())
    /** true → start the "join" flow. */
    val join = mutableStateOf(false, neverEqualPolicy())

    /** The one "add your business" entry: gate first, then open the kind picker. */
    fun startAdd() = LoginGate.require(tr("Log in to add your business", "আপনার ব্যবসা যোগ করতে লগইন করুন")) { picker.value = true }

    /** "Join" for the current user: the add-flow for a logged-in user who already has a business,
     *  otherwise the join flow. */
    fun startJoin() {
        // Guests and users without a business get the join flow, so only a logged-in owner reaches
        // [startAdd]. With neverEqualPolicy, setting true again while it is already true still
        // notifies observers.
        if (LoginGate.isGuest() || !MyWork.has) { join.value = true; return }
        startAdd()
    }
}
