package com.garreto.blood.work

// 종료 확인 요청: 예약 포함 여부, 예약 건수, 서버가 준 문구.
internal data class CloseAsk(val withBookings: Boolean = false, val count: Int? = null, val serverText: String? = null)
