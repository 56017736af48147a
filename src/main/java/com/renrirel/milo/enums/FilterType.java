/*
 * Two constants that separate filters from foregrounds.
 */
package com.renrirel.milo.enums;

public enum FilterType {
    Filter, Foreground
}
