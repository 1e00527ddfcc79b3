/*
 * Holds a preference key name for the push client id.
 */
package com.ixtavex.base.igexin.util;

public class PreferenceConstants {
    
    public static final String PUSH_CLIENT_ID = "com.ixtavex.push.igexin.clientId";
}
