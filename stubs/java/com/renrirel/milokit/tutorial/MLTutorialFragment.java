/*
 * Stand-in for the 3D tutorial (a camera, see MLCameraFragment, whose 3D view is an MLTutorialView
 * showing MLTutorialDataSource's three contents). startTutorial shows the first; a tap on the
 * screen stands for the user's expression and moves on to the second, a swipe then erases it (the
 * removal step), and the last content follows on its own. When the last step is done the tutorial
 * is stored as finished (MILO_TUTORIAL_FINISH) and the fragment removes itself. It pauses with its
 * screen.
 */
package com.renrirel.milokit.tutorial;

import android.content.Context;

import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.record.MLCameraFragment;
import com.renrirel.milokit.utils.MLPreference;

public class MLTutorialFragment extends MLCameraFragment
{
	/**
	 * The tutorial's host hears the camera's callbacks.
	 */
	public interface MLTutorialDelegate extends MLCameraFragment.MLCameraDelegate
	{
	}

	public MLTutorialFragment()
	{
		setScreenInteractionGestureListener(new ScreenInteractionGestureListener()
		{
			@Override
			public void onScreenTapped()
			{
				MLTutorialView view = tutorialView();
				if (view.step == 0 && view.contentPath != null && !view.tutorialPaused)
				{
					view.nextStep();
					view.addContent(view.contentPath);
				}
			}

			@Override
			public void onScreenSwiped(boolean toLeft)
			{
			}
		});
	}

	public void setTutorialDelegate(MLTutorialDelegate delegate)
	{
		setDelegate(delegate);
	}

	@Override
	protected MLAccessory3DView createAccessoryView(Context context)
	{
		MLTutorialView view = new MLTutorialView(context);
		view.setDataSource(MLTutorialDataSource.getInstance(context));
		view.setTutorialViewDelegate(new StepDelegate());
		return view;
	}

	public void startTutorial()
	{
		tutorialView().addContent(new MLIndexPath(0, 0));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		tutorialView().tutorialPaused = false;
	}

	@Override
	public void onPause()
	{
		tutorialView().tutorialPaused = true;
		super.onPause();
	}

	private MLTutorialView tutorialView()
	{
		return (MLTutorialView) accessoryView;
	}

	private class StepDelegate implements MLTutorialView.MLTutorialViewDelegate
	{
		@Override
		public void removeStepStarted()
		{
		}

		@Override
		public void removeStepFinished()
		{
			tutorialView().nextStep();
			tutorialView().removeAll(false, true);
		}

		@Override
		public void lastStepFinished()
		{
			if (getActivity() == null)
				return;
			new MLPreference(getActivity()).put("MILO_TUTORIAL_FINISH", true);
			getFragmentManager().beginTransaction().remove(MLTutorialFragment.this).commitAllowingStateLoss();
		}
	}
}
