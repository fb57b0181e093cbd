/*
 * Confirms a care link through the API using its caretaker uid.
 */
package com.garreto.blood.account

internal suspend fun confirmCareLink(c: CareLink) {
    CareApi.confirm(c.caretakerUid)
}
