/*
 * Event that holds a single isInit flag, set in the constructor and changeable afterwards through
 * setInit.
 */
package com.quavetor.event;

public class PermissionSensitiveEvent {
    private boolean isInit;


    public PermissionSensitiveEvent(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }
}
