/*
 * Base for background jobs that show a loading dialog while they run and report failures as a
 * short toast. The constructor creates the dialog, and onPreExecute shows it. Subclasses put their
 * work in runInBackground, which runs off the main thread, and receive its value in onResult on
 * the main thread. If runInBackground throws, the error is reported on the main thread and null is
 * passed to onResult. An exception thrown by onResult is reported the same way. The dialog is
 * dismissed after onResult in every case, because the dismissal sits in a finally block.
 */
package com.calvalio.droid.shared.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.HttpException;
import com.calvalio.droid.shared.screen.LoadingDialogManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class DialogAsyncTask<T> extends AsyncTask<Void, Void, T> {
    /**
     * Held weakly so a queued task does not keep the Context from being garbage collected;
     * getContext and showError must handle null.
     */
    private final WeakReference<Context> contextRef;
    private final androidx.appcompat.app.AlertDialog dialog;

    public DialogAsyncTask(Context context) {
        contextRef = new WeakReference<>(context);
        dialog = LoadingDialogManager.createLoadingDialog(context);
    }

    /**
     * Runs on the main thread; doInBackground posts to it. Any RuntimeException from the toast
     * is swallowed.
     */
    private void showError(Exception e) {
        e.getMessage();
        // Only exceptions that are not HttpException or IOException go to Crashlytics, so network
        // failures reach the user as a toast but are not recorded.
        if (!(e instanceof HttpException) && !(e instanceof IOException)) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            Context context = contextRef.get();
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.alert_server_error_message), Toast.LENGTH_SHORT).show();
            }
        } catch (RuntimeException ignored) {

        }
    }

    private void dismissDialog() {
        Dialog dialog = this.dialog;
        // Dismisses only a dialog that is still showing; an IllegalArgumentException from dismiss
        // is dropped so it cannot escape into onPostExecute's finally.
        if (dialog != null && dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return runInBackground();
        } catch (Exception ex) {
            // The error is posted to the main looper because this runs on the worker thread and
            // showError shows a toast; the null return then still flows to onResult.
            new Handler(Looper.getMainLooper()).post(() -> showError(ex));
            return null;
        }
    }

    public abstract T runInBackground();

    public Context getContext() {
        return contextRef.get();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        try {
            onResult(result);
        } catch (Exception e) {
            // A failure inside the subclass's onResult gets the same Crashlytics and toast
            // handling as a background failure.
            showError(e);
        } finally {
            // In finally so the loading dialog closes whether onResult succeeds or throws.
            dismissDialog();
        }
    }

    protected abstract void onResult(T result);

    @Override
    protected void onPreExecute() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.show();
        }
    }
}
