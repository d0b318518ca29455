/*
 * Forwards the data URI of the intent that started it to LoginProcessingActivity, restricted to
 * this app's package, and then finishes itself. CLEAR_TOP together with SINGLE_TOP sends the URI
 * to an existing LoginProcessingActivity through onNewIntent rather than creating a new one, and
 * the next onResume there handles the result.
 */
package com.e1c.mobile.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RedirectReceiverActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent keepCurrentTaskIntent = new Intent(this, LoginProcessingActivity.class);
        keepCurrentTaskIntent.setData(getIntent().getData());
        keepCurrentTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        keepCurrentTaskIntent.setPackage(getPackageName());
        startActivity(keepCurrentTaskIntent);

        finish();
    }
}
