package com.garreto.blood.core.net

/** A call that needs someone signed in was made while nobody is; [message] says what to do. */
class LoginRequired(message: String) : Exception(message)
