/*
 * Login screen contract: get and set the password field, show account ID and server labels, start
 * account or password change with a request code, close and restart.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.interfaces.IBaseView;

public interface ILoginView extends IBaseView
{
    void setEtPassword(String password);
    String getEtPassword();    
    void setLblAccountID(String accountID);
    void setLblServer(String server);    
    void startChangeAccount(int requestCode);
    void startChangePassword(int requestCode);
    @Override
    void close();
    void onRestart();
}
