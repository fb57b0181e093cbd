package com.garreto.blood.account

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garreto.blood.core.UserError
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.shop.print.DocShare
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Export of the user's own data: the server action that returns it as a single JSON document,
 * plus the hand-off out of the app - a share chooser, or a write into a location the user picked.
 */
internal object MyDataFile {

    const val MIME = "application/json"

    /** The caller's own data. The action takes no id. */
    suspend fun fetch(): String =
        ServerApi.post("/api/community", JSONObject().put("action", "my_data_export"))
            .toString(2) // pretty-printed: a file a person may actually open and read

    /** "lifolo-my-data-yyyy-MM-dd.json" - the UTC date stamps which snapshot this is. */
    fun name(now: Long): String {
        // Locale.US keeps the digits ASCII whatever the device language, so the file name always
        // has the same shape.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The date follows UTC, not the device's zone, so near midnight it can differ from the
        // user's local day. For example, 00:30 at UTC+6 is still the previous day in UTC.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return "lifolo-my-data-${format.format(Date(now))}.json"
    }

    /**
     * A chooser with every app that accepts a JSON file. The file is exposed through [DocShare]
     * so another app can read it.
     */
    fun share(context: Context, json: String) {
        // Exports on the same UTC day share one name, so a later one overwrites the earlier file.
        val file = shareFile(context, json)
        val uri = DocShare.uri(context, file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = MIME
            putExtra(Intent.EXTRA_STREAM, uri)
            // The uri is also passed as clipData, so the read grant applies to it
            clipData = ClipData.newRawUri(file.name, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(
            Intent.createChooser(
                send,
                tr("Share my data", "\u0986\u09ae\u09be\u09b0 \u09a4\u09a5\u09cd\u09af \u09b6\u09c7\u09af\u09bc\u09be\u09b0")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Writes the export into the [DocShare] directory and returns the file [share] hands out.
     * [now] feeds the dated file name (defaulting to the clock).
     */
    fun shareFile(context: Context, json: String, now: Long = System.currentTimeMillis()): File =
        File(DocShare.dir(context), name(now)).apply { writeText(json, Charsets.UTF_8) }

    /**
     * Saves [json] to the given [uri]. "wt" truncates an existing file, so a shorter export does
     * not keep the tail of a longer previous one.
     */
    fun write(context: Context, uri: Uri, json: String) {
        val out = context.contentResolver.openOutputStream(uri, "wt")
            ?: throw UserError(
                tr("Couldn't save the file", "\u09ab\u09be\u0987\u09b2 \u09b8\u09c7\u09ad \u0995\u09b0\u09be \u0997\u09c7\u09b2 \u09a8\u09be")
            )
        // use closes the stream even if the write throws.
        out.use { it.write(json.toByteArray(Charsets.UTF_8)) }
    }
}
