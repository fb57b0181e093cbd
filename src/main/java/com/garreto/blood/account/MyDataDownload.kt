/*
 * Shows a button that fetches the user's data as a JSON string, then keeps that string in memory
 * and offers it in a dialog for saving through the system document picker or for sharing. Four
 * pieces of state drive it. busy guards the fetch, and error reports fetch failures under the
 * button. ready holds the fetched text and decides whether the dialog shows, and fileError reports
 * save or share failures inside the dialog. Clearing ready, by a successful save, by dismissal or
 * by Close, drops the text and closes the dialog.
 */
package com.garreto.blood.account

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.ErrorText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The "Download my data" control.
 *
 * Fetching the file happens on a tap and its failure is reported plainly.
 * The result is kept in memory until the user saves it to a place of their
 * choosing or shares it.
 */
@Composable
fun DownloadMyData(
    modifier: Modifier = Modifier,
    fetch: suspend () -> String = { MyDataFile.fetch() },
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // True while a fetch runs; it disables the button and swaps a spinner in before the label.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Non-null means a file is ready and the dialog is shown; setting it back to null discards the
    // text.
    var ready by remember { mutableStateOf<String?>(null) }
    var fileError by remember { mutableStateOf<String?>(null) }

    // The picker's result arrives here; a null uri means the user backed out, so nothing is
    // written and the dialog stays open.
    val saver = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument(MyDataFile.MIME),
    ) { uri ->
        val json = ready
        if (uri != null && json != null) {
            scope.launch {
                try {
                    // The write runs on the IO dispatcher so the main thread is not blocked while
                    // the file is written to the chosen uri.
                    withContext(Dispatchers.IO) { MyDataFile.write(context, uri, json) }
                } catch (e: Throwable) {
                    // Real cancellation propagates; timeouts count as failures.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    fileError = userText(
                        e,
                        tr("Couldn't save the file", "ফাইল সেভ করা গেল না"),
                    )
                    // On failure ready is kept, so the dialog stays open with the error and the
                    // user can retry the save or share instead.
                    return@launch
                }
                // Only a completed write clears the text, which closes the dialog before the toast
                // appears.
                ready = null
                Toast.makeText(
                    context,
                    tr("Saved", "সেভ হয়েছে"),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        OutlinedButton(
            onClick = {
                if (!busy) {
                    busy = true
                    // Only the fetch error is cleared here; a leftover fileError is cleared once a
                    // new fetch succeeds.
                    error = null
                    scope.launch {
                        try {
                            val json = fetch()
                            fileError = null
                            ready = json
                        } catch (e: Throwable) {
                            // Real cancellation propagates; timeouts count as failures.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            error = userText(e)
                        }
                        // Reached after both success and a handled failure, so the button becomes
                        // usable again either way.
                        busy = false
                    }
                }
            },
            enabled = !busy,
            modifier = Modifier.testTag("download_my_data"),
        ) {
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            }
            Text(
                tr("Download my data", "আমার তথ্য নামান"),
                modifier = Modifier.padding(start = if (busy) 8.dp else 0.dp),
            )
        }
        Text(
            tr(
                "One file with your profile, prescriptions, lab reports, " +
                    "appointments and receipts. Once a day.",
                "প্রোফাইল, প্রেসক্রিপশন, ল্যাব রিপোর্ট, অ্যাপয়েন্টমেন্ট " +
                    "আর রসিদ — একটা ফাইলে। দিনে একবার।",
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Shows the last fetch failure, if there is one.
        ErrorText(error)
    }

    // The file only exists in memory until the man chooses where it rests.
    val json = ready
    if (json != null) {
        // Dismissing the dialog drops the fetched text, so saving afterwards needs a new fetch.
        CardDialog(
            onDismiss = { ready = null },
            false,
            tag = "my_data_ready",
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    tr("Your data is ready", "আপনার তথ্য তৈরি"),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.semantics { heading() },
                )
                Text(
                    tr(
                        "Save the file on this phone or share it. It has your health " +
                            "information — keep it safe.",
                        "ফাইলটা ফোনে সেভ করুন বা শেয়ার করুন। এতে আপনার স্বাস্থ্য তথ্য " +
                            "আছে — সাবধানে রাখুন।",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                ErrorText(fileError)
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Remembered per row scope and launcher, so the click handler is not rebuilt
                    // on every recomposition.
                    val downloadData = remember(this, saver) {
                        {
                            // Cleared first so an old error does not linger beside a new attempt.
                            fileError = null
                            try {
                                // Android chooses the folder in its own picker —
                                // nothing is written until the man names a place.
                                saver.launch(MyDataFile.name(System.currentTimeMillis()))
                            } catch (e: Throwable) {
                                // Launching the picker throws when no app on the device can handle
                                // creating a document; that case is reported with a pointer to
                                // Share.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                fileError = tr(
                                    "This phone can't save files here — use Share",
                                    "এই ফোনে এখানে সেভ করা যায় না — শেয়ার ব্যবহার করুন",
                                )
                            }
                            // The explicit Unit makes the lambda's result Unit, whatever the try
                            // and catch branches yield.
                            Unit
                        }
                    }
                    Button(
                        onClick = downloadData,
                        modifier = Modifier.testTag("my_data_save"),
                    ) {
                        Text(tr("Download", "ডাউনলোড"))
                    }
                    // Keyed on json, so each new fetch yields a handler that shares the current
                    // text.
                    val shareData = remember(context, this, json) {
                        {
                            fileError = null
                            try {
                                MyDataFile.share(context, json)
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                // Share failures are shown inside the dialog, and ready is kept so
                                // the user can still try Download.
                                fileError = userText(e)
                            }
                            Unit
                        }
                    }
                    OutlinedButton(
                        onClick = shareData,
                        modifier = Modifier.testTag("my_data_share"),
                    ) {
                        Text(tr("Share", "শেয়ার"))
                    }
                    // Has the same effect as dismissing the dialog: the in-memory text is dropped.
                    val closeSheet = remember { { ready = null } }
                    TextButton(
                        onClick = closeSheet,
                        modifier = Modifier.testTag("my_data_close"),
                    ) {
                        Text(tr("Close", "বন্ধ"))
                    }
                }
            }
        }
    }
}
