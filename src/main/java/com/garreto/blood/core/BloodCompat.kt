package com.garreto.blood.core

object BloodCompat {
    /**
     * For each patient group, the donor groups that can give to it.
     */
    private val donorsFor: Map<String, Set<String>> = mapOf(
        "O-" to setOf("O-"),
        "O+" to setOf("O+", "O-"),
        "A-" to setOf("A-", "O-"),
        "A+" to setOf("A+", "A-", "O+", "O-"),
        "B-" to setOf("B-", "O-"),
        "B+" to setOf("B+", "B-", "O+", "O-"),
        "AB-" to setOf("AB-", "A-", "B-", "O-"),
        "AB+" to Rules.BLOOD_GROUPS.toSet(),
    )

    /** Can donor [donorGroup] supply the patient [patientGroup] with blood? */
    fun canDonate(donorGroup: String, patientGroup: String): Boolean =
        donorsFor[patientGroup]?.contains(donorGroup) == true

    /** Which blood groups will this donor supply the product to? */
    fun patientsFor(donorGroup: String): List<String> =
        Rules.BLOOD_GROUPS.filter { canDonate(donorGroup, it) }

    /**
     * Per-component compatibility (only an approximation, the lab has the last word):
     *  - red cells: the ABO/Rh donor table above;
     *  - plasma: AB gives to everyone, A to A and O, B to B and O, O only to O;
     *  - other components: same ABO group, and a negative donor or a positive patient.
     */
    fun canDonate(donorGroup: String, patientGroup: String, component: String): Boolean {
        // Groups outside Rules.BLOOD_GROUPS are rejected before abo() strips their last character.
        if (patientGroup !in Rules.BLOOD_GROUPS || donorGroup !in Rules.BLOOD_GROUPS) return false
        // Whole blood, platelets, other and any unknown component code take the else rule.
        return when (component) {
            BloodComponent.RED_CELLS -> canDonate(donorGroup, patientGroup)
            // Plasma compares only the ABO part, so the Rh sign never matters here.
            BloodComponent.PLASMA -> plasmaOk(abo(donorGroup), abo(patientGroup))
            else -> abo(donorGroup) == abo(patientGroup) &&
                (patientGroup.endsWith("+") || donorGroup.endsWith("-"))
        }
    }

    /**
     * Drops the trailing Rh sign: "AB-" gives "AB", "O+" gives "O".
     */
    private fun abo(g: String) = g.dropLast(1)

    /**
     * Any other ABO part, in practice O, gives only to O.
     */
    private fun plasmaOk(d: String, p: String) = when (d) {
        "AB" -> true
        "A" -> p == "A" || p == "O"
        "B" -> p == "B" || p == "O"
        else -> p == "O"
    }
}
