/*
 * Finds exactly one direct child element of a DOM element by name, throwing a RuntimeException
 * when there are none or several.
 */
package com.zenlano.core;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtilities
{

  private XMLUtilities()
  {
  }
  
  public static Element getUniqueImmediateChildElement(Element root, String childName)
  {
     NodeList nodeList = root.getChildNodes();
     int numNodes = nodeList.getLength();
     Element uniqueChild = null;
    
     for (int i=0; i<numNodes; i++)
     {
       Node node = nodeList.item(i);
       // Only direct children are scanned, text nodes are skipped, and names compare
       // case-sensitively, including any namespace prefix.
       if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(childName))
       {
          if (uniqueChild != null)
          {
            // A second match throws at once rather than returning the first.
            throw new RuntimeException(String.format("Device Management - Node '%s' has more than one child named '%s'.", root.getNodeName(), childName));
          }
          else
          {
            uniqueChild = (Element)node;
          }
       }
     }
                 
     if(uniqueChild == null)
     {
       throw new RuntimeException(String.format("Device Management - Node '%s' has no child named '%s'.", root.getNodeName(), childName));
     }
         
     return uniqueChild;
  }

}
