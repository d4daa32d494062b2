/*
 * Forwards the launch intent to WalletListActivity by changing only its target component, so all
 * extras and data carry over, then finishes so it leaves nothing on the back stack.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends BaseActivity {

    //
    // Activity Lifecycle
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forward the starting intent to keep its parameters
        Intent startingIntent = getIntent();
        startingIntent.setComponent(new ComponentName(this, WalletListActivity.class));
        startActivity(startingIntent);
        finish();
    }
}
