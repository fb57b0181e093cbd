/*
 * Converts one stored envelope to and from JSON under the keys v, iter, salt, iv and box; of
 * builds a record only when every field passes the checks, otherwise null.
 */
package com.garreto.blood.shop.counter

import org.json.JSONObject

/**
 * 落盘的信封：版本号 + 迭代数 + salt/iv + 封装内容 box。
 * [of] 只接受版本 1、迭代数在 1..10_000_000 之间且 salt/iv/box 都非空白的记录。
 */
data class DeskWrapped(
    val v: Int,      // 版本
    val iter: Int,   // 迭代数（随信封记录）
    val salt: String,
    val iv: String,
    val box: String,
) {

    fun json(): JSONObject =
        JSONObject().put("v", v).put("iter", iter).put("salt", salt).put("iv", iv).put("box", box)


    companion object {

        fun of(j: JSONObject?): DeskWrapped? {
            j ?: return null
            val w = DeskWrapped(
                j.optInt("v"),
                j.optInt("iter"),
                j.optString("salt"),
                j.optString("iv"),
                j.optString("box"),
            )
            // optInt gives 0 and optString gives an empty string for absent keys, so a missing
            // field fails here; iter 0 or 10_000_001 is rejected.
            return if (w.v == 1 && w.iter in 1..10_000_000 && w.salt.isNotBlank() && w.iv.isNotBlank() && w.box.isNotBlank()) w else null
        }
    }

}
