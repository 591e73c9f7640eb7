/*
 * Loads an image from the classpath and returns it as a data URI string. It returns an empty
 * string when the path is empty or loading fails.
 */
package kd.bos.secguard.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SvaImageUtils {

    private static final Log log = LogFactory.getLog(SvaImageUtils.class);


    public static String getRscImage2Base64(String path) {
        if (StringUtils.isNotEmpty(path)) {
            // The text after the last dot becomes the MIME subtype, so "img/logo.png" gives the
            // prefix "data:image/png;base64,". A path without a dot uses the whole path as the
            // subtype.
            String type = path.substring(path.lastIndexOf(".") + 1);
            String base64 = String.format("data:image/%s;base64,", type);
            InputStream in = null;
            try {
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
                byte[] imageBytes = IOUtils.toByteArray(in);
                String base64Image = Base64.getEncoder().encodeToString(imageBytes);
                return base64 + base64Image;

            } catch (Exception e) {
                log.info("getRscImage2Base64 error", e);
            } finally {
                safeClose(in);
            }
        }
        return "";
    }

    /**
     * Closes the stream quietly so the finally block never throws over the value being returned;
     * close errors are only logged.
     */
    private static void safeClose(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                log.info("saveClose error", e);
            }
        }
    }

}
