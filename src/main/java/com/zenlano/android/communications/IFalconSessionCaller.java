/*
 * Defines the callbacks a session reports through: which stage it is in, a progress value,
 * success, an abort or a warning with its throwable, message boxes for the user, a step run after
 * upload completes, and the application it belongs to.
 */
package com.zenlano.android.communications;

import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IBaseView;

import java.io.IOException;

public interface IFalconSessionCaller {

    /**
     * Stages a session can be in, each paired with display text; NOTHING carries an empty string.
     */
    enum CurrentAction
    {
        NOTHING(""),
        CONNECTING("Connecting"),
        AUTHENTICATING("Authenticating"),
        COMPATIBILITY("Checking for issues"),
        UPLOADING("Uploading"),
        UPLOADING_LOGFILE("Uploading log file"),
        UPLOAD_CLEANUP("Cleaning uploaded data"),
        DOWNLOAD_DELETE("Preparing for download"),
        DOWNLOADING("Downloading"),
        DOWNLOAD_COMMIT("Saving downloaded data"),
        INDEXING("Creating Indexes"),
        COMPACTING("Compacting"),
        FINAL_CLEANUP("Cleaning up"),
        ABORTED("Session aborted"),
        PROMPT_FORCEPASSWORDCHANGE("Ask To Change Password");

        public final String Description;

        CurrentAction(String description){
            this.Description = description;
        }
    }

    void setCurrentTask(CurrentAction action);
    void onUpdateProgress(int percentComplete);
    void onSessionSuccessful();
    void onSessionAborted(Throwable t);
    void onSessionWarning(Throwable t);
    void showMessageBox(String text, IBaseView.IconType iconType, IBaseView.FalconResponseType responseType);
    /**
     * Declared to throw IOException, so implementations may fail with I/O errors that the caller
     * must handle.
     */
    void performAdditionalTaskAfterUploadCompleted() throws IOException;
    IApplication getApplication();
}
