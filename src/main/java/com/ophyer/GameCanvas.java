/*
 * Holds the MIDlet that PVM hands it.
 */
package com.ophyer;

import javax.microedition.midlet.MIDlet;

public class GameCanvas {
    MIDlet midlet;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
    }
}
