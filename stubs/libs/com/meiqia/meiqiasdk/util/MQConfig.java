/*
 * Stand-in for the Meiqia customer-service SDK's configuration (not served by Maven Central). The
 * app sets the flag under its shrunk name f.
 */
package com.meiqia.meiqiasdk.util;

public class MQConfig {
    public static boolean f;
}
