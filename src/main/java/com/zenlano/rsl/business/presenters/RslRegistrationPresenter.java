/*
 * Registers a device and user with the server through an RSL Falcon session. When a password was
 * entered, it then stores the server code, user name, numeric account id and logging key, and
 * marks the result as Save. A nested caller collects the session's message into
 * registrationOutcome, which register shows once the session call returns. If a password change is
 * flagged, a non-compliance notice and a forced change-password view follow before the view
 * closes. End-user errors show their own text; any other error is logged and replaced by a generic
 * message.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.BaseFalconSession;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.presenters.RegistrationBasePresenter;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslFalconSession;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.login.ChangePasswordPresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;

public final class RslRegistrationPresenter extends RegistrationBasePresenter {

    public RslRegistrationPresenter(final String serverCode, final String accountId) {
        super(serverCode, accountId);
    }

    @Override
    protected void register() {
        // Stays null on success; either catch block sets it, and a non-null value is then shown as
        // an error dialog.
        String errorMessage = null;

        try {
            final RegistrationCallerInterface caller = new RegistrationCallerInterface();
            final BaseFalconSession session = new RslFalconSession(null, null, caller, get_serverCode());
            // If this throws, no settings below are written and the view is not closed, because
            // both catch blocks skip close.
            session.registerDeviceAndUser(get_userName(), get_registrationCode(), get_password());

            // Settings are only stored when a password was supplied
            if (!Utilities.isNullOrEmpty(get_password())) {
                // The user name doubles as the account id. When parsing yields null, ACCOUNT_ID is
                // stored as null rather than as the name.
                final Integer employeeId = Utilities.parseInt(get_userName());
                Settings.SERVER_CODE.setValue(get_serverCode());
                Settings.USERNAME.setValue(get_userName());
                Settings.ACCOUNT_ID.setValue(employeeId == null ? null : employeeId.toString());

                Settings.LOGGING_KEY.setValue(Logger.getLoggerKey());

                // The force-change header is applied only when the session kept a registration
                // result.
                if (session.getUserRegistrationResult() != null) {
                    session.updatePasswordForceChangeSetting(session.getUserRegistrationResult()
                            .getPasswordForceChangeHeader());
                }

                // Save is set only in this branch; without a password the result code keeps
                // whatever value the base holds.
                _resultCode = BasePresenter.ResultCodes.Save.Code;
            }
            // Shown even when no password was supplied. It holds the last message the session
            // passed to the caller's showMessageBox.
            _view.showMessageBox(registrationOutcome);

            // Checked after the outcome message, so the user sees the outcome, then the notice,
            // then the forced change view, and only then the close.
            if (Settings.PW_CHANGE_REQUIRED.getValueAsBoolean()) {
                _view.showMessageBox(LibraryResourceString.Password_NonCompliant.toString());

                _view.startView(RslViewType.LoginChangePassword,
                                new ChangePasswordPresenter(ChangePasswordPresenter.Mode.FORCE_CHANGE));
            }
            _view.close();
        } catch (FalconEndUserException exc) {
            errorMessage = exc.getMessage();
        } catch (Exception exc) {
            // The real cause goes only to the log under the "Falcon" tag; the user sees just the
            // generic text.
            Logger.error("Falcon", exc);
            errorMessage = "An unexpected error occurred.";
        }

        if (errorMessage != null) {
            _view.showMessageBox(errorMessage, IBaseView.IconType.ERROR);
        }
    }

    /**
     * Only showMessageBox does work here. setCurrentTask and
     * performAdditionalTaskAfterUploadCompleted do nothing, and the other callbacks raise
     * UnsupportedOperationException if the session calls them.
     */
    protected final class RegistrationCallerInterface implements IFalconSessionCaller {

        @Override
        public void setCurrentTask(final IFalconSessionCaller.CurrentAction task) {
        }

        @Override
        public void onSessionAborted(final Throwable e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onSessionSuccessful() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onSessionWarning(final Throwable e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onUpdateProgress(final int percentComplete) {
            throw new UnsupportedOperationException();
        }

        @Override
        public IApplication getApplication() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void performAdditionalTaskAfterUploadCompleted() {
        }

        @Override
        public void showMessageBox(final String msg,
                                   final IBaseView.IconType iconType,
                                   final IBaseView.FalconResponseType responseType) {
            // keep the session's message to show it once registration finishes
            registrationOutcome = msg;
        }
    }
}
