package com.zenlano.rsl.business;

import com.zenlano.android.communications.BaseFalconSession;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.presenters.login.ChangePasswordPresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;

public class RSLFalconSessionUtility
{
    /**
     * Shows a message box asking if the user wants to change his password
     * Launches the view if requested
     * @return true if a change password view was launched, false otherwise
     */
    public static boolean forceUserToChangePasswordPrompt(IBaseView view, BaseFalconSession session)
    {
        // if the falcon session for some reason returns null, just be empty "" as the authentication info string
        final String authenticationInfoMessage = session.getAuthenticationInfoMessage();
        // A null or empty message becomes "", so the prompt reads without an inserted info
        // sentence.
        final String authenticationInfo = Utilities.isNullOrEmpty(authenticationInfoMessage) ?
                                                    "" : authenticationInfoMessage;
        final ResourceString result = view.showMessageBox(
                String.format("Your password does not match your agency's " +
                        "current complexity requirements.  %s Please change your password.", authenticationInfo),
                new ResourceString[]{
                     ResourceString.MENU_CHANGE_PASSWORD,
                     ResourceString.ACTION_CANCEL},
                IBaseView.IconType.ERROR);

        // Only choosing change password opens the change-password screen; cancel returns false and
        // nothing is started.
        if(result == ResourceString.MENU_CHANGE_PASSWORD)
        {
            ChangePasswordPresenter changePasswordPresenter = new ChangePasswordPresenter(ChangePasswordPresenter.Mode.NORMAL);
            view.startView(RslViewType.LoginChangePassword, changePasswordPresenter);
            return true;
        }
        return false;
    }

    public static void PromptUserChangePassword(IBaseView view)
    {
        view.showMessageBox("You must change your password in order to be able to Sync or Refresh."
                               , IBaseView.IconType.WARNING);
    }
}
