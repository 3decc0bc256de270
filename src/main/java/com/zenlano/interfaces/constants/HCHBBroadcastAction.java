/*
 * Pairs each broadcast action with its intent action string, and findByName maps a string back to
 * its constant.
 */
package com.zenlano.interfaces.constants;

public enum HCHBBroadcastAction
{
  BroadcastDeviceRegistrationFromRSL("com.zenlano.application.deviceregistration.FromRSL"),
  BroadcastCheckIn("com.zenlano.application.CheckIn");

  public final String   Name;

  HCHBBroadcastAction(String intentName)
  {
    this.Name = intentName;
  }

  /**
   * Uses an exact, case-sensitive match; null or unknown names give null.
   */
  public static HCHBBroadcastAction findByName(String intentName)
  {
    if (intentName != null)
    {
      for (HCHBBroadcastAction ia : HCHBBroadcastAction.values())
      {
        if (ia.Name.equals(intentName))
        {
          return ia;
        }
      }
    }
    return null;
  }
}
