/*
 * Reports whether the environment is OEM by calling the helper's isOEMEnv through reflection, and
 * gives false on any failure.
 */
package kd.bos.secguard.util;

import java.lang.reflect.Method;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;

public class ProductUtils {

    private static Log logger = LogFactory.getLog(ProductUtils.class);

    /**
     * 是否OEM环境
     *
     * @return boolean
     */
    public static boolean isOEMEnv() {
        try {
            Class<?> clazz = DevVerifyServiceHelper.class;
            // The method is resolved at runtime. A helper without a public no-argument isOEMEnv
            // raises NoSuchMethodException, and a null result fails on unboxing; both cases end in
            // false.
            Method staticMethod = clazz.getMethod("isOEMEnv");
            return (Boolean) staticMethod.invoke(null);
        } catch (Exception e) {
            logger.info("isOEMEnv invoke error", e);
            return false;
        }
    }
}
