/*
 * Stand-in for the uni-app runtime's base of script-callable plug-ins; the runtime calls their
 * methods by name, and nothing of the base itself is called.
 */
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
