/*
 * Maps gender codes to translated labels through tr, returning English or Bengali text.
 */
package com.garreto.blood.core

/** Gendered display labels. */
object Gender {
    fun male(): String = tr("Male", "পুরুষ")
    fun female(): String = tr("Female", "নারী")
    fun femaleOnly(): String = tr("Female only", "শুধু নারী")
    /**
     * Any other code, including null, yields an empty string.
     */
    fun text(gender: String?): String = when (gender) {
        "male" -> male()
        "female" -> female()
        else -> ""
    }
}
