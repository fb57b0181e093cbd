/*
 * Zero-argument callback that holds one PkgType and forwards it to one of six packageTypeAction
 * targets chosen by classId; any value above 4, such as 7, selects lambda$5.
 */
package com.garreto.blood.doctor.packages

class PackageTypesKtExternalSyntheticLambda13(private val type: PkgType, private val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> `packageTypeAction$lambda$0`(type)
            1 -> `packageTypeAction$lambda$1`(type)
            2 -> `packageTypeAction$lambda$2`(type)
            3 -> `packageTypeAction$lambda$3`(type)
            4 -> `packageTypeAction$lambda$4`(type)
            else -> `packageTypeAction$lambda$5`(type)
        }
    }
}
