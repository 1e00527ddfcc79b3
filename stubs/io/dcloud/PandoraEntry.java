/*
 * Stand-in for the uni-app runtime's launcher activity (no registry serves the runtime): a plain
 * Activity that the app's launcher extends.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
