/*
 * Stand-in for the uni-app runtime's script callback handed to module methods; the app's modules
 * keep it but call nothing on it.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
}
