package com.solvovex.framework.sms;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;

/**
 * Holds one shared getter, loaded from the class named in GlobalNames.SMSJGTZCLASS.
 */
public class SmsJGTZGetterFactory {
    private static SmsJGTZGetterInterface bmgetter = null;

    static {
        initSmsGetterInstance();
    }

    /**
     * Loading is retried when the static attempt left no instance, so this can still return null.
     */
    public static SmsJGTZGetterInterface getInstance() throws AppException {
        if (bmgetter == null) {
            initSmsGetterInstance();
        }
        return bmgetter;
    }

    private static void initSmsGetterInstance() {
        try {
            String smsgetterpath = GlobalNames.SMSJGTZCLASS;

            if (smsgetterpath == null || "".equals(smsgetterpath)) {
                throw new Exception("SMSJGTZCLASS类路径没有进行配置，请检查！");
            }

            Class smsgetterclass = Class.forName(smsgetterpath);
            bmgetter = (SmsJGTZGetterInterface) smsgetterclass.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
