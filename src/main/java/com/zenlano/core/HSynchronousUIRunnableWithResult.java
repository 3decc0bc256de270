package com.zenlano.core;

/***
 * An HSynchronousUIRunnable that can return an object.
 * @param <T> the type of object to return.
 */
public abstract class HSynchronousUIRunnableWithResult<T> extends com.zenlano.core.HSynchronousUIRunnable
{
    private T _result;
    public HSynchronousUIRunnableWithResult()
    {
        super();
        _result = null;
    }
    
    public T getResult()
    {
        return _result;
    }
    
    public void setResult(T result)
    {
        _result = result;
    }
}
