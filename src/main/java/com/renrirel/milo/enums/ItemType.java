/*
 * Tells whether an index path points at a combo or at a single content.
 */
package com.renrirel.milo.enums;

public enum ItemType {
    COMBO, CONTENT
}
