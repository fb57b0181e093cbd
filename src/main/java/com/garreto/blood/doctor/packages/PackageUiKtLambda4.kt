/*
 * Stores the full argument set for one of two composables and, when invoked with a Composer and an
 * Int, calls that composable again with the stored values. The two public constructors differ in
 * parameter order and in the type of extra. Each one fixes classId, so the cast of extra in invoke
 * matches the constructor that was used.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.shop.counter.PinLockKt

/**
 * Shared recompose lambda for two composables; [classId] picks which one is run again.
 */
class PackageUiKtLambda4 private constructor(
    val classId: Int,
    val text: String,
    val onChange: Function1<*, *>,
    val modifier: Modifier,
    val flag: Boolean,
    val label: String,
    val secondText: String,
    val secondFlag: Boolean,
    val number: Int,
    val extra: Any?,
    val changed: Int,
    val defaultMask: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * This constructor serves the PkgUiKt branch: it sets classId to 0 and requires extra to be a
     * String.
     */
    constructor(
        text: String,
        onChange: Function1<*, *>,
        modifier: Modifier,
        flag: Boolean,
        label: String,
        secondText: String,
        secondFlag: Boolean,
        number: Int,
        extra: String,
        changed: Int,
        defaultMask: Int,
    ) : this(0, text, onChange, modifier, flag, label, secondText, secondFlag, number, extra, changed, defaultMask)

    /**
     * This constructor serves the PinLockKt branch: label comes before modifier and secondText
     * after number, classId is set to 1, and extra must be a Function0.
     */
    constructor(
        text: String,
        onChange: Function1<*, *>,
        label: String,
        modifier: Modifier,
        flag: Boolean,
        secondFlag: Boolean,
        number: Int,
        secondText: String,
        extra: Function0<*>,
        changed: Int,
        defaultMask: Int,
    ) : this(1, text, onChange, modifier, flag, label, secondText, secondFlag, number, extra, changed, defaultMask)

    /**
     * p1 must be a Composer and p2 an Int; changed and defaultMask pass through as stored,
     * followed by the composer and p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId) {
            0 -> {
                val composer = p1 as Composer
                val intValue = p2 as Int
                PkgUiKt.`$r8$lambda$Nzo6_XWe2cWhFKGOB_aNc0Cv_f8`(
                    text, onChange, modifier, flag, label, secondText, secondFlag, number,
                    extra as String, changed, defaultMask, composer, intValue,
                )
            }
            else -> {
                val composer = p1 as Composer
                val intValue = p2 as Int
                // Arguments follow this branch's constructor order rather than the primary one, so
                // label precedes modifier here.
                PinLockKt.`$r8$lambda$Pj_xSH_glElC7Gw_KzMqdET3Wq4`(
                    text, onChange, label, modifier, flag, secondFlag, number, secondText,
                    extra as Function0<*>, changed, defaultMask, composer, intValue,
                )
            }
        }
    }
}
