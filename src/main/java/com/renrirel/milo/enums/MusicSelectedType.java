/*
 * Two states: no music chosen, or music chosen.
 */
package com.renrirel.milo.enums;

public enum MusicSelectedType {
    NONE, MUSIC
}
