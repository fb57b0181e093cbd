/*
 * Adapts a String callback into one of five RxExercisesKt bodies chosen by classId, each given the
 * same captured function and form plus the incoming text.
 */
package com.garreto.blood.rx

/** Holds captured values and forwards to one of several form-update lambda bodies chosen by [classId]. */
class RxExercisesLambda29(
    val function: Function1<*, *>?,
    val form: ExForm?,
    val classId: Int
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        // A null argument passes this nullable cast, while anything other than a String throws.
        // Ids 4 and above, and negatives, reach the last body.
        val str = o as String?
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$iW51woOtpAqxSPCkXlSV9zHtOnw`(function, form, str)
            1 -> RxExercisesKt.`$r8$lambda$c5izkrVM7gjWVOWFrYmFirQB4tw`(function, form, str)
            2 -> RxExercisesKt.`$r8$lambda$NizpphWS45ykdiJChsx9taTJSmA`(function, form, str)
            3 -> RxExercisesKt.`$r8$lambda$1PcX2B_Z5cLI7JX53uAVNlUzxa8`(function, form, str)
            else -> RxExercisesKt.`$r8$lambda$KgrqbzvAHt_kpVOVYDdXYOf__uw`(function, form, str)
        }
    }
}
