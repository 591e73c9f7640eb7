/*
 * Test helpers: the host stand-in laid from the example host settings (changed by each test), the
 * console's commands, what the forms showed, and the security platform replacement in a process.
 */
package kd.bos.secguard;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Console;
import standin.Host;
import standin.Store;

public final class TestHost {

    private TestHost() {
    }

    /** The example host settings, with the security platform's URL on a port where nothing listens. */
    public static JSONObject exampleSettings() throws Exception {
        JSONObject settings = JSON.parseObject(Files.readString(Path.of("stubs/host-settings.json"), StandardCharsets.UTF_8));
        settings.getJSONObject("customParams").put("kdcloud_url", "http://127.0.0.1:1");
        return settings;
    }

    /** Sets an entity's stored rows in the settings. */
    public static void rows(JSONObject settings, String entity, String rowsJson) {
        settings.getJSONObject("store").put(entity, JSON.parseArray(rowsJson));
    }

    /** Lays the host anew from the settings and opens the main view and the app's home page. */
    public static void load(JSONObject settings) throws Exception {
        Host.load(settings);
        Console.start();
    }

    public static void run(String... commands) throws Exception {
        for (String command : commands) {
            Console.run(command);
        }
    }

    public static List<String> shown(String prefix) {
        return Host.printed().stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }

    public static void assertShown(String... lines) {
        for (String line : lines) {
            assertTrue(Host.printed().contains(line), () -> "not shown: " + line + "\n" + String.join("\n", Host.printed()));
        }
    }

    public static void assertNotShown(String prefix) {
        assertTrue(shown(prefix).isEmpty(), () -> "shown: " + shown(prefix));
    }

    private static Platform platform;

    /** The security platform replacement of this test JVM (a JVM a test class), started on first use. */
    public static synchronized Platform platform() {
        if (platform == null) {
            try {
                platform = new Platform(exampleSettings().getString("thirdAppKey"));
            } catch (Exception e) {
                throw new IllegalStateException("the security platform did not start", e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(platform::close));
        }
        return platform;
    }

    public static List<DynamicObject> stored(String entity) {
        return Store.select(entity, null, null, -1);
    }

    public static List<String> stored(String entity, String field) {
        return stored(entity).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    /** A field of rows by their code, in code order. */
    public static String byCode(Iterable<DynamicObject> rows, String field) {
        Map<String, String> values = new TreeMap<>();
        rows.forEach(row -> values.put(row.getString("code"), row.getString(field)));
        return values.toString();
    }

    /** An announcement's detail per language. */
    public static Map<String, String> languages(DynamicObject announcement) {
        Map<String, String> languages = new TreeMap<>();
        announcement.getDynamicObjectCollection("entitydetaillang").forEach(row -> languages.put(row.getString("lang"), row.getString("detaillang")));
        return languages;
    }

    /** The security platform replacement, in a process of its own on a free port, over a copy of the example catalogue. */
    public static final class Platform {

        public final Path catalogue;
        private final Process process;
        private final int port;
        private final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        public Platform(String key) throws Exception {
            catalogue = Files.createTempFile("catalogue", ".json");
            exampleCatalogue();
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), "secplatform.SecurityPlatformServer", String.valueOf(port),
                    catalogue.toString(), key).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8)).lines().forEach(lines::add));
            reader.setDaemon(true);
            reader.start();
            await("listening");
        }

        public String url() {
            return "http://127.0.0.1:" + port;
        }

        /** Points the host settings at this server. */
        public JSONObject serve(JSONObject settings) {
            settings.getJSONObject("customParams").put("kdcloud_url", url());
            return settings;
        }

        public void exampleCatalogue() throws Exception {
            Files.copy(Path.of("stubs/catalogue.json"), catalogue, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }

        /** Rewrites the catalogue: the example's entries with these codes, changed by the JSON objects given. */
        public void catalogue(String... entries) throws Exception {
            JSONObject catalogueFile = JSON.parseObject(Files.readString(Path.of("stubs/catalogue.json"), StandardCharsets.UTF_8));
            JSONArray example = catalogueFile.getJSONArray("vulnerabilities");
            JSONArray chosen = new JSONArray();
            for (String entry : entries) {
                JSONObject change = JSON.parseObject(entry);
                example.stream().map(JSONObject.class::cast).filter(e -> e.getString("vulCode").equals(change.getString("vulCode")))
                        .forEach(e -> chosen.add(((JSONObject) e.clone()).fluentPutAll(change)));
            }
            Files.writeString(catalogue, catalogueFile.fluentPut("vulnerabilities", chosen).toJSONString(), StandardCharsets.UTF_8);
        }

        /** The first line the server printed that holds the text, waiting for it up to ten seconds. */
        public String await(String text) throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                synchronized (lines) {
                    for (String line : lines) {
                        if (line.contains(text)) {
                            return line;
                        }
                    }
                }
                Thread.sleep(100);
            }
            return fail("the security platform printed no " + text + ":\n" + String.join("\n", lines));
        }

        public List<String> lines(String text) {
            synchronized (lines) {
                return lines.stream().filter(line -> line.contains(text)).collect(Collectors.toList());
            }
        }

        public void close() {
            process.destroy();
        }
    }
}
