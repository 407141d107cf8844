/*
 * Contract for the class the factory loads: returns a string for a given type.
 */
package com.solvovex.framework.sms;

import com.solvovex.framework.exception.AppException;

public interface SmsJGTZGetterInterface {
    public String getJGTZ(String type) throws AppException;
}
