/*
 * Stores a target and a changed mask. When invoked with a Composer and update flags, it sends the
 * target, cast by classId, to one composable: 0 home section, 1 action button, 2 report row,
 * anything else report title. A target whose type doesn't match its classId makes the cast throw.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composer
import com.garreto.blood.rx.PharmacyHome
import org.json.JSONObject

// Restart lambda shared by panes and reports; classId picks which body runs.
class PharmacyPanesExternalLambda7(target: Any?, changed: Int, classId: Int) : (Any?, Any?) -> Any? {
    @JvmField val classId: Int = classId
    @JvmField val target: Any? = target
    @JvmField val changed: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val id = classId
        val composer = p1 as Composer
        val updateFlags = p2 as Int
        return when (id) {
            0 -> pharmacyHomeSection(target as PharmacyHome, changed, composer, updateFlags)
            1 -> pharmacyActionButton(target as Function0<*>, changed, composer, updateFlags)
            2 -> reportRow(target as JSONObject, changed, composer, updateFlags)
            else -> reportTitle(target as String, changed, composer, updateFlags)
        }
    }
}
