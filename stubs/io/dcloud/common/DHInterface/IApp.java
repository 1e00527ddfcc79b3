/*
 * Stand-in for the uni-app runtime's app object: it gives the activity that hosts the page.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {
    Activity getActivity();
}
