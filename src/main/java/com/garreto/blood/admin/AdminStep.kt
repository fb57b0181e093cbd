package com.garreto.blood.admin

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import kotlinx.coroutines.CompletableDeferred

/**
 * Second-factor prompt for admin actions. A server error with code `mfa_required` or
 * `mfa_step_up` shows a code dialog, and the caller suspends until the dialog answers it.
 */
object AdminStep {
    const val REQUIRED = "mfa_required"
    const val STEP_UP = "mfa_step_up"

    /** One outstanding prompt; the dialog answers exactly it and the gated call waits on
     *  `answer`. null = completed with no code. */
    data class Ask(val stepUp: Boolean, val message: String, val answer: CompletableDeferred<String?>)

    /**
     * neverEqualPolicy makes every write notify observers, even one equal to the current value.
     */
    val prompt = mutableStateOf<Ask?>(null, neverEqualPolicy())

    /**
     * The prompt is cleared before completing, so the resumed caller's finally never sees itself
     * as current.
     */
    fun answer(code: String?) { prompt.value.also { prompt.value = null }?.answer?.complete(code) }

    /** Show the code dialog and suspend until [answer] resolves it. */
    suspend fun ask(e: ServerError): String? {
        prompt.value?.answer?.complete(null)   // complete any earlier waiter with no code
        val mine = Ask(e.code == STEP_UP, e.userText(), CompletableDeferred())
        prompt.value = mine
        // Cancelling the waiting caller also runs the finally, so its dialog is removed.
        return try {
            mine.answer.await()
        } finally {
            if (prompt.value === mine) prompt.value = null   // clear the prompt only if it is still ours
        }
    }

    /** Normalise a pasted code: Bengali digits -> ASCII, then keep the digits. Accepts a
     *  6-digit TOTP when the input has no letters, or (when [stepUp]) an 8-character
     *  alphanumeric backup code, uppercased; anything else is null. */
    fun clean(raw: String, stepUp: Boolean): String? {
        val n = raw.map { if (it in '\u09E6'..'\u09EF') ('0' + (it - '\u09E6')) else it }
            .joinToString("")
        val digits = n.filter { it.isDigit() }
        // For example, "123 456" gives "123456". Letters are checked on the raw input, so "12a456"
        // is rejected.
        if (digits.length == 6 && raw.none { it.isLetter() }) return digits          // pure TOTP
        if (stepUp) {
            // For example, "abcd-1234" gives "ABCD1234".
            val alnum = raw.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }   // backup code
            if (alnum.length == 8) return alnum
        }
        return null
    }

    /** True for the two second-factor error codes; ignores other server errors. */
    fun handles(e: ServerError) = e.code == REQUIRED || e.code == STEP_UP
}
