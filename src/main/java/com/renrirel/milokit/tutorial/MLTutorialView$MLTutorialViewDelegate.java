package com.renrirel.milokit.tutorial;

/**
 * Callbacks for the removal step and the final tutorial step, raised by MLTutorialView.
 */
public interface MLTutorialView$MLTutorialViewDelegate{
    public void removeStepFinished();
    public void removeStepStarted();
    public void lastStepFinished();
}
