/*
 * Supplies the specialty codes for a practice type and a display label for each code, each through
 * a three-step fallback. of() first asks Practice.specialties with the type and the optional
 * language code. If that returns null, it asks Catalog.visible for the "specialty" group, and it
 * uses the built-in lists here only if both return null. For the catalogue step, nurse,
 * nutritionist and trainer keep their own group name, while every other type is looked up as
 * "doctor". label() tries Catalog.label, then Practice.specialtyLabel, then the built-in table, so
 * its order differs from of(), where Practice comes first.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.tr

/**
 * The specialty codes a practice can claim, per practice type. Labels go
 * through tr() so the picker shows Bangla on a Bangla phone.
 */
object Specialties {

    /**
     * This is the default list: builtIn() returns it for every type other than nurse, nutritionist
     * and trainer, so "clinic" or "" get these 20 codes.
     */
    val DOCTOR = listOf(
        "medicine", "pediatrics", "gynecology", "cardiology", "orthopedics",
        "ent", "eye", "dermatology", "neurology", "psychiatry",
        "surgery", "nephrology", "urology", "gastro", "oncology",
        "dental", "endocrinology", "chest", "physical_medicine", "general"
    )
    /**
     * Every code in this list and the other three has its own case in builtInLabel(). A new code
     * added without such a case is shown as the raw code.
     */
    val NURSE = listOf(
        "general_nursing", "icu", "midwife", "home_care", "pediatric_nursing", "psychiatric_nursing"
    )
    val NUTRITIONIST = listOf(
        "clinical_nutrition", "weight_diet", "diabetes_diet", "child_nutrition",
        "pregnancy_nutrition", "kidney_diet", "sports_nutrition"
    )
    val TRAINER = listOf(
        "weight_loss", "strength", "yoga", "rehab_exercise",
        "elderly_fitness", "women_fitness", "sports_training"
    )

    /**
     * Matching is exact and case-sensitive, so "Nurse" gets the DOCTOR list. The group name picked
     * in of() follows the same exact-match rule.
     */
    private fun builtIn(type: String): List<String> = when (type) {
        "nurse" -> NURSE
        "nutritionist" -> NUTRITIONIST
        "trainer" -> TRAINER
        else -> DOCTOR // any other type gets the doctor list
    }

    /**
     * Returns the code itself when no case matches, so "acupuncture" stays "acupuncture". This is
     * the last step of label() and is reached only when both lookups there return null.
     */
    private fun builtInLabel(code: String): String = when (code) {
        "medicine" -> tr("Medicine", "মেডিসিন")
        "pediatrics" -> tr("Child (Pediatrics)", "শিশু রোগ")
        "gynecology" -> tr("Gynae & Obstetrics", "গাইনি ও প্রসূতি")
        "cardiology" -> tr("Heart (Cardiology)", "হৃদরোগ")
        "orthopedics" -> tr("Bone (Orthopedics)", "হাড় ও জোড়া")
        "ent" -> tr("ENT", "নাক-কান-গলা")
        "eye" -> tr("Eye", "চক্ষু")
        "dermatology" -> tr("Skin (Dermatology)", "চর্ম ও যৌন")
        "neurology" -> tr("Neurology", "স্নায়ুরোগ")
        "psychiatry" -> tr("Psychiatry", "মানসিক রোগ")
        "surgery" -> tr("Surgery", "সার্জারি")
        "nephrology" -> tr("Kidney (Nephrology)", "কিডনি রোগ")
        "urology" -> tr("Urology", "মূত্ররোগ")
        "gastro" -> tr("Gastroenterology", "পরিপাকতন্ত্র ও লিভার")
        "oncology" -> tr("Cancer (Oncology)", "ক্যান্সার")
        "dental" -> tr("Dental", "দন্ত")
        "endocrinology" -> tr("Diabetes & Hormone", "ডায়াবেটিস ও হরমোন")
        "chest" -> tr("Chest & Lung", "বক্ষব্যাধি")
        "physical_medicine" -> tr("Physical medicine", "ফিজিক্যাল মেডিসিন")
        "general" -> tr("General practitioner", "সাধারণ চিকিৎসক")
        "general_nursing" -> tr("General nursing", "সাধারণ নার্সিং")
        "icu" -> tr("ICU / Critical care", "আইসিইউ")
        "midwife" -> tr("Midwife", "মিডওয়াইফ")
        "home_care" -> tr("Home care", "হোম কেয়ার")
        "pediatric_nursing" -> tr("Child nursing", "শিশু নার্সিং")
        "psychiatric_nursing" -> tr("Mental health nursing", "মানসিক স্বাস্থ্য নার্সিং")
        "clinical_nutrition" -> tr("Clinical nutrition", "ক্লিনিক্যাল পুষ্টি")
        "weight_diet" -> tr("Weight control diet", "ওজন নিয়ন্ত্রণের খাদ্য")
        "diabetes_diet" -> tr("Diabetes diet", "ডায়াবেটিসের খাদ্য")
        "child_nutrition" -> tr("Child nutrition", "শিশুর পুষ্টি")
        "pregnancy_nutrition" -> tr("Pregnancy nutrition", "গর্ভকালীন পুষ্টি")
        "kidney_diet" -> tr("Kidney diet", "কিডনি রোগের খাদ্য")
        "sports_nutrition" -> tr("Sports nutrition", "খেলাধুলার পুষ্টি")
        "weight_loss" -> tr("Weight loss", "ওজন কমানো")
        "strength" -> tr("Strength training", "শক্তি বাড়ানো")
        "yoga" -> tr("Yoga", "যোগব্যায়াম")
        "rehab_exercise" -> tr("Rehab exercise", "রিহ্যাব ব্যায়াম")
        "elderly_fitness" -> tr("Elderly fitness", "বয়স্কদের ব্যায়াম")
        "women_fitness" -> tr("Women's fitness", "নারীদের ফিটনেস")
        "sports_training" -> tr("Sports training", "খেলাধুলার প্রশিক্ষণ")
        else -> code
    }

    /** Specialty codes for the given practice type. */
    fun of(type: String, languageCode: String? = null): List<String> =
        Practice.specialties(type, languageCode)
            // Fall back to the catalogue, then to the built-in lists.
            ?: Catalog.visible("specialty", if (type in listOf("nurse", "nutritionist", "trainer")) type else "doctor")
            ?: builtIn(type)

    /** Display label for a specialty code. */
    fun label(code: String): String =
        Catalog.label("specialty", code) ?: Practice.specialtyLabel(code) ?: builtInLabel(code)
}
