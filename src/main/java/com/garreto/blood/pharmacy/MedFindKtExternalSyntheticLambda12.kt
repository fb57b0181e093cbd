/*
 * Holds only a selector and no captured state; ids 0 to 2 run their own bodies, and any other id
 * runs the PharmacyListKt body.
 */
package com.garreto.blood.pharmacy

/** Runs one of several argument-free lambda bodies, chosen by [`$r8$classId`]. */
class `MedFindKt$$ExternalSyntheticLambda12` : () -> Any? {
    @JvmField
    val `$r8$classId`: Int

    constructor(classId: Int) {
        this.`$r8$classId` = classId
    }

    override fun invoke(): Any? {
        return when (this.`$r8$classId`) {
            0 -> MedFindKt.`$r8$lambda$N_LODbjCL5I0l4DQYuXbfGz0TDI`()
            1 -> `MyPharmacyKt$MyPharmacyPanel$16`.`$r8$lambda$xOdgPPYNT3F_Y90JcinE0WSmu6k`()
            2 -> MyPharmacyKt.`$r8$lambda$GzMYXjXwO_HnnSkL2XQyNs89Ymk`()
            else -> PharmacyListKt.`$r8$lambda$ESiFk24KDeFD9iDs5vgJAIVKylQ`()
        }
    }
}
