package com.garreto.blood.shop.barcode

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.work.latinDigits

/**
 * [BarcodeScanner] provided through a composition local. Defaults to [ProductBarcode.scanWithGms].
 */
val LocalBarcodeScanner: ProvidableCompositionLocal<BarcodeScanner> =
    compositionLocalOf { BarcodeScanner(ProductBarcode::scanWithGms) }

/**
 * A single-line item-code field with a scan button beside it. Typed text is converted to Latin
 * digits, stripped of whitespace and cut to 64 characters before it reaches [onChange]; scanned
 * codes are passed on as [rememberBarcodeScan] delivers them. [bad] marks the field as erroneous.
 */
@Composable
fun BarcodeField(
    value: String,
    onChange: (String) -> Unit,
    bad: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The cut to 64 comes after whitespace is removed. Pasting "12 34" gives "1234", and only
        // the first 64 non-space characters are kept.
        OutlinedTextField(
            value = value,
            onValueChange = { onChange(it.latinDigits().filterNot { c -> c.isWhitespace() }.take(64)) },
            modifier = Modifier.weight(1f).testTag("item_code"),
            label = { Text(tr("Item code", "আইটেম কোড")) },
            supportingText = {
                Text(
                    if (bad) tr("Check the barcode", "বারকোড দেখে নিন")
                    else tr("Scan the box or type its number", "বাক্স স্ক্যান করুন, বা নম্বরটা লিখুন")
                )
            },
            isError = bad,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
            singleLine = true,
        )
        // Scanned codes skip the Latin-digit, whitespace and 64-character filtering applied to
        // typed text. They reach onChange only in the form ProductBarcode.normalize returns them.
        ScanBarcodeButton(onCode = { onChange(it) }, modifier = Modifier.padding(top = 12.dp))
    }
}

/**
 * A button that opens the code scanner and hands whatever it reads to [onCode]. [text] defaults
 * to the localized "Scan".
 */
@Composable
fun ScanBarcodeButton(
    onCode: (String) -> Unit,
    modifier: Modifier = Modifier,
    text: String = tr("Scan", "স্ক্যান"),
) {
    OutlinedButton(
        onClick = rememberBarcodeScan(onCode),
        modifier = modifier.heightIn(min = 48.dp).testTag("barcode-scan"),
    ) {
        ButtonContent(busy = false, text = text, icon = R.drawable.ic_barcode_scan)
    }
}

/**
 * Returns a click handler that launches the scanner from [LocalBarcodeScanner]. A scanned value
 * is passed through [ProductBarcode.normalize] and, if anything remains, handed to the latest
 * [onCode] (captured through [rememberUpdatedState]); scanner messages are shown as a toast.
 */
@Composable
fun rememberBarcodeScan(onCode: (String) -> Unit): () -> Unit {
    val context = LocalContext.current
    val scanner = LocalBarcodeScanner.current
    val currentOnCode = rememberUpdatedState(onCode)
    // The updated-state holder keeps one identity across recompositions. The handler is rebuilt
    // only when the scanner or context changes, yet it still calls the newest onCode.
    return remember(scanner, context, currentOnCode) {
        {
            // A scan that normalizes to null is dropped with no callback and no toast.
            scanner.scan(
                context,
                { raw -> ProductBarcode.normalize(raw)?.let { currentOnCode.value(it) } },
                { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() },
            )
        }
    }
}
