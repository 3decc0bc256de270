package com.zenlano.core;

/**
 * The application's configuration file is missing a required value or holds an invalid one.
 */
public class ConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * A RuntimeException, so it passes up through methods without throws clauses.
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
