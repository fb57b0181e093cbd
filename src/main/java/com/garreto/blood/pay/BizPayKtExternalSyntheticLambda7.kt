/*
 * Stores two untyped captured values and an id. invoke casts them to the types that the id's
 * target function expects and then calls it, so the values given at construction must match the
 * id.
 */
package com.garreto.blood.pay

import android.content.Context
import androidx.compose.runtime.MutableState

/** Shared no-argument callback over two captured values; [`$r8$classId`] selects the lambda body to run. */
class `BizPayKt$$ExternalSyntheticLambda7`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?
) : Function0<Any?> {

    override fun invoke(): Any? {
        val obj = `f$0`
        val obj2 = `f$1`
        // A mismatched pair throws ClassCastException here, for example id 4 with a String in f$0
        // instead of a Context.
        return when (`$r8$classId`) {
            0 -> BizPayKt.`$r8$lambda$UUtdqZTxBEr0iYcc1WXsvpwuwws`(obj as String, obj2 as String)
            1 -> {
                val method = obj2 as PayMethod
                `PaySheetKt$PayMethodPicker$2$1`.`$r8$lambda$45NTcg6E4h_Umb9pgIcK8YO0RW8`(obj as Function1<*, *>, method)
            }
            // Ids 2 and 3 both take a MutableState as the second value but differ in the first: a
            // PaySettings for id 2 and a function for id 3.
            2 -> PayBusinessKt.`$r8$lambda$NqiheOz8EM6e8N3oJmm7m2zeLAA`(obj as PaySettings, obj2 as MutableState<*>)
            3 -> PayBusinessKt.`$r8$lambda$tFbtjzdq5XbAqQmtufezHuWdbNY`(obj as Function1<*, *>, obj2 as MutableState<*>)
            4 -> {
                val proof = obj2 as PayProof
                PaySheetKt.`$r8$lambda$7SYPNHy247mrXOg1WGSdDhVuFpc`(obj as Context, proof)
            }
            else -> PaySheetKt.`$r8$lambda$jPH1GhSLbByz9o4ZweFGTt7cOXA`(obj as PayRequest, obj2 as List<*>)
        }
    }
}
