package com.pelmelin.utils;

/**
 * Groups the users known to the client are sorted into.
 */
public class RSTUserGroup {

    public enum USER_TYPE {
        FRIEND
    }
}
