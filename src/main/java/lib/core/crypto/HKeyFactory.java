package lib.core.crypto;

import com.zenlano.core.Base64;
import com.zenlano.core.XMLUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class HKeyFactory
{
    public static final class RSA
    {
        public static final String PUBLIC_KEY_ELEMENT_NAME = "RSAKeyValue";
        private static final String PUBLIC_KEY_MODULUS_ELEMENT_NAME = "Modulus";
        private static final String PUBLIC_KEY_EXPONENT_ELEMENT_NAME = "Exponent";
        
        /**
         * Reads the bytes as an unsigned big-endian value. An empty array throws.
         */
        private static BigInteger createUnsignedBigInteger(byte[] modulusOrExponentBytes)
        {
            if (modulusOrExponentBytes[0] >= 0)
            {
                // sign bit isn't set; just use the bytes as they are
                return new BigInteger(modulusOrExponentBytes);
            }
            else
            {
                // sign bit is set; BigInteger will treat it as a negative number
                // and we don't want that because these are unsigned values,
                // and most of the time the high bit will be set in the modulus,
                // so here we'll ensure that the value is positive
                // by building a new buffer with a zero first byte and copying
                // the original bytes:
                byte[] positiveModulusOrExponent = new byte[modulusOrExponentBytes.length + 1];
                // A leading 0x80 becomes 00 80, read as 128 rather than -128.
                positiveModulusOrExponent[0] = 0;
                System.arraycopy(modulusOrExponentBytes, 0, positiveModulusOrExponent, 1, modulusOrExponentBytes.length);
                return new BigInteger(positiveModulusOrExponent);
            }
        }

        /**
         * Accepts either the RSAKeyValue element itself or its parent. Every failure is rethrown
         * as a RuntimeException.
         */
        public static PublicKey getPublicKeyFromXMLElement(Element pubKeyNode)
        {
            try
            {
                // check to see if we're receiving an element that *is* the RSAKeyValue element;
                // if not, continue with the usual code path
                if (!pubKeyNode.getNodeName().equals(PUBLIC_KEY_ELEMENT_NAME))
                {
                    Element rsaKeyValueElement = XMLUtilities.getUniqueImmediateChildElement(pubKeyNode, PUBLIC_KEY_ELEMENT_NAME);
                    pubKeyNode = rsaKeyValueElement;
                }
                Element modulusElement = XMLUtilities.getUniqueImmediateChildElement(pubKeyNode, PUBLIC_KEY_MODULUS_ELEMENT_NAME);
                Element exponentElement = XMLUtilities.getUniqueImmediateChildElement(pubKeyNode, PUBLIC_KEY_EXPONENT_ELEMENT_NAME);
    
                String modulusText = modulusElement.getTextContent();
                String exponentText = exponentElement.getTextContent();
    
                byte[] modulusBytes = Base64.decode(modulusText);
                byte[] exponentBytes = Base64.decode(exponentText);
    
                // The check compares against 256 bytes.
                if (modulusBytes.length < 2048 / 8)
                {
                    // moduli down to 2048 bits are accepted
                    throw new RuntimeException("RSA Key is way too short.  Must be at least 2048 bits");
                }
    
                BigInteger modulus = createUnsignedBigInteger(modulusBytes);
                BigInteger exponent = createUnsignedBigInteger(exponentBytes);
    
                RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);
                return pubKey;
            }
            catch (Exception ex)
            {
                // wrap the checked exception in a runtime exception since we can't help it
                throw new RuntimeException(ex);
            }
        }

        /**
         * Parses the key XML and rejects any element other than RSAKeyValue, Modulus or Exponent.
         */
        public static Element parsePublicKey(String isomorphicXMLText) throws IOException, InvalidKeyException, ParserConfigurationException, SAXException
        {
            // there's no pure interface to handle an in-memory string; you have to
            // convert it to an InputStream or Reader and then pass that to the parse method

            DocumentBuilderFactory keyParserFactory = DocumentBuilderFactory.newInstance();
            try
            {
                // reject doctype declarations so no external entities are resolved
                keyParserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException ex)
            {
                // Parsers without that feature fall back to leaving entity references unexpanded.
                keyParserFactory.setExpandEntityReferences(false);
            }

            DocumentBuilder keyParser = keyParserFactory.newDocumentBuilder();
            byte[] utf8TextForIOStream = isomorphicXMLText.getBytes("UTF-8");
            ByteArrayInputStream memoryStream = new ByteArrayInputStream(utf8TextForIOStream);

            Document keyDoc = keyParser.parse(memoryStream); // throws SAXException

            keyDoc.normalizeDocument();
            NodeList allKeyElements = keyDoc.getElementsByTagName("*");
            int numberOfKeyElementsFound = allKeyElements.getLength();

            for (int i = 0; i < numberOfKeyElementsFound; i++)
            {
                Node keyElement = allKeyElements.item(i);
                String keyElementName = keyElement.getNodeName();
                if (!(keyElementName.equals(PUBLIC_KEY_ELEMENT_NAME)
                        || keyElementName.equals(PUBLIC_KEY_MODULUS_ELEMENT_NAME)
                        || keyElementName.equals(PUBLIC_KEY_EXPONENT_ELEMENT_NAME)))
                {
                    throw new InvalidKeyException("Improper public key format.");
                }
            }

            return keyDoc.getDocumentElement();
        }

        public static PublicKey getPublicKeyFromXMLElement(String keyXML) throws IOException, InvalidKeyException, ParserConfigurationException, SAXException
        {
            Element elementToProcess = parsePublicKey(keyXML);
            return getPublicKeyFromXMLElement(elementToProcess);
        }

        /**
         * toByteArray may add a leading zero sign byte. The reader above accepts values with or
         * without it.
         */
        public static String encodeRSAPublicKey(RSAPublicKey publicKey)
        {
            StringBuilder xml = new StringBuilder();
            xml.append("<");
            xml.append(PUBLIC_KEY_ELEMENT_NAME);
            xml.append(">");

            xml.append("<");
            xml.append(PUBLIC_KEY_MODULUS_ELEMENT_NAME);
            xml.append(">");
            xml.append(Base64.encodeToString(publicKey.getModulus().toByteArray()));
            xml.append("</");
            xml.append(PUBLIC_KEY_MODULUS_ELEMENT_NAME);
            xml.append(">");

            xml.append("<");
            xml.append(PUBLIC_KEY_EXPONENT_ELEMENT_NAME);
            xml.append(">");
            xml.append(Base64.encodeToString(publicKey.getPublicExponent().toByteArray()));
            xml.append("</");
            xml.append(PUBLIC_KEY_EXPONENT_ELEMENT_NAME);
            xml.append(">");

            xml.append("</");
            xml.append(PUBLIC_KEY_ELEMENT_NAME);
            xml.append(">");

            return xml.toString();
        }

    }
}
