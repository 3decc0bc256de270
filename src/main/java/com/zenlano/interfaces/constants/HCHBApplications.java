/*
 * Describes each known application by display name, numeric id, application class name and config
 * file name, with Unknown as a placeholder holding INVALID_ID and an empty file name.
 */
package com.zenlano.interfaces.constants;

public enum HCHBApplications
{
  Unknown("Unknown", Constants.INVALID_ID, "Unknown", ""),
  Pointcare("PointCare", 170, "com.zenlano.android.pc.ui.PCApplication", "pc.config"),
  RSL("RSL", 171, "com.zenlano.android.rsl.RSLApplication", "rsl.config");

  private final String _name;
  private final int _applicationId;

  public final String FullyQualifiedApplicationClassName;

  public final String configFileName;

  public int applicationID()
  {
    return _applicationId;
  }

  /**
   * Returns the display name, e.g. "PointCare" for Pointcare.
   */
  @Override
  public String toString()
  {
    return _name;
  }

  HCHBApplications(String name, int applicationId, String appClassName, String configFile)
  {
    _name = name;
    _applicationId = applicationId;
    FullyQualifiedApplicationClassName = appClassName;
    this.configFileName = configFile;
  }
}
