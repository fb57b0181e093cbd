/*
 * Holds one trusted safety contact as built by SafetyApi.contact from server JSON.
 */
package com.garreto.blood.doctor

/**
 * name is null when blank; pending and since fall back to false and 0 when absent.
 */
data class SafetyContact(val mode: String, val name: String?, val pending: Boolean, val since: Long)
