/*
 * Drives the tutorial's 3D content through steps 0 to 3 on top of MLAccessory3DView. step advances
 * through nextStep, contentPath's index follows it up to 2, and tutorialPaused makes every entry
 * point return early. At step 1, changeNextContent erases the content and RemoveStepTask reports
 * removeStepFinished. At step 2, removeAll erases the content and LastStepTask moves to step 3,
 * whose addContent reports lastStepFinished. contentUpdating gates removeAll, so the base removal
 * runs only while this class is changing content or at step 2.
 */
package com.renrirel.milokit.tutorial;

import android.content.Context;
import android.util.Log;

import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.utils.MLAsyncTask;

public class MLTutorialView extends MLAccessory3DView {

    public int step = 0;
    public boolean tutorialPaused = false;
    private boolean contentUpdating = false;
    MLIndexPath contentPath;

    public interface MLTutorialViewDelegate{
        public void removeStepFinished();
        public void removeStepStarted();
        public void lastStepFinished();
    }

    MLTutorialViewDelegate delegate;

    public void setTutorialViewDelegate(MLTutorialViewDelegate delegate)
    {
        this.delegate = delegate;
    }
    public MLTutorialView(Context context) {
        super(context);
    }

    public void addContent(MLIndexPath indexpath){
        Log.d("tutorial", "add Content 7");
        if( tutorialPaused == true )
            return;

        Log.d("tutorial", "add Content 8");


        // Stored before showing, since the two-argument override always shows contentPath rather
        // than its own argument.
        this.contentPath = indexpath;
        addContent(indexpath, false);
    }

    @Override
    public void addContent(MLIndexPath indexPath, boolean removePrevContent) {

        Log.d("tutorial", "add Content 1");

        if( tutorialPaused == true )
            return;
        Log.d("tutorial", "add Content 2");

        // contentUpdating is true during the base call, so a removeAll reached from it passes the
        // gate there.
        contentUpdating = true;
        super.addContent(contentPath, false);
        contentUpdating =false;

        if(step == 1) {
            Log.d("tutorial", "add Content 3");
            if (this.delegate != null)
                this.delegate.removeStepStarted();
        }else if(step == 3){
            Log.d("tutorial", "add Content 4");
            // Left true after the last step, so later removeAll calls still reach the base
            // removal.
            contentUpdating = true;

            if(this.delegate != null)
                this.delegate.lastStepFinished();
        }
    }

    @Override
    protected void changeNextContent(){
        Log.d("tutorial", "changeNextContent");
        if( tutorialPaused == true )
            return;
        Log.d("tutorial", "step : "+step);
        if(step == 2)
            return;

        indexPath = null;

        // Steps 0 and 3 re-add the current content, while step 1 erases it and waits for
        // RemoveStepTask; step 2 has already returned above.
        if(step != 1)
            addContent(contentPath, false);
        else
        {
            contentUpdating = true;
            this.removeAll(false, true);
            MLAsyncTask.after(getContext(), 1000, new RemoveStepTask(this));
        }
    }

    public void nextStep() {
        Log.d("tutorial", "add Content 9");
        if( tutorialPaused == true )
            return;
        Log.d("tutorial", "add Content 10");

        // Needs contentPath to be set by addContent first. From step 0, the index becomes 1; from
        // step 2, step becomes 3 and the index stays 2, the last package.
        step++;
        if(step < 3)
            contentPath.index = step;
    }

    @Override
    public void removeAll(boolean  keepFirstItem, boolean eraseMode) {

        Log.d("tutorial", "add Content 5");

        if( tutorialPaused == true )
            return;

        Log.d("tutorial", "add Content 6");

        // Outside an update and outside step 2, the call is dropped.
        if (contentUpdating == true || step == 2) {
            super.removeAll(false, true);

            if (step == 2) {
                MLAsyncTask.after(getContext(), 1000, new LastStepTask(this));
            }
        }
    }

    /**
     * Ends the removal step: the erased content is done updating and the delegate hears of it.
     */
    static class RemoveStepTask implements MLAsyncTask.AsyncRunnable {
        private final MLTutorialView view;

        RemoveStepTask(MLTutorialView view) {
            this.view = view;
        }

        @Override
        public void run(MLAsyncTask task) {
            // Checked again because the tutorial may have paused during the wait.
            if (view.tutorialPaused)
                return;
            view.contentUpdating = false;
            if (view.delegate != null)
                view.delegate.removeStepFinished();
        }
    }

    /**
     * Moves on to the last step and shows its content; addContent then reports lastStepFinished.
     */
    static class LastStepTask implements MLAsyncTask.AsyncRunnable {
        private final MLTutorialView view;

        LastStepTask(MLTutorialView view) {
            this.view = view;
        }

        @Override
        public void run(MLAsyncTask task) {
            if (view.tutorialPaused)
                return;
            view.nextStep();
            view.addContent(view.contentPath);
        }
    }
}
