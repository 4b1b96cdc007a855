/*
 * Declares an Activity subclass with no members, inheriting all behaviour.
 */
package com.alvodor.couponglobal;

import android.app.Activity;

public class TermsViewActivity extends Activity  {

}
