/*
 * Stand-in for the AdColony mediation adapter, which is not rebuilt here: only its class names the
 * network whose extras a request carries.
 */
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
