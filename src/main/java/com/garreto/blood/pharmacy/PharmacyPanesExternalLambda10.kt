/*
 * Stores a home, an action callback and a changed mask. When invoked with a Composer and update
 * flags, it casts them and forwards all five values to a content function. classId 0 runs
 * pharmacyHomeContent, and any other value runs pharmacyPanesContent.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composer
import com.garreto.blood.rx.PharmacyHome

// Restart lambda for the pharmacy panes; classId picks which body runs.
class PharmacyPanesExternalLambda10(
    home: PharmacyHome,
    onAction: Function1<*, *>,
    changed: Int,
    classId: Int,
) : (Any?, Any?) -> Any? {
    @JvmField val classId: Int = classId
    @JvmField val home: PharmacyHome = home
    @JvmField val onAction: Function1<*, *> = onAction
    @JvmField val changed: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val id = classId
        // These casts throw ClassCastException if the caller passes anything but a Composer and an
        // Int.
        val composer = p1 as Composer
        val updateFlags = p2 as Int
        return when (id) {
            0 -> pharmacyHomeContent(home, onAction, changed, composer, updateFlags)
            else -> pharmacyPanesContent(home, onAction, changed, composer, updateFlags)
        }
    }
}
