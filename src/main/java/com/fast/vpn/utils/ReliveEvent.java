/*
 * Carries no data. LifecycleTracker posts it on EventBus as the signal to show a relive ad.
 */
package com.fast.vpn.utils;

public class ReliveEvent {
    public ReliveEvent() {

    }

}
