package com.zenlano.android.communications;

/**
 * One customer entry of the Valet customer versions file: the server to use (with scheme) and the
 * version text; either stays null when the entry lacks it.
 */
public class ParsedCustomerVersion
{
    /**
     * Public fields set by the parser; check either for null before use.
     */
    public String Server;
    public String Version;
}
