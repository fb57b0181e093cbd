/*
 * Shows a card that lets the owner copy another shop's catalog into the current pharmacy or lab.
 * It turns the work summary into id/name pairs for the given kind, asks ShopCopyNet for the other
 * shops that can be sources, and draws one button per source. A click stores that source id in
 * busy, which disables every button, then runs ShopCopyNet.copy in the composition's coroutine
 * scope. On success it shows a toast with the copied count and calls onDone; on failure it shows
 * the error text. After either outcome it clears busy.
 */
package com.garreto.blood.shop.stock

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * "Copy from another shop" — imports the catalog of another shop of the same
 * kind. Renders nothing when there is no other shop to copy from or the user
 * is not the owner.
 */
@Composable
fun ShopCopyCard(kind: String, onDone: () -> Unit) {
    val w = MyWork.summary.value
    // Any kind other than "pharmacy" is treated as a lab, both here and in the texts below.
    val shops = if (kind == "pharmacy")
        w.pharmacies.map { it.id to it.name }
    else w.labs.map { it.id to it.name }
    // This is null when no shop of this kind is selected, and it is passed to others unchanged.
    val currentId = if (kind == "pharmacy") w.pharmacy?.id else w.lab?.id
    val sources = ShopCopyNet.others(shops, currentId)
    if (sources.isEmpty()) return
    if (StaffSession.notOwner) return  // copying is owner-only

    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the id of the source being copied, or null when idle. One value serves all buttons, so
    // at most one copy runs from this card.
    var busy by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    Card(Modifier.fillMaxWidth().testTag("shop_copy"), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                if (kind == "pharmacy") tr("Copy products from another shop", "অন্য দোকান থেকে পণ্যের তালিকা নিন")
                else tr("Copy test prices from another lab", "অন্য ল্যাব থেকে পরীক্ষার দাম নিন"),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                if (kind == "pharmacy") tr(
                    "Names, units and prices come along. Stock starts at zero, with no sales, purchases or supplier balances.",
                    "নাম, একক আর দাম আসবে। স্টক শূন্য থেকে শুরু হবে, বিক্রি-কেনা বা সাপ্লায়ারের হিসাব আসবে না।",
                )
                else tr(
                    "The whole price list comes along: tests, prices, report time, discount and home collection fee.",
                    "পুরো দামের তালিকা আসবে — পরীক্ষা, দাম, রিপোর্টের সময়, ছাড় আর বাসা থেকে নমুনার চার্জ।",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            ErrorText(error)
            // Each source's id is built into its button's test tag, so source id 7 gives
            // "shop_copy_7".
            sources.forEach { (srcId, name) ->
                FilledTonalButton(
                    onClick = {
                        busy = srcId; error = null
                        scope.launch {
                            // Real cancellation propagates; timeouts are reported like any other failure.
                            val result = try {
                                Result.success(ShopCopyNet.copy(kind, srcId))
                            } catch (e: Throwable) {
                                // TimeoutCancellationException extends CancellationException, so a
                                // timeout inside copy becomes an ordinary failure with a message.
                                // Other cancellation, such as the scope ending when the card
                                // leaves composition, is rethrown instead.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            result
                                .onSuccess { n ->
                                    Toast.makeText(ctx, ShopCopyNet.done(kind, n), Toast.LENGTH_SHORT).show()
                                    // onDone runs after the toast is queued, so the caller can
                                    // refresh the catalog.
                                    onDone()
                                }
                                .onFailure {
                                    error = userText(it)
                                    // A "shop_not_empty" failure shows its message and still calls
                                    // onDone, so the caller reloads as if the copy had finished.
                                    if (it is ServerError && it.code == "shop_not_empty") onDone()
                                }
                            // This runs after both outcomes and re-enables the buttons. It is
                            // skipped only when cancellation was rethrown.
                            busy = null
                        }
                    },
                    enabled = busy == null,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("shop_copy_$srcId"),
                ) {
                    // The first argument is true only on the button whose copy is running.
                    ButtonContent(busy == srcId, tr("Copy from $name", "$name থেকে নিন"), R.drawable.ic_content_copy)
                }
            }
        }
    }
}
