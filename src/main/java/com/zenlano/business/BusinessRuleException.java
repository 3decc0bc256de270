package com.zenlano.business;

/**
 * Signals a violation of a business rule.
 */
public class BusinessRuleException extends Exception {
    private static final long serialVersionUID = 4557019965466227188L;
    
    public BusinessRuleException(String message) {
        super(message);
    }

}
