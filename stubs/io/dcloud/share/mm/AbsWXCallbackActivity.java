/*
 * Stand-in for the uni-app runtime's WeChat callback activity: a plain Activity.
 */
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
