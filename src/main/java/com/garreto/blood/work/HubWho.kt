/*
 * Maps a role and optional business to a box kind, business id and sender label.
 */
package com.garreto.blood.work

/** Which box a session works in, derived from its role and business. */
data class HubWho(
    val kind: String,
    val bizId: String?,
    val who: String,
) {
    companion object {
        fun of(role: String, biz: MyBiz?) = when {
            // Prefix matches; pharmacy and lab roles take the shop id.
            role.startsWith("pharmacy") -> HubWho("pharmacy", biz?.shopId, "pharmacy")
            role.startsWith("lab") -> HubWho("lab", biz?.shopId, "lab")
            role == "ambulance" -> HubWho("ambulance", null, "ambulance")
            // Label is org if the role or biz.org says so, else bloodbank.
            role == "bloodbank" || role == "org" ->
                HubWho(
                    "bloodbank", biz?.bankId,
                    if (role == "org" || biz?.org == true) "org" else "bloodbank",
                )

            else -> HubWho("doctor", null, "doctor")
        }
    }
}
