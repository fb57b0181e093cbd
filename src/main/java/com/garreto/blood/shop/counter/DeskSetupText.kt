package com.garreto.blood.shop.counter

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

object DeskSetupText {
    fun intro(): String {
        // Tells users their login leaves this phone, as sure() does. Keep the two messages
        // consistent.
        return tr("Make this phone the shop's own device. Your login leaves this phone. Each staff member taps their name and types their own PIN; every sale carries their name, online and offline.", "এই ফোনটা দোকানের নিজের যন্ত্র করুন। এই ফোন থেকে আপনার লগইন উঠে যাবে। প্রতিজন কর্মী নিজের নাম ছুঁয়ে নিজের পিন দেবেন; অনলাইনে আর নেট ছাড়া প্রতিটি বিক্রিতে তাঁর নাম থাকবে।")
    }

    fun defaultName(): String {
        // The Bangla text writes its digit directly rather than through num.
        return tr("Counter 1", "কাউন্টার ১")
    }

    fun none(): String {
        return tr("Needs an approved pharmacy or lab.", "অনুমোদিত ফার্মেসি বা ল্যাব লাগবে।")
    }

    fun pick(): String {
        return tr("Which shop?", "কোন দোকানের?")
    }

    fun noSetup(): String {
        // Covers every user of a shop device, including the person who set it up.
        return tr("Nobody gets setup, staff or payment numbers on a shop device, not even you.", "দোকানের যন্ত্রে কেউই সেটআপ, কর্মী বা পেমেন্ট নম্বর পান না, আপনিও না।")
    }

    fun unsent(count: Int): String {
        // Only Bangla adds the counter suffix after the number.
        return tr(count.toString() + " offline entries of yours are not sent yet. Connect to the internet and send them first.", "আপনার " + num(count) + "টা অফলাইন কাজ এখনো পাঠানো হয়নি। ইন্টারনেটে যুক্ত হয়ে আগে সেগুলো পাঠান।")
    }

    fun sure(): String {
        return tr("Your login leaves this phone. Continue?", "এই ফোন থেকে আপনার লগইন উঠে যাবে। করবেন?")
    }

    fun go(): String {
        return tr("Make it a shop device", "দোকানের যন্ত্র করুন")
    }

    fun name(): String {
        return tr("Device name", "যন্ত্রের নাম")
    }
}
