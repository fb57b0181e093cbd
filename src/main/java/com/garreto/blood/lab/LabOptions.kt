package com.garreto.blood.lab

/** 化验项目列表及最近一次填写的地址、电话。 */
data class LabOptions(
    /** 化验项目。 */
    val items: List<LabOption>,
    /** 最近一次填写的地址。 */
    val lastAddress: String,
    /** 最近一次填写的联系电话。 */
    val lastPhone: String,
)
