/*
 * Activity subclass with no members; it adds nothing to Activity.
 */
package com.galratro.newui;

import android.app.Activity;

public class AutoLoginSelectAccountActivity extends Activity {
}
