package com.facebook;

/**
 * Stand-in for Facebook SDK 3's error for an operation that the user cancelled.
 */
public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message)
    {
        super(message);
    }
}
