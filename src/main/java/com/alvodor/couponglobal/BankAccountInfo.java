/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.alvodor.couponglobal;

import android.app.Activity;

public class BankAccountInfo extends Activity {
}
