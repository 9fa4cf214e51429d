/*
 * Stand-in for the com.facebook.ads ad SDK, switched off in this build: no ad network; it only
 * gives the members the SDK calls, and a load answers "no fill" on the main looper.
 * This file: the ad type given to the listeners.
 */
package com.facebook.ads;

public interface Ad {
}
