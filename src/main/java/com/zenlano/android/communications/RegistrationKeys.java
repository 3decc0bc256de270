/*
 * Holds the two RSA public keys used during device registration as XML RSAKeyValue strings, one
 * for encryption and one for signature verification. It turns them into PublicKey objects on
 * request through HKeyFactory.RSA. Parse failures come back as FalconException.
 */
package com.zenlano.android.communications;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.xml.parsers.ParserConfigurationException;

import lib.core.crypto.HKeyFactory;

import org.xml.sax.SAXException;

/** 
 * This is the hard coded public keys used during device registration.
 */
public final class RegistrationKeys
{	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private RegistrationKeys() { /* suppress default constructor */ }
	
	/** Public keys as XML RSAKeyValue elements (Modulus and Exponent in Base64) */
	private final static String publicEncryptionKeyXML = "<RSAKeyValue><Modulus>" +
			"sv4Gbt9qxgijnmI/TOd+6jgqqSrh7vJuqzFTBxDACCEtz8D1RCQolyyMjMp9PyXJB1vaKK0gMLnkl85d9hQYD6qbKeOVV66cKoQ+jJruum0V80V7v1bdKXITzqVI" +
			"s4K0XOA29Vt9e6wtzx/9HiNXmw6MC1CCyITjPsMLdel+wR2yhe7fVh1o1zteeasE0ZUnjhcL84GrZOe5g0IBgltQqdVeJ2ookdkImH1PvDbit3u+v3PRRGUhZFSpATL" +
			"dC4RpybfCg7ahON36QoVFkYscUiFnv2I/0igRHlkaDuB+Qz907W/JQ0kCqA88OLXNfePHeqDdaynXM7o9LJr+B22hHQ==" +
			"</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";
	
	/**
	 * Same XML layout as the encryption key, but a separate key that is used only for checking
	 * signatures.
	 */
	private final static String publicSignatureVerificationKeyXML = "<RSAKeyValue><Modulus>" +
			"uwqGG8ZEcraE9INQxP1COHBtVlm24NP6PpJNaI54tmjSqAsVNQLDtwozcGm458vKa12o516rHgYw0D3EKD14EgBU3iV0VHXp/4cAq6AcpsyeiKJ65nEZpvvpUon/5I" +
			"gXSLfyR9Z2L74jLlPfbxkTKMmyxjdgZeOYP76uAETmkRwZebEDdyr89ZDDBXQXZY3MDyF+1ffCEd15m4zeUT55cQhpry2eY4ZOv6xJHgWvAGRZH/AaX4RJUITyfaX" +
			"/iU2imZhQOwwg9iaQQLDpPTEQtOWMUcfZWGIzBzgA4UiD0tsKPQ6AUgPzQiTlAN+PfVa5nvZzVs4MxUxCYmqLtD6tXQ==" +
			"</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";

	
	/**
	 * Each checked failure from reading the XML or building the key is wrapped in FalconException.
	 * Since this method declares no throws clause, FalconException must be unchecked, so callers
	 * see a runtime exception.
	 */
	private static PublicKey getKeyFromXML(final String xml)
	{
		try
		{
			return HKeyFactory.RSA.getPublicKeyFromXMLElement(xml);
		}
		catch (final GeneralSecurityException e)
		{
			throw new FalconException(e);
		} 
		catch (final SAXException e) 
		{
			throw new FalconException(e);
		} 
		catch (final IOException e) 
		{
			throw new FalconException(e);
		} 
		catch (final ParserConfigurationException e) 
		{
			throw new FalconException(e);
		}

	}
	
	/** The public key for client (asymmetric) encryption */
	public static PublicKey getEncryptionKey()
	{
		// The XML is parsed again on every call; nothing is cached here.
		return getKeyFromXML(publicEncryptionKeyXML);
	}
	
	/** The public key for client (asymmetric) signature verification */
	public static PublicKey getSignatureVerificationKey()
	{
		return getKeyFromXML(publicSignatureVerificationKeyXML);
	}
}
