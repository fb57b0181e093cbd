package com.garreto.blood.invoice

import com.garreto.blood.shop.ShopServer
import com.garreto.blood.core.net.ServerApi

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
}
