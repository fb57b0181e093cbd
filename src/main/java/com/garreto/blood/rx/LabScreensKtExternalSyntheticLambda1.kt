/*
 * Holds an optional one-argument function and a Lab, and on a no-argument call passes both to one
 * of four LabScreensKt functions chosen by `$r8$classId`.
 */
package com.garreto.blood.rx

class `LabScreensKt$$ExternalSyntheticLambda1`(
    @JvmField val `f$0`: Function1<*, *>?,
    @JvmField val `f$1`: Lab?,
    @JvmField val `$r8$classId`: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Any id other than 0, 1 or 2 takes the last branch, so for example id 9 still runs the
        // fourth function.
        return when (`$r8$classId`) {
            0 -> LabScreensKt.`$r8$lambda$NsGdQpYqwXbcOvjgjQ9oCAmFnAY`(`f$0`, `f$1`)
            1 -> LabScreensKt.`$r8$lambda$5kXYyYr8adWXnJH2lj9L85GfEHs`(`f$0`, `f$1`)
            2 -> LabScreensKt.`$r8$lambda$EqpwD8yIwyX11NMclIUl4sjROUc`(`f$0`, `f$1`)
            else -> LabScreensKt.`$r8$lambda$3hohCSwmpIug56rdl_ZfqdQj1Ug`(`f$0`, `f$1`)
        }
    }
}
