package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

// Names the person whose mobile number is asked for, when known.
@Composable
internal fun MobileNumberLabel(careName: String?) =
    Text(
        if (careName != null) tr(
            careName + "'s mobile number",
            "$careName-এর মোবাইল নম্বর",
        ) else tr("Mobile number", "মোবাইল নম্বর"),
    )
