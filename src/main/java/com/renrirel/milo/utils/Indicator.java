package com.renrirel.milo.utils;

/**
 * A page of the bottom library that shows a selection indicator and an enabled state.
 */
public interface Indicator {

    void buttonEnabled(boolean enabled);

    void indicatorVisible();

    void indicatorInvisible();

    /**
     * This and defaultBackground are the two background states of a page.
     */
    void selectedBackground();

    void defaultBackground();
}
