package com.facebook;

/**
 * Stand-in for Facebook SDK 3's login behaviours: only the one that the app asks for.
 */
public enum SessionLoginBehavior
{
    SUPPRESS_SSO
}
