/*
 * Stand-in for the uni-app runtime's base of modules: the runtime sets mUniSDKInstance, the page
 * that the module serves.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
