/*
 * Five kinds of recording tip, as plain constants with no data.
 */
package com.renrirel.milo.enums;

public enum RecordingTipType {
    UP, CAPTURE, STOP, PRESS, DEFAULT
}
