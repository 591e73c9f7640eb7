/*
 * Stand-in for the host platform's metadata store: reads the app's metadata
 * (metadata/secguard.properties on the class path, documented in its top comment).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Metadata {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/secguard.properties")) {
            PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Metadata() {
    }

    public static String get(String key) {
        return PROPERTIES.getProperty(key);
    }

    /** The entity a reference field points at, or null for a field that is no reference. */
    public static String refEntity(String entity, String field) {
        return get("ref." + entity + "." + field);
    }
}
