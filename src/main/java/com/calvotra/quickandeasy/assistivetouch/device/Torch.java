/*
 * A switchable light with an on flag and a release step.
 */
package com.calvotra.quickandeasy.assistivetouch.device;

public interface Torch {
    void setOn(boolean on);

    boolean isOn();

    void release();
}
