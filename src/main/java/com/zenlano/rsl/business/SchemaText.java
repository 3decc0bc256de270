package com.zenlano.rsl.business;

import java.io.InputStream;

/***
 * Get the schema used to create the local database.
 *
 */
public class SchemaText
{
	public InputStream getSchema()
    {
	    // The path is relative, so it resolves against this class's package; it returns null if
	    // the resource is not found.
	    return this.getClass().getResourceAsStream("res/rslschema.xml");
    }
}
