package com.zenlano.interfaces;

import java.util.Map;

/**
 * Parameterized SQL made by IDatabase.createQuery; parameters are named as in the SQL text (e.g.
 * "@acid").
 */
public interface IQuery
{
	public void addParameter(String name, Object value);

	/**
	 * Replaces all parameters with the given ones.
	 */
	public void setParameters(Map<String, Object> parameters);

	public void setSQL(String sql);
}
