/*
 * Holds the location-sharing text as functions that each pass an English and a Bengali phrase to
 * tr and return its result, so tr runs again on every call instead of once.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.tr

/**
 * Every string the location-sharing surfaces print, in English and Bengali.
 */
object LocText {
    fun title() = tr("Sharing location", "অবস্থান জানানো")
    fun driverOff() = tr(
        "Off — your phone sends nothing",
        "বন্ধ — আপনার ফোন কিছু পাঠায় না"
    )
    fun driverOn() = tr(
        "On — while free or on a trip your phone sends the car's place every few minutes",
        "চালু — খালি আছি বা ট্রিপের সময় আপনার ফোন কয়েক মিনিট পর পর গাড়ির জায়গা পাঠায়"
    )
    fun ownerOff() = tr(
        "Off — no phone sends a car's place, the drivers' neither",
        "বন্ধ — কোনো ফোন গাড়ির জায়গা পাঠায় না, চালকের ফোনও না"
    )
    fun ownerOn() = tr(
        "On — you see your cars on \"Where the cars are\"",
        "চালু — আপনার গাড়িগুলো \"গাড়ি কোথায়\"-তে দেখবেন"
    )
    /**
     * This line and the next two explain why nothing is being sent; the first two end with the
     * same clause in both languages so they read alike.
     */
    fun ownerIsOff() = tr(
        "The owner has it off — so no place goes now",
        "মালিক বন্ধ রেখেছেন — তাই এখন জায়গা যায় না"
    )
    fun noNotification() = tr(
        "Notifications are off — so no place goes now",
        "নোটিফিকেশন বন্ধ — তাই এখন জায়গা যায় না"
    )
    fun noPermission() = tr(
        "The phone's location permission is off",
        "ফোনের জায়গার অনুমতি বন্ধ"
    )
    fun notification() = tr(
        "While it sends, a notification shows.",
        "পাঠানোর সময় একটা নোটিফিকেশন থাকে।"
    )
    /**
     * Builds a fresh list of four tr results on every call, in the order shown.
     */
    fun facts() = listOf(
        tr("Only while \"I am free\" or on a trip.", "শুধু \"খালি আছি\" বা ট্রিপের সময়।"),
        tr(
            "Only the last place is kept, for 2 hours — never the route.",
            "শুধু শেষ জায়গাটা থাকে, দুই ঘণ্টা পর মুছে যায় — পুরো পথ রাখা হয় না।"
        ),
        tr(
            "Only the car's owner sees it; patients never do.",
            "দেখেন শুধু গাড়ির মালিক; রোগী দেখেন না।"
        ),
        tr(
            "Turning it off deletes the places you sent at once.",
            "বন্ধ করলে আপনার পাঠানো জায়গা সাথে সাথে মুছে যায়।"
        ),
    )
    fun allow() = tr("Allow", "অনুমতি দিন")
    fun channel() = tr("Car location", "গাড়ির জায়গা")
    fun ongoingTitle() = tr(
        "Sharing the car's place with its owner",
        "গাড়ির জায়গা মালিককে জানানো হচ্ছে"
    )
    /**
     * The car value is put unchanged into both templates before tr is called, so both strings are
     * built even though only one language's text is needed.
     */
    fun ongoingText(car: String) = tr(
        "$car · while free or on a trip",
        "$car · খালি আছি বা ট্রিপের সময়"
    )
}
