/*
 * Receives an admin message passed on by a Smarty instance.
 */
package com.brasavo.smarty.sdk;

public interface AdminMessageListener {
    void onAdminMessage(Smarty smarty, String message);
}
