/*
 * Stand-in for the uni-app SDK's component description (not served by any registry here); the
 * plug-ins only hand it on.
 */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
