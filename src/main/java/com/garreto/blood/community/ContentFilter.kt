package com.garreto.blood.community

import com.garreto.blood.core.tr

/** What may be posted in the community; shown above the post forms. */
object ContentFilter {
    val NOTE: String
        get() = tr(
            "Share health information only. No ads, phone numbers or links; posts that break this are removed.",
            "শুধু স্বাস্থ্য-তথ্য দিন। বিজ্ঞাপন, ফোন নম্বর বা লিংক নয়; নিয়ম ভাঙলে পোস্ট সরিয়ে দেওয়া হয়।",
        )
}
