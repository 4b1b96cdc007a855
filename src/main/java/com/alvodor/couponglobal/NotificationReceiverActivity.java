/*
 * Declares an activity that adds nothing to the Activity it extends.
 */
package com.alvodor.couponglobal;

import android.app.Activity;

public class NotificationReceiverActivity extends Activity {
}
