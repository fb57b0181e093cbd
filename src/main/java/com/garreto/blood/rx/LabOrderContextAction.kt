/*
 * A lab order action chosen by classId: 0 copies the order id to the system clipboard under the
 * label "order", and any other value opens a share chooser sending the id as plain text.
 */
package com.garreto.blood.rx

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

class LabOrderContextAction(private val context: Context, private val order: LabOrder, private val classId: Int) : () -> Unit {
    operator override fun invoke() {
        when (classId) {
            0 -> (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("order", order.id))
            else -> context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, order.id), null))
        }
    }
}
