package com.renrirel.milokit.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Runs a callback on the main thread after a delay.
 */
public class MLAsyncTask implements Runnable
{
	public interface AsyncRunnable
	{
		void run(MLAsyncTask task);
	}

	/**
	 * The callback form: subclasses say what to do in execute().
	 */
	public static abstract class AsyncCallback implements AsyncRunnable
	{
		@Override
		public void run(MLAsyncTask task)
		{
			// The task passed in is not used by this form.
			execute();
		}

		public abstract void execute();
	}

	private AsyncRunnable runnable;

	private MLAsyncTask(AsyncRunnable runnable)
	{
		this.runnable = runnable;
	}

	public static MLAsyncTask after(Context context, long delayMillis, AsyncRunnable runnable)
	{
		MLAsyncTask task = new MLAsyncTask(runnable);
		// Posted to the main looper, so the callback runs on the main thread even when after is
		// called from another thread.
		new Handler(context.getMainLooper()).postDelayed(task, delayMillis);
		return task;
	}

	@Override
	public void run()
	{
		// The callback gets the task itself, so it can tell which posting fired.
		runnable.run(this);
	}
}
