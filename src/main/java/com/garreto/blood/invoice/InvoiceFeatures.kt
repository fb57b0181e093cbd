package com.garreto.blood.invoice

import com.garreto.blood.core.Features
import com.garreto.blood.core.tr

// Feature gates for the invoice surfaces, one flag per kind plus the patient expenses flag.
object InvoiceFeatures {
    // Shared "coming soon" message.
    fun soon(): String = tr("This is coming soon", "এই সুবিধা শিগগির আসছে")

    /**
     * Flag name is "inv_" plus the kind id, e.g. "pharmacy" checks "inv_pharmacy".
     */
    fun key(kind: String) = "inv_$kind"
    fun biz(kind: String): Boolean = Features.on(key(kind))
    /**
     * Uses the same literal as MY_EXPENSES.
     */
    fun patient(): Boolean = Features.on("my_expenses")
    const val MY_EXPENSES = "my_expenses"
}
