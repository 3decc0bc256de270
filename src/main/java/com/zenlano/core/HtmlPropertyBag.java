/*
 * Collects HTML attributes and CSS declarations as HtmlPropertyValue items through chainable add
 * methods, and renders them either as markup text or as name-to-value maps. The text forms keep
 * insertion order and every entry; the map forms keep only the last value for a repeated name. An
 * empty list gives an empty string for the text forms but null for the maps.
 */
package com.zenlano.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlPropertyBag 
{
    private List<HtmlPropertyValue> _cssProperties;
    private List<HtmlPropertyValue> _htmlProperties;
    
    public HtmlPropertyBag()
    {
       _cssProperties = new ArrayList<HtmlPropertyValue>();
       _htmlProperties = new ArrayList<HtmlPropertyValue>();
    }

    public HtmlPropertyBag addStyleProperty(HtmlPropertyValue value)
    {
        _cssProperties.add(value);
        return this;
    }

    public HtmlPropertyBag addHtmlProperty(HtmlPropertyValue value)
    {
        _htmlProperties.add(value);
        return this;
    }

    /**
     * Each attribute is written as a leading space then name=value, e.g. " id=x class=y"; whatever
     * getValueString returns goes in as is, so any quoting comes from it.
     */
    public String getHtmlProperties()
    {
        if (_htmlProperties == null || _htmlProperties.isEmpty())
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (HtmlPropertyValue item : _htmlProperties)
        {
            sb.append(String.format(" %s=%s", item.getHtmlPropertyString(), item.getValueString()));
        }
        return sb.toString();
    }

    /**
     * A name added twice keeps the later value, since put overwrites.
     */
    public Map<String, String> mapHtmlProperties()
    {
        if (_htmlProperties == null || _htmlProperties.isEmpty())
        {
            return null;
        }

        Map<String, String> hmap = new HashMap<String, String>();
        for (HtmlPropertyValue item : _htmlProperties)
        {
            hmap.put(item.getHtmlPropertyString(), item.getValueString());
        }
        return hmap;
    }

    /**
     * Puts every declaration into one style attribute with no space between declarations, e.g. `
     * style="color: red;width: 10px;"`.
     */
    public String getStyleProperties()
    {
        if (_cssProperties == null || _cssProperties.isEmpty())
        {
            return "";
        }

        StringBuilder sb = new StringBuilder(" style=\"");
        for (HtmlPropertyValue item : _cssProperties)
        {
            sb.append(String.format("%s: %s;", item.getStylePropertyString(), item.getStyleValueString()));
        }
        return sb.append("\"").toString();
    }

    public Map<String, String> mapStyleProperties()
    {
        if (_cssProperties == null || _cssProperties.isEmpty())
        {
            return null;
        }

        Map<String, String> hmap = new HashMap<String, String>();
        for (HtmlPropertyValue item : _cssProperties)
        {
            hmap.put(item.getStylePropertyString(), item.getStyleValueString());
        }
        return hmap;
    }
}
