/*
 * Holds the SDK's version name as a compile-time constant for this package.
 */
package com.brasavo.smarty.sdk;

interface Version {
    public static final String NAME = "1.4.4";
}
