/*
 * An Android Activity subclass that adds no behavior of its own.
 */
package com.misator.shu.love;

import android.app.Activity;

public class SetingActivity extends Activity{
}
