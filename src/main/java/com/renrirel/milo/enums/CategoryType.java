package com.renrirel.milo.enums;

/**
 * What was tapped in the category strip: the store header, a theme item or the request footer.
 */
public enum CategoryType {
    Store, ContentList, Request
}
