/*
 * Adds nothing to BaseActivity; it stays abstract and inherits the stack and permission handling.
 */
package com.galratro.newui.base;

public abstract class BaseFragmentActivity extends BaseActivity {
}
