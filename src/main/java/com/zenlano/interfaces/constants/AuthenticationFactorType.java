/*
 * Maps each authentication factor kind to a fixed numeric code, and lookupCode reverses getCode.
 */
package com.zenlano.interfaces.constants;

public enum AuthenticationFactorType
{
  RandomPadding(1),
  Password(2),
  OneTimePassword(3),
  NewPassword(4),
  DeviceToken(5),
  DeviceId(6),
  DevicePersistentInfo(7),
  DeviceNonPersistentInfo(8),
  Username(9);

  private final int code;

  AuthenticationFactorType(int code)
  {
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }

  public static AuthenticationFactorType lookupCode(int id)
  {
    // Only the low byte is compared, so lookupCode(258) narrows to 2 and returns Password; codes
    // that match no constant give null.
    byte internalId = (byte) id;
    AuthenticationFactorType[] values = values();
    for (AuthenticationFactorType type : values)
    {
      if (type.getCode() == internalId)
      {
        return type;
      }
    }
    return null;
  }
}
