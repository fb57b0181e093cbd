package com.garreto.blood.work

data class WorkTask(
    val kind: String,
    val id: String,
    val title: String,
    val sub: String = "",
    val at: Long = 0,
    val action: String = "",
    val link: String = "",
    // نوع المهمة ضمن الدور (مثلاً find أو lab_report).
    val type: String = "",
    // هوية المنشأة؛ فارغة إن لم تخصّ المهمة منشأة بعينها.
    val bizId: String = "",
) {
    /**
     * With kind k, type find and id 7, the key is k/find/7. An empty type gives k//7.
     */
    val key: String get() = "$kind/$type/$id"  // النوع جزء من المفتاح ليميّز مهامّ المعرّف نفسه
    // دور المهمة — من WorkRoles.
    val role: String get() = WorkRoles.of(kind)
}
