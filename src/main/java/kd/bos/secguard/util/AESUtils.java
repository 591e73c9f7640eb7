/*
 * Decrypts the class-name lists the security platform sends in encryptData. The key string is the
 * Base64 of the raw AES key; the data is Base64 of AES/ECB/PKCS5Padding cipher text of UTF-8 text.
 */
package kd.bos.secguard.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static SecretKey getSecretKey(String key) {
        return new SecretKeySpec(Base64.getDecoder().decode(key), ALGORITHM);
    }

    public static String decrypt(String data, SecretKey secretKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }
}
