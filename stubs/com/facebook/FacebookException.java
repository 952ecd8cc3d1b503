package com.facebook;

/**
 * Stand-in for Facebook SDK 3's error, for the sign-in and share services that can't be reached
 * here.
 */
public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
