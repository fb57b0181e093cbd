package com.garreto.blood.core.net

import com.garreto.blood.core.ErrorFilter
import org.json.JSONObject

/**
 * A refusal from the server: [message] is the text shown to the user, [code] the machine code of
 * the answer's `{"error", "code"}` (null when it gave none), [data] the whole answer and [status]
 * the HTTP status (0 when the app itself refused).
 */
class ServerError(
    message: String,
    val code: String?,
    val data: JSONObject? = null,
    val status: Int = 0,
) : Exception(message)

/**
 * The text of a refused call: the server's own text (it writes it in the `lang` it was sent); with
 * none, a 401 asks to log in again, and any other blank leaves the line to [ErrorFilter]'s fallback.
 */
fun errorMessage(code: String?, text: String, status: Int): String =
    text.ifBlank { if (status == 401) ErrorFilter.loginAgain() else "" }
