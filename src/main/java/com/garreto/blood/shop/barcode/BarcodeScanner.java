/*
 * Scans a barcode and passes either the scanned string to onResult or a string to onError.
 */
package com.garreto.blood.shop.barcode;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface BarcodeScanner {
    void scan(Context context, Function1<? super String, Unit> onResult, Function1<? super String, Unit> onError);
}
