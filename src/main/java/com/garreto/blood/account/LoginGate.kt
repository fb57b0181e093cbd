package com.garreto.blood.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// ============================================================
// LoginGate — লগইন/প্রোফাইল অবস্থা ধরে রাখে এবং লগইন লাগে এমন কাজকে
// প্রয়োজনে অপেক্ষমাণ (pending) রাখে।
// ============================================================
object LoginGate {
    // neverEqualPolicy: একই মান আবার বসালেও পর্যবেক্ষকরা পরিবর্তন হিসেবে পায়।
    val uid = mutableStateOf<String?>(null, neverEqualPolicy())
    val profileReady = mutableStateOf<Boolean>(false, neverEqualPolicy())
    val isDonor = mutableStateOf<Boolean>(false, neverEqualPolicy())
    val pending = mutableStateOf<Pending?>(null, neverEqualPolicy())

    /**
     * Guest status depends only on uid, not profileReady.
     */
    fun isGuest(): Boolean = uid.value == null

    class Pending(val reason: String, val donor: Boolean, val then: () -> Unit)

    /** কোনো কারণ ছাড়া লগইন শিট খোলে; পরে কিছু চালায় না। */
    fun login() {
        /**
         * neverEqualPolicy lets this reopen the sheet even when pending is already set.
         */
        pending.value = Pending("", false) {}
    }

    /** অতিথি, অসম্পূর্ণ প্রোফাইল বা (donor চাইলে) রক্তদাতা নয় এমন হলে কাজটা pending-এ রাখে; নইলে সাথে সাথে চালায়। */
    fun require(reason: String, donor: Boolean = false, then: () -> Unit) {
        // && binds tighter than ||, so the donor check applies only when donor is true. Otherwise
        // then runs immediately on the calling thread.
        if (isGuest() || !profileReady.value || donor && !isDonor.value) pending.value = Pending(reason, donor, then) else then()
    }
}
