package com.garreto.blood.core

/** Button words that several screens share. */
fun tryAgainLabel(): String = tr("Try again", "আবার চেষ্টা করুন")

fun cancelVerb(): String = tr("Cancel", "বাতিল")

fun addItemLabel(): String = tr("Add item", "আইটেম যোগ করুন")
