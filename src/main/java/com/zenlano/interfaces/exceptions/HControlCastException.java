package com.zenlano.interfaces.exceptions;

/**
 * Usually thrown when casting an {@link IControl} to another subclass of {@link IControl}, but the
 * cast was not made to the proper type according to what {@link IBaseView#getControlType(int)} returns.
 *
 */
public class HControlCastException extends ClassCastException
{
    /**
     * Fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 5428852205307291494L;

    /**
     * castedTo must not be null, because buildMsg reads its class.
     */
    public HControlCastException(int viewID, Object castedTo, Class<?> ... required)
    {
        super(buildMsg(viewID, castedTo, required));
    }
    /**
     * Lists every acceptable type, so the message ends with a trailing ", ", for example
     * "Presenter ID 5 is type X but must be of type: A, B, ".
     */
    public static String buildMsg(int viewID, Object castedTo, Class<?> ... required)
    {
        StringBuilder strBuff = new StringBuilder("Presenter ID ");
        strBuff.append(viewID).append(" is type ").append(castedTo.getClass().getSimpleName()).
            append(" but must be of type: ");
        for (Class<?> requiredType : required)
            strBuff.append(requiredType.getSimpleName()).append(", ");
        
        return strBuff.toString();
    }

}
