/*
 * Empty Activity subclass with no behaviour of its own.
 */
package com.galratro.newui;

import android.app.Activity;

public class AccountLoginActivity extends Activity {
}
