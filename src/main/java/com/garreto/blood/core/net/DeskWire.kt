package com.garreto.blood.core.net

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

/**
 * Supplies device identity, signing, server-clock and session callbacks to the net layer.
 */
interface DeskWire {
    val deviceId: String

    /**
     * Signs the given bytes and may fail on I/O, key or algorithm errors.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun deviceSig(bytes: ByteArray): String

    fun learnServerTime(serverTime: Long)

    val session: Boolean

    /**
     * Asks for an online approval of a refused staff discount; the approval is sent as
     * `approvedBy`, or null when nobody approved.
     */
    suspend fun approveOnline(action: String, serverError: ServerError): Any?

    fun onRevoked()

    fun onEnded()
}
