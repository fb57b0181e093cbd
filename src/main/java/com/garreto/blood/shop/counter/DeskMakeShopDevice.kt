package com.garreto.blood.shop.counter

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 用应用级 Context 建店铺设备 / make the shop device with the application context */
suspend fun makeShopDevice(context: Context, kind: String, bizId: String, bizName: String, name: String) {
    withContext(Dispatchers.IO) {
        // Passing the application context keeps a short-lived Activity from being retained here.
        Desk.make(context.applicationContext, kind, bizId, bizName, name)
    }
}
