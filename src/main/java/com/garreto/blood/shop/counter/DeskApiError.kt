package com.garreto.blood.shop.counter

import com.garreto.blood.core.UserFacing

/** 服务端接口错误 / server API error */
class DeskApiError(
    val status: Int,
    val code: String?,
    message: String,
    val serverTime: Long = 0L,
) : Exception(message), UserFacing
