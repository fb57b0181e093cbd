package com.garreto.blood.invoice

import com.garreto.blood.shop.ShopServer
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosLine
import kotlinx.coroutines.runBlocking

/** The in-process stub server for the money tests (a shop's server: a pharmacy approved at its admin page), and sign-in through the app's ServerApi. */
class MoneyServer : ShopServer() {
    /** Signs in as [email] with the emailed code, as the login screen does; answers the uid. */
    fun signIn(email: String, phone: String? = null): String {
        val uid = login(email)
        val profile = server.state.users.getValue(uid).profile
        if (!profile.has("name")) profile.put("name", email.substringBefore('@'))
        if (phone != null) profile.put("phone", phone)
        return uid
    }

    /** The patient (01811000000) billed ৳500 at the counter of an approved pharmacy that takes bKash, ৳100 of it paid; answers
     *  the pharmacy's id. */
    fun pharmacyBillWithDue(): String {
        signIn("patient@example.com", phone = "01811000000")
        val shop = approvedPharmacy("shop@example.com")
        runBlocking {
            PayApi.methodsSet("pharmacy", shop, listOf(PayMethod("bkash", "01711000000")))
            CounterSale.sell(CounterSale.body(listOf(PosLine(null, "Bandage", "1", "500")), "pct", "", true, "Rahim", "01811000000", given = "100"))
        }
        return shop
    }
}
