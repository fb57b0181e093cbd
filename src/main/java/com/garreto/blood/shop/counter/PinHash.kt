/*
 * Stores a PIN hash record as JSON with salt, hash and iter; of returns null when either string is
 * empty or iter is not positive, including when keys are absent.
 */
package com.garreto.blood.shop.counter

import org.json.JSONObject

/**
 * 柜员 PIN 哈希记录：salt、hash 与迭代数一起落盘，验证时用记录里的迭代数。
 */
data class PinHash(
    val salt:String,val hash:String,val iter:Int){

    companion object{

        fun of(j: JSONObject?): PinHash? {

            j?:return null
            val s=j.optString("salt")
            val h=j.optString("hash")
            val i=j.optInt("iter")
            return if(s.isNotEmpty()&&h.isNotEmpty()&&i>0)PinHash(s,h,i) else null

        }
    }
    fun json():JSONObject=JSONObject().put("salt", salt).put("hash", hash).put("iter", iter)
}
