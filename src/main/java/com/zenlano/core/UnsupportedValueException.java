package com.zenlano.core;

public class UnsupportedValueException extends IllegalArgumentException {

    private static final long serialVersionUID = 6704206577570702490L;

    /**
     * For a value of class Foo whose toString is "X", the message is "Unsupported value Foo.X". A
     * null value throws NullPointerException here.
     */
    public UnsupportedValueException(Object value) {
        super("Unsupported value " + value.getClass().getSimpleName() + "." + value.toString());
    }

    public UnsupportedValueException(Object value, Throwable e) {
        super("Unsupported " + value.getClass().getSimpleName() + ": " + value.toString(), e);
    }

    public UnsupportedValueException(String string) {
        super(string);
    }
}
