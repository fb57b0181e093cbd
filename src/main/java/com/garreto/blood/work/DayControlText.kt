/*
 * Defines the strings for closing a day, cancelling its bookings and labelling today, each given
 * in two languages to tr.
 */
package com.garreto.blood.work

import com.garreto.blood.core.tr

object DayControlText {

    fun closeAskTitle(): String = tr("Close that day?", "সেদিন বন্ধ করবেন?")

    fun closeAndCancel(): String = tr("Close and cancel the bookings", "বন্ধ করুন, বুকিং বাতিল")

    fun todayAt(name: String): String = tr("Today at $name", "আজ $name")
}
