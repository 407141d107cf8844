/*
 * Creates, by reflection, the implementation class named by GlobalNames.SMSJGTZCLASS and keeps it
 * in a static field. The static block makes the first attempt when the class loads. getInstance
 * tries again while no instance exists, and if that still fails it throws an AppException whose
 * cause is the last recorded error. Load failures are stored and printed rather than thrown.
 */
package com.solvovex.framework.sms;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;

public class SmsJGTZGetterFactory {
    private static SmsJGTZGetterInterface bmgetter = null;
    /**
     * Holds the most recent load failure so getInstance can pass it on as the AppException cause.
     */
    private static Exception initError = null;

    static {
        initSmsGetterInstance();
    }

    /**
     * Loading is retried when the static attempt left no instance; if it still fails, an AppException carrying the cause is thrown.
     */
    public static SmsJGTZGetterInterface getInstance() throws AppException {
        if (bmgetter == null) {
            initSmsGetterInstance();
        }
        if (bmgetter == null) {
            throw new AppException("SMSJGTZCLASS类加载失败，请检查！", initError);
        }
        return bmgetter;
    }

    private static void initSmsGetterInstance() {
        try {
            String smsgetterpath = GlobalNames.SMSJGTZCLASS;

            // A null or empty class name is treated as a failure and recorded like any other
            // error.
            if (smsgetterpath == null || "".equals(smsgetterpath)) {
                throw new Exception("SMSJGTZCLASS类路径没有进行配置，请检查！");
            }

            Class smsgetterclass = Class.forName(smsgetterpath);
            // The class needs an accessible no-argument constructor; a class that does not
            // implement the interface fails the cast, and that failure is caught below as well.
            bmgetter = (SmsJGTZGetterInterface) smsgetterclass.newInstance();

        } catch (Exception e) {
            initError = e;
            e.printStackTrace();
        }
    }
}
