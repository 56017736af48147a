/*
 * Two kinds of action hint, each tied to a drag gesture.
 */
package com.renrirel.milo.enums;

public enum ActionHintType {
    Drag_Move, Drag_RemoveSize
}
