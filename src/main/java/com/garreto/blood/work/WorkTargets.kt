package com.garreto.blood.work

object WorkTargets {
    /** مسار صفحة الهبوط للمهمة (بلا / في البداية) حسب الدور والنوع؛ null لبقية الأدوار. */
    fun forTask(t: WorkTask): String? = when (t.role) {
        "pharmacy" -> when {
            // Branches are checked in order, so a pharmacy task that matches both find and ready
            // opens finder/new.
            t.type == "find" || t.action == "answer" -> "finder/new"
            t.type == "stock_pending" || t.action == "to_stock" ->
                "stock/pending"
            t.action == "ready" -> "counter/pickup"
            else -> "online/new"
        }
        "lab" -> if (t.type == "lab_report" || t.action == "report")
            "online/active" else "online/new"
        else -> null
    }
}
