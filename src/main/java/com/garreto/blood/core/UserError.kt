package com.garreto.blood.core

/**
 * An error whose message is written to be shown to the person using the app.
 */
class UserError(message: String, val report: Boolean = false) : IllegalStateException(message), UserFacing
