/*
 * Shows the wallet_detail layout when the activity is created, with no further setup or state.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.os.Bundle;

public class WalletViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_detail);
    }
}
