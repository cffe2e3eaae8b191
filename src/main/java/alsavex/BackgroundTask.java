package alsavex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class represents an application background task
 * @see Executors
 * @see Activity
 * @see Handler
 */
public abstract class BackgroundTask {
    public ExecutorService executor;
    public Activity activity;
    public Handler handler;

    /**
     * Initializes a new instance of the BackgroundTask class.
     * @param activity the parent activity
     * @see Activity
     */
    public BackgroundTask(Activity activity) {
        // Each task owns a new single-thread executor, so the background work of separate tasks
        // can run concurrently.
        this.executor = Executors.newSingleThreadExecutor();
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Starts the task with the given parameters.
     */
    public void execute(final Object... parameters) {
        executeTask(parameters);
    }

    /**
     * Delivers progress updates on the activity's UI thread.
     */
    public void publishProgress(final Object... values) {
        // activity must be non-null; updates are queued to its UI thread in publish order.
        activity.runOnUiThread(() -> onProgressUpdate(values));
    }




    /**
     * Runs onPreExecute, then the background work on the executor,
     * and finally onPostExecute on the UI thread.
     */
    public final void executeTask(final Object... parameters) {
        // onPreExecute runs synchronously on the calling thread before the background work is
        // queued.
        onPreExecute();
        executor.execute(() -> {

                Object result = doInBackground(parameters);
                // The result arrives as the single varargs element of onPostExecute. Posting
                // through the main-looper handler places it after progress updates already queued.
                handler.post(() -> activity.runOnUiThread(() -> onPostExecute(result)));

        });
        // The queued work still runs; the worker thread then ends instead of idling for good.
        executor.shutdown();

    }

    public abstract Object doInBackground(final Object... parameters);
    public abstract void onProgressUpdate(final Object... values);
    public abstract void onPostExecute(final Object... parameters);
    public abstract void onPreExecute();
}
