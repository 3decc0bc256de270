/*
 * Lists every numeric message code exchanged with the server as enum constants, grouped into
 * Pointcare, RSL and shared authentication requests and responses. Incoming codes are mapped back
 * to constants with lookupCode. The Is* helpers let callers accept a response from either product
 * family, and canRetry marks which outgoing requests may be resent. Hex and decimal literals are
 * mixed but compared purely by value, so UrlRequest 0x4050 is 16464.
 */
package com.zenlano.android.communications.messages;

public enum Messages {
    /** Pointcare Specific Request MessageConstants */
    PingRequest(4112),
    RtcRequest(4128),
    CheckVersionRequest(4160),
    Error(8192),
    UploadSessionRequest(12288),
    UploadData(12304),
    UploadSessionComplete(12320),
    DownloadSessionRequest(16384),
    DownloadDataRequest(16400),
    DownloadRestoreDataRequest(16401),
    DownloadSessionComplete(16416),
    CommunicationsMetrics(20480),
    UploadLogFile(4145),
    UrlRequest(0x4050),
    ReloadCustomerInfo(0x4060),
    DownloadAttachment(0x4090),
    RegisterDevice(0x4092),
    AgencyInformation(0x4096),
    ValetRequest(0x409a),
    UploadFile(0x409c),

    /** Pointcare Specific Response MessageConstants */
    PingResponse(4113),
    RtcResponse(4129),
    CheckVersionResponse(4161),
    UrlResponse(0x4051),
    DownloadAttachmentResponse(0x4091),
    UploadDataResponse(12336),
    DownloadDataResponse(16432),
    DownloadRestoreDataResponse(16433),
    RegisterDeviceResponse(0x4093),
    /**
     * The Pointcare acknowledgment code. RSL uses a different code, 36865, so checks must accept
     * both.
     */
    AcknowledgmentResponse(4096),
    AgencyInformationResponse(0x4097),
    ValetResponse(0x409b),

    /** RSL Specific Request MessageConstants */
    RslPingRequest(32784),
    RslRtcRequest(32800),
    RslUrlRequest(32816),
    RslCheckVersionRequest(32832),
    RslValidateAgent(32848),
    RslValidateUser(32768),
    RslUploadSessionRequest(32864),
    RslUploadData(32880),
    RslUploadSessionComplete(32896),
    RslDownloadSession(32912),
    RslDownloadDataRequest(33024),
    RslDownloadSessionComplete(33040),
    RslUploadLogFile(33056),
    RslCommunicationsMetrics(33072),
    RslReloadCache(33088),
    RslRegisterDevice(33089),
    RslAuthenticateDevice(33091),
    RslAgencyInformation(33093),
    ValidateRSLUserAndRegisterDevice(33095),
    RslValetRequest(33097),

    /** RSL Specific Response MessageConstants */
    RslPingResponse(32785),
    RslRtcResponse(32801),
    RslUrlResponse(32817),
    RslCheckVersionResponse(32833),
    RslUploadDataResponse(32881),
    RslDownloadDataResponse(33025),
    RslAcknowledgmentResponse(36865),
    RslRegisterDeviceResponse(33090),
    RslAgencyInformationResponse(33094),
    RslValetResponse(33098),

    /** Both RSL and Pointcare Auth Requests */
    AuthenticateRequest(24576),
    ChangePasswordRequest(24592),
    DeviceCheckInRequest(24608),
    RegisterUserRequest(24624),
    ResetPasswordRequest(24640),

    /** Both RSL and Pointcare Auth Responses */
    AuthorizedCommandResponse(0x2001),
    AuthenticateResponse(24577),
    ChangePasswordResponse(24593),
    DeviceCheckInResponse(24609),
    RegisterUserResponse(24625),
    ResetPasswordResponse(24641);

    /**
     * The wire value; getCode and lookupCode compare on it.
     */
    private final int _code;

    Messages(final int code){
        _code = code;
    }

    public int getCode() {
        return _code;
    }

    //************ HELPERS FOR COMMON MESSAGES **************//

    public static Messages lookupCode(final int code)
    {
        // Scans values() linearly in declaration order and returns the first constant with this
        // code. An unknown code returns null, so callers must handle null.
        for (Messages tmp : Messages.values())
            if (tmp.getCode() == code)
                return tmp;
        return null;
    }

    public static boolean IsPingResponse(final Messages response)
    {
        // Each Is* helper accepts either the Pointcare or the RSL constant and returns false for
        // null or any other type.
        return response == PingResponse || response == RslPingResponse;
    }

    public static boolean IsRTCResponse(final Messages response)
    {
        return  response == RtcResponse || response == RslRtcResponse;
    }

    public static boolean IsURLResponse(final Messages response)
    {
        return  response == UrlResponse || response == RslUrlResponse;
    }

    public static boolean IsCheckVersionResponse(final Messages response)
    {
        return  response == CheckVersionResponse || response == RslCheckVersionResponse;
    }

    public static boolean IsValetResponse(final Messages response)
    {
        return  response == ValetResponse || response == RslValetResponse;
    }

    public static boolean IsDownloadDataResponse(final Messages response)
    {
        return  response == DownloadDataResponse || response == RslDownloadDataResponse;
    }

    public static boolean IsDownloadRestoreDataResponse(final Messages response)
    {
        // Only the Pointcare constant is checked, because no RSL restore response is defined.
        return  response == DownloadRestoreDataResponse;
    }

    public static boolean IsAcknowledgmentResponse(final Messages response)
    {
        return response == AcknowledgmentResponse ||
                response == RslAcknowledgmentResponse;
    }

    /**
     * We specify here if a given request MessageConstants can be "retried".
     * Retried however, does not imply it will be successful.
     * @return true if this message can be retried
     */
    public static boolean canRetry(final Messages request)
    {
        boolean retval = false;
        if (request == null)
            return retval;

        // Null returns false. Only the listed ping, clock, version, URL, download-session,
        // download-data and RSL validation requests return true. Uploads,
        // DownloadRestoreDataRequest, registration and authentication requests fall to default and
        // are not retried.
        switch (request)
        {
            case PingRequest:
            case RtcRequest:
            case CheckVersionRequest:
            case DownloadSessionRequest:
            case DownloadDataRequest:
            case DownloadSessionComplete:
            case UrlRequest:
            case RslPingRequest:
            case RslRtcRequest:
            case RslCheckVersionRequest:
            case RslDownloadSession:
            case RslDownloadDataRequest:
            case RslDownloadSessionComplete:
            case RslUrlRequest:
            case RslValidateAgent:
            case RslValidateUser:
                retval = true;
                break;

            default:
                break;
        }

        return retval;

    }

}
