/*
 * Lists the app permissions the code can refer to by constant name.
 */
package com.zenlano.interfaces.constants;

public enum AppPermission {
  ACCESS_FINE_LOCATION,
  CAMERA,
  READ_PHONE_STATE,
  READ_CALENDAR,
  WRITE_CALENDAR,
}
