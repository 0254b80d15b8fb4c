/*
 * Stand-in for the Vungle mediation adapter, which is not rebuilt here: only its class names the
 * network whose extras a request carries.
 */
package com.vungle.mediation;

public class VungleAdapter {
}
