/*
 * Stand-in part of the camera (MLCameraFragment): the callbacks of the camera's own tutorial,
 * registered with MLCameraFragment.setTutorialDelegate. Step 1 starts at once, step 2 when a
 * content is put on, step 3 on the next swipe, and step 3 finishes when the next recording stops;
 * finishTutorial ends it.
 */
package com.renrirel.milokit.record;

public interface MLCameraFragment$MLCameraFragmentTutorialDelegate
{
	void tutorialFinished();

	void tutorialStep1Started();

	void tutorialStep2Started();

	void tutorialStep3Started();

	void tutorialStep3Finished();
}
