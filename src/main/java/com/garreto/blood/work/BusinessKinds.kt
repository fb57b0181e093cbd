package com.garreto.blood.work

import com.garreto.blood.R
import com.garreto.blood.core.tr

/** The kinds of business a person can run, in the order they are offered. */
val BUSINESS_KINDS: List<String> = listOf("pharmacy", "lab", "bloodbank", "ambulance")

/** A business kind's name; an unknown kind shows as it is. */
fun businessName(kind: String): String = when (kind) {
    "pharmacy" -> tr("Pharmacy", "ফার্মেসি")
    "lab" -> tr("Lab", "ল্যাব")
    "bloodbank" -> tr("Blood bank", "ব্লাড ব্যাংক")
    "ambulance" -> tr("Ambulance", "অ্যাম্বুলেন্স")
    else -> kind
}

/** A business kind's icon. */
fun businessIcon(kind: String): Int = when (kind) {
    "pharmacy" -> R.drawable.ic_medication
    "lab" -> R.drawable.ic_lab_report
    "bloodbank" -> R.drawable.ic_bloodtype
    "ambulance" -> R.drawable.ic_ambulance
    else -> R.drawable.ic_storefront
}
