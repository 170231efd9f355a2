package com.galrotix.sport.archerystar.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * The result
     */
    IabResult mResult;

    /**
     * create a new iab exception given the requested result
     * @param r the result
     */
    public IabException(IabResult r) {
        // Creates the exception with no cause.
        this(r, null);
    }

    /**
     * create a new iab exception given the requested response and message
     * @param response the response code
     * @param message to deliver
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * create a new iab exception given the requested result and cause
     * @param r the result
     * @param cause the cause
     */
    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * create a new iab exception given the requested response, message, and cause
     * @param response the response code
     * @param message to deliver
     * @param cause of exception
     */
    public IabException(int response, String message, Exception cause) {
        // Wraps the response code and message in a new IabResult before attaching the cause.
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
