/*
 * Holds fixed pieces of the chamber editor's UI as composable lambdas, one per property of a
 * single object. No lambda takes arguments, so what each shows depends only on what tr and
 * MaterialTheme give it. Every property is set once when the object is initialised, so each reader
 * gets the same lambda instance. The empty lambdas with a RowScope receiver fit parameters that
 * expect Row content, while the plain empty ones fit parameterless composable slots.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr

internal object `ComposableSingletons$ChamberEditorKt` {
    internal val lambda_1: @Composable () -> Unit = {
        PageHead(tr("Chamber editor", "চেম্বার এডিটর"), {
            // The back button is passed as PageHead's second argument, after the bilingual title.
            TextButton(onClick = { }) { Text(tr("← Back", "← ফিরে যান")) }
        })
    }

    internal val lambda_2: @Composable () -> Unit =
        {
            ProDoctorInfoBanner(
                tr(
                    "This is your public online profile. Update anything that has changed — patients only see complete, ready profiles.",
                    "এটি আপনার পাবলিক অনলাইন প্রোফাইল। যা বদলেছে তা আপডেট করুন — রোগীরা শুধুমাত্র সম্পূর্ণ, প্রস্তুত প্রোফাইল দেখতে পায়।",
                ),
            )
        }

    /**
     * Renders nothing; the RowScope receiver is what lets it stand where Row content is expected.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {}

    internal val lambda_4: @Composable () -> Unit =
        {
            SectionHeader(tr("Your chamber", "আপনার চেম্বার"))
        }

    /**
     * The two English parts are joined with +, so the first must end in a space to keep the
     * sentences apart; the Bengali text is split the same way.
     */
    internal val lambda_5: @Composable () -> Unit =
        {
            Text(
                tr(
                    "🔒  Saved to your profile each time you press \"Save chamber\". " +
                            "Current status is auto-calculated.",
                    "🔒  আপনার প্রোফাইলে সংরক্ষিত হয় যখন আপনি \"চেম্বার সংরক্ষণ করুন\" চাপেন। " +
                            "বর্তমান স্ট্যাটাস স্বয়ংক্রিয়ভাবে গণনা করা হয়।",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * Same empty Row content as lambda_3, but as a separate property with its own instance.
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = {}

    internal val lambda_7: @Composable RowScope.() -> Unit = {}

    internal val lambda_8: @Composable () -> Unit = {
        SectionHeader(tr("Hours (chambers)", "সময় (চেম্বার)"))
    }

    /**
     * The lock emoji is part of the label string, not a separate icon.
     */
    internal val lambda_9: @Composable () -> Unit = {
        OutlinedButton(onClick = { }) {
            Text(tr("🔒 Save hours", "🔒 সময় সংরক্ষণ করুন"))
        }
    }

    /**
     * The quotes around the badge name are escaped so they stay inside the Kotlin string.
     */
    internal val lambda_10: @Composable () -> Unit =
        {
            ProDoctorInfoBanner(
                tr(
                    "✅  Both clinics show a green \"Ready for patients\" badge.",
                    "✅  উভয় ক্লিনিক একটি সবুজ \"রোগীদের জন্য প্রস্তুত\" ব্যাজ দেখায়।",
                ),
            )
        }

    /**
     * Success message shown through ProSuccess; lambda_12 is its failure counterpart shown through
     * ProError.
     */
    internal val lambda_11: @Composable () -> Unit =
        {
            ProSuccess(
                tr(
                    "Chamber saved.",
                    "চেম্বার সংরক্ষিত হয়েছে।",
                ),
            )
        }

    internal val lambda_12: @Composable () -> Unit =
        {
            ProError(
                tr(
                    "Failed to save chamber",
                    "চেম্বার সংরক্ষণ করতে ব্যর্থ",
                ),
            )
        }

    /**
     * Unlike the headers in lambda_4, lambda_8 and lambda_19, this one also passes a drawable
     * resource to SectionHeader, as lambda_20 does with ic_clock.
     */
    internal val lambda_13: @Composable () -> Unit =
        {
            SectionHeader(tr("Identity & role", "পরিচয় ও ভূমিকা"), R.drawable.ic_person_outline)
        }

    /**
     * Uses the same small, muted text style as lambda_5 and lambda_21.
     */
    internal val lambda_14: @Composable () -> Unit =
        {
            Text(
                tr("What patients see on your profile and booking page. Locked items are managed by Admin.", "রোগীরা আপনার প্রোফাইল ও বুকিং পৃষ্ঠায় যা দেখে। লক করা আইটেম অ্যাডমিন পরিচালনা করেন।"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * Renders nothing and, unlike the RowScope ones, has no receiver, so it fits parameterless
     * slots; lambda_16 is identical.
     */
    internal val lambda_15: @Composable () -> Unit = {}

    internal val lambda_16: @Composable () -> Unit = {}

    internal val lambda_17: @Composable () -> Unit =
        {
            OutlinedButton(onClick = { }) {
                Text(tr("🔒 Save profile", "🔒 প্রোফাইল সংরক্ষণ করুন"))
            }
        }

    internal val lambda_18: @Composable () -> Unit =
        {
            ProDoctorInfoBanner(
                tr(
                    "If any detail is wrong, ask your admin to update it.",
                    "কোনো তথ্য ভুল হলে আপনার অ্যাডমিনকে আপডেট করতে বলুন।",
                ),
            )
        }

    internal val lambda_19: @Composable () -> Unit =
        {
            SectionHeader(tr("Fee tiers", "ফি স্তর"))
        }

    internal val lambda_20: @Composable () -> Unit =
        {
            SectionHeader(tr("Availability", "এভেইলেবিলিটি"), R.drawable.ic_clock)
        }

    /**
     * Shorter form of lambda_5's note, without the mention of the save button.
     */
    internal val lambda_21: @Composable () -> Unit =
        {
            Text(
                tr(
                    "🔒  Saved to your profile. Auto-calculated by the system.",
                    "🔒  আপনার প্রোফাইলে সংরক্ষিত। সিস্টেম দ্বারা স্বয়ংক্রিয়ভাবে গণনা করা হয়।",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal val lambda_22: @Composable RowScope.() -> Unit = {}

    internal val lambda_23: @Composable RowScope.() -> Unit = {}
}
