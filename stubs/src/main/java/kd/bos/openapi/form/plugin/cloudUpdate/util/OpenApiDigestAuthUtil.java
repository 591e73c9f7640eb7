/*
 * Stand-in for the host platform (kd.bos): posts JSON to an open API and reads the reply's "data".
 * The replacement security platform asks for no digest authentication, so none is sent.
 */
package kd.bos.openapi.form.plugin.cloudUpdate.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.result.CustomApiResult;

import org.apache.commons.io.IOUtils;

public class OpenApiDigestAuthUtil {

    public static <T> CustomApiResult<T> sendDigestApiRequest(String url, Class<T> dataType, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            CustomApiResult<T> result = new CustomApiResult<>();
            result.setData(JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8)).getObject("data", dataType));
            return result;
        }
    }
}
