/*
 * Result fields shared by authenticated device replies: the authentication status in the public
 * _result field, plus a payload and a command nonce; the payload array reference is stored exactly
 * as passed.
 */
package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.AuthenticationStatus;
import com.zenlano.android.communications.FalconMessageResultBase;

public class AuthenticatedDeviceResultBase extends FalconMessageResultBase
{
    public AuthenticationStatus _result;
    private byte[] _payload;
    private String _commandNonce;

    public byte[] getPayload() { return _payload; }
    public void setPayload(byte[] payload) { _payload = payload; }

    public void setNonce(String commandNonce) { _commandNonce = commandNonce; }
    public String getNonce() { return _commandNonce; }
}
