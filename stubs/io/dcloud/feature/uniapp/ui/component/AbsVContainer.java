/*
 * Stand-in for the uni-app SDK's container component (not served by any registry here); the
 * plug-ins only hand it on.
 */
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
