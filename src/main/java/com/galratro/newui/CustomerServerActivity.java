/*
 * Empty Activity subclass that declares no fields or methods.
 */
package com.galratro.newui;

import android.app.Activity;

public class CustomerServerActivity extends Activity {
}
