/*
 * Logs a user in through RemoteCommunication and reports the outcome as a map with keys
 * loginStatus and result, saving the session ID through DataManager on success.
 */
package it.lac.intime.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginService {

    public static Map authenticateUser(Context context, String user, String password) {
        Map retval;
        String custString;

        retval = new HashMap();
        // These defaults, a null status and a false result, are what callers get when the network
        // is down or any error is thrown.
        retval.put("loginStatus", null);
        retval.put("result", false);
        try {
            if (RemoteCommunication.isNetworkAvailable(context)) {
                custString = RemoteCommunication.authenticateUser(user, password);
                // A non-blank, non-numeric reply is the session ID; a numeric reply such as "3"
                // becomes loginStatus 3 with result false; a blank reply gives -1.
                if (StringUtils.isNotBlank(custString) && !StringUtils.isNumeric(custString)) {
                    DataManager.saveSessionID(custString);
                    retval.put("loginStatus", 0);
                    retval.put("result", true);
                } else if (StringUtils.isNotBlank(custString)) {
                    retval.put("loginStatus", Integer.valueOf(custString));
                } else {
                    retval.put("loginStatus", -1);
                }
            }
        } catch (Throwable t) {
            DataManager.logMessage(LoginService.class, "Authentication error", t);
        }
        return  retval;
    }

}
