/*
 * Stand-in for the uni-app runtime's frame view: it gives the app that the page belongs to.
 */
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IApp obtainApp();
}
