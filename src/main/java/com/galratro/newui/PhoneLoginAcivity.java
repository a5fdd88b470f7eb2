/*
 * Activity subclass with no members of its own.
 */
package com.galratro.newui;

import android.app.Activity;

public class PhoneLoginAcivity extends Activity {
}
