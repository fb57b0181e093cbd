package com.garreto.blood.notify

/** 收到的一条通知。[data] 保存附带的数据。 */
data class InboxItem(
    val id: String,
    val title: String,
    val body: String,
    val data: Map<String, String>,
    val read: Boolean,
    val createdAt: Long
)
