package com.garreto.blood.rx

/** 코드가 연 화면 기록 한 건: 종류, 화면 이름, 처음·마지막 시각, 횟수. */
data class CodeOpen(
    val kind: String,
    val name: String,
    val firstAt: Long,
    val lastAt: Long,
    val times: Int,
)
