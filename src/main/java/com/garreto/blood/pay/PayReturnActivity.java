package com.garreto.blood.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garreto.blood.MainActivity;

/**
 * Return door for payment links: when BizPayNav recognises the link, the
 * URI is forwarded to MainActivity; this activity then always finishes.
 */
public final class PayReturnActivity extends Activity {
    public static final int $stable = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent != null ? intent.getData() : null;
        // Links that BizPayNav does not recognise are dropped, and MainActivity is not opened.
        if (BizPayNav.INSTANCE.fromUri(data) != null) {
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task rather than
            // stacking a new copy. That copy then gets the URI through onNewIntent.
            startActivity(new Intent(this, MainActivity.class).setData(data)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Finishes on every path, so this activity never stays on screen or in the back stack.
        finish();
    }
}
