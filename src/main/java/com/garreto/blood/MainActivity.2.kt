package com.garreto.blood

import android.content.Intent
import android.net.Uri
import com.garreto.blood.blood.OrgApi
import com.garreto.blood.doctor.SafetyApi
import com.garreto.blood.invoice.InvoiceText
import java.util.regex.Pattern

const val SHARED_LINK = "sharedLink"

/** The code carried by an invoice link, judged against the API host (without port);
 *  null when the intent holds no link or the link yields no code. */
fun verifyCode(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    return InvoiceText.codeFromLink(uri.scheme, uri.host, uri.path, "https://api.service.example".substringAfter("://").substringBefore(':'))
}

/** The hospital join code from an https link on any host; null for anything else. */
fun orgJoinCode(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    return if (uri.scheme != "https") null else OrgApi.codeOf(uri.pathSegments ?: emptyList())
}

/** The staff-invite join token from an https link on the API host (without port or path);
 *  any other link -> null. */
fun safetyJoinToken(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    val trusted = "https://api.service.example".substringAfter("://").substringBefore(':').substringBefore('/')
    return if (uri.scheme == "https" && uri.host == trusted) SafetyApi.joinToken(uri.path) else null
}

/** The request id of a shared staff request link ({@code /r/<id>}). The <id> must match the
 *  safe-id pattern; anything else -> null. */
fun sharedRequestId(intent: Intent?): String? {
    val uri = intent?.data ?: return null
    if (uri.scheme != "https") return null
    val segs = uri.pathSegments
    // Two segments are required before indexing; any segments after the id are ignored.
    if (segs.size < 2 || segs[0] != "r") return null
    val id = segs[1]
    return if (Pattern.compile("^[A-Za-z0-9_-]{1,64}$").matcher(id).matches()) id else null
}
