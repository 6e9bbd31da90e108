// Stand-in for the AdColony SDK's zone, named in a request that was not filled.
package com.adcolony.sdk;

/**
 * Carries no zone data.
 */
public class AdColonyZone {
}
