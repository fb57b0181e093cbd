package com.garreto.blood.core

/**
 * A network failure whose message is meant to be shown to the user verbatim.
 */
class NetworkError(message: String) : IllegalStateException(message), UserFacing
