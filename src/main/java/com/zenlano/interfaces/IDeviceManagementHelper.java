package com.zenlano.interfaces;

import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.security.PublicKey;

/**
 * The device's registration with each agency (server code): its id, token and the public keys
 * the server gave it, plus the device facts sent when registering and checking in. The getters
 * that take an agency code throw when the device is not registered for it.
 */
public interface IDeviceManagementHelper
{
	/**
	 * Check this before the getters that take an agency code, which throw for an agency the device
	 * is not registered with.
	 */
	public boolean isDeviceRegisteredFor(String agencyCode);
	public boolean isDeviceRegisteredSomewhere();

	/**
	 * Three separate public keys are kept per agency; use the one that matches the purpose.
	 */
	public PublicKey getDevicePublicKey(String agencyCode);
	public PublicKey getDevicePublicEncryptionKey(String agencyCode);
	public PublicKey getDevicePublicSignatureKey(String agencyCode);
	public String getDeviceID(String agencyCode);
	public String getDeviceToken(String agencyCode);

	/**
	 * Stores the registration of the device for the agency, the keys as RSAKeyValue XML.
	 */
	public void createOrReplaceDeviceManagementEntry(String agencyCode, String deviceID, String deviceToken,
			String devicePublicKeyXML, String devicePublicEncryptionKeyXML, String devicePublicSignatureKeyXML);

	/**
	 * Stores the device id, token and keys that the server sent for the agency.
	 */
	public void updateDeviceRegistration(IApplication application, String agencyCode,
			IMobileCollection<EncryptionKeyType> registrationInfo);

	/**
	 * Facts that stay the same for the device, as name=value pairs separated by commas.
	 */
	public String getDevicePersistentInfoClear();
	public String getDevicePersistentInfoBase64Clear();

	/**
	 * Facts that may change (network operator, OS version, ...), as name=value pairs.
	 */
	public String getDeviceExtraInfoClear();
	/**
	 * Only this variant takes an agency code, so it is the one here that can throw for an
	 * unregistered agency.
	 */
	public String getDeviceExtraInfoEncrypted(String agencyCode);
	public String getDeviceExtraInfoBase64Clear();
}
