package com.renrirel.milo.enums;

/**
 * Layout of one content page: combos only, one or two combos topped up with items, or items only.
 */
public enum ArrangedType {
    OnlyCombo, OneCombo, TwoCombo, OnlyContents
}
