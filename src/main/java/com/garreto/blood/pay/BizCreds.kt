package com.garreto.blood.pay

// Payment gateway credentials for a verify request.
class BizCreds(
    val appKey: String,
    val appSecret: String,
    val username: String,
    val password: String,
) {
    // Never leak secrets via an accidental println/log.
    override fun toString() = "BizCreds(\u2022\u2022\u2022\u2022)"
}
