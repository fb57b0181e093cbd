/*
 * Reads a name and phone pair from a Compose state and passes it to ContactActions along with the
 * request id and requester uid. The request's urgent and active flags set the card style and
 * whether chat is allowed. Reading the pair from state makes the card recompose when it is set.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Shows the requester's name and number with the ways to reach them, or a
 * hint to reopen the page when the number could not be loaded.
 */
@Composable
internal fun ContactRequesterContent(
    request: BloodRequest,
    contactDelegate: androidx.compose.runtime.MutableState<Pair<String, String>?>
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            tr("Contact the requester", "রক্তপ্রার্থীর সাথে যোগাযোগ করুন"),
            fontWeight = FontWeight.Bold
        )
        // The let block returns Unit, so the elvis branch runs only when the pair is null. The
        // pair unpacks as name first, phone second.
        contactDelegate.value?.let { (name, phone) ->
            Text(name)
            // Only the display uses num(). ContactActions receives the raw phone string.
            Text(num(phone), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // A blank requesterUid such as "" or " " becomes null for both the peer and the chat
            // target. Urgent requests use PRIMARY_PHONE and others use ROW.
            ContactActions(
                refId = request.id,
                ctx = "blood",
                peerUid = request.requesterUid.ifBlank { null },
                name = name,
                phone = phone,
                style = if (request.urgent) ContactStyle.PRIMARY_PHONE else ContactStyle.ROW,
                chatEnabled = request.isActive,
                onChat = {
                    openChat("blood", request.id, request.requesterUid.ifBlank { null })
                }
            )
        } ?: Text(
            tr(
                "Couldn't load the number. Open this page again.",
                "নম্বর লোড হয়নি, পাতাটা আবার খুলুন।"
            )
        )
    }
}
