/*
 * Holds the arguments of one composable call so that it can be run again with a new Composer and
 * int; the stored fields are passed back unchanged, and only classId picks which of three
 * composables receives them.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

import com.garreto.blood.doctor.packages.PkgList
import com.garreto.blood.doctor.packages.packagesListPane
import com.garreto.blood.doctor.packages.packagesPane

/** Re-runs a bank offer row or a packages pane when its composition group restarts; [classId] selects which. */
class BankOffersPaneRestart(
    val item: Any,
    val text: String,
    val flag: Boolean,
    val text1: String,
    val callback: Function1<*, *>,
    val callback1: Function<*>,
    val callback2: Function<*>,
    val changed: Int,
    val classId: Int,
) : (Composer, Int) -> Any? {

    /**
     * The cast of item throws ClassCastException if it has the wrong type, but the casts to
     * function types are unchecked, so a callback of the wrong shape fails only when it is finally
     * called.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, intValue: Int): Any? = when (classId) {
        // classId 0 treats all three callbacks as one-argument functions.
        0 -> bankOffersRowContent(
            item as BankRequest, text, flag, text1,
            callback as (Any?) -> Unit, callback1 as (Any?) -> Unit, callback2 as (Any?) -> Unit,
            changed, composer, intValue,
        )
        // Both packages branches read callback1 as taking no arguments and callback2 as taking
        // four, and any classId other than 0 or 1 reaches packagesPane.
        1 -> packagesListPane(
            item as PkgList, text, flag, text1,
            callback as (Any?) -> Unit, callback1 as () -> Unit,
            callback2 as Function4<Any?, Any?, Any?, Any?, Unit>,
            changed, composer, intValue,
        )
        else -> packagesPane(
            item as PkgList, text, flag, text1,
            callback as (Any?) -> Unit, callback1 as () -> Unit,
            callback2 as Function4<Any?, Any?, Any?, Any?, Unit>,
            changed, composer, intValue,
        )
    }
}
