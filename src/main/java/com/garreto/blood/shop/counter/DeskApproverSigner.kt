package com.garreto.blood.shop.counter

/** 签名函数 / signing function */
internal val DeskApprover.signer: (String) -> String get() = this::sign
