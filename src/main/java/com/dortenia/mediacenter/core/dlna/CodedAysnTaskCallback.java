package com.dortenia.mediacenter.core.dlna;

/**
 * 
 * <br>
 * Class Description: Callback that reports completion together with a fixed code
 * Package: com.dortenia.mediacenter.core.dlna<br>
 */
abstract class CodedAysnTaskCallback<T> implements AsyncTaskCallback<T>
{
    private int code;

    /**
     * The code is fixed here and passed to the two-argument onCompleted on every completion.
     */
    public CodedAysnTaskCallback(final int code)
    {
        this.code = code;
    }

    public void onCompleted(final T param)
    {
        this.onCompleted(param, this.code);
    }

    @Override
    public abstract void onCompleted(final T param, final int code);
}
