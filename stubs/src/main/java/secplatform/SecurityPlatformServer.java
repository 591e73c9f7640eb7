/*
 * Replacement of the remote security platform that the plug-in fetches vulnerability notices from
 * and syncs its notice and scan records to. Start: SecurityPlatformServer <port> <catalogue.json>
 * <key>, where the key is the Base64 AES key also set as the host's thirdAppKey. It listens on
 * 127.0.0.1, reads the catalogue at each request and answers:
 * - POST .../getVulInfo: the catalogue entries whose "product" is among the request's products,
 *   each with its "classNames" encrypted into encryptData (AES/ECB/PKCS5Padding, Base64);
 * - POST .../syncVulNoticeRecord and .../syncVulScanRecord: keeps and prints each record and
 *   answers syncData with the vulnerability codes (notices) or the record ids (scans) received.
 */
package secplatform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SecurityPlatformServer {

    private static final String BASE = "/kapi/v2/kdec/kdec_sva/sva/";

    private final Path catalogue;
    private final SecretKey key;
    private final List<JSONObject> received = new ArrayList<>();

    private SecurityPlatformServer(Path catalogue, SecretKey key) {
        this.catalogue = catalogue;
        this.key = key;
    }

    public static void main(String[] args) throws IOException {
        SecurityPlatformServer platform = new SecurityPlatformServer(
                Path.of(args[1]),
                new SecretKeySpec(Base64.getDecoder().decode(args[2]), "AES"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(BASE + "getVulInfo", exchange -> answer(exchange, platform::vulInfo));
        server.createContext(BASE + "syncVulNoticeRecord", exchange -> answer(exchange,
                body -> platform.sync("notice", body, record -> record.getJSONArray("vulInfos").stream()
                        .map(info -> ((JSONObject) info).getString("vulCode")))));
        server.createContext(BASE + "syncVulScanRecord", exchange -> answer(exchange,
                body -> platform.sync("scan", body, record -> Stream.of(record.getString("id")))));
        server.start();
        System.out.println("security platform listening on http://127.0.0.1:" + args[0]);
    }

    private JSONObject vulInfo(JSONObject body) throws Exception {
        JSONArray products = body.getJSONObject("vulInfoParam").getJSONArray("proInfos");
        Set<String> names = products.stream().map(product -> ((JSONObject) product).getString("name")).collect(Collectors.toSet());
        System.out.println("getVulInfo " + body.getJSONObject("vulInfoParam").getString("method") + ": " + products.stream()
                .map(p -> ((JSONObject) p).getString("name") + " " + ((JSONObject) p).getString("version")
                        + " (" + ((JSONObject) p).getString("id") + ")").collect(Collectors.joining(", ")));
        JSONArray vulInfo = new JSONArray();
        for (Object item : JSON.parseObject(Files.readString(catalogue, StandardCharsets.UTF_8)).getJSONArray("vulnerabilities")) {
            JSONObject entry = (JSONObject) ((JSONObject) item).clone();
            if (names.contains((String) entry.remove("product"))) {
                Object classNames = entry.remove("classNames");
                if (classNames != null) {
                    entry.put("encryptData", encrypt(JSON.toJSONString(classNames)));
                }
                vulInfo.add(entry);
            }
        }
        return new JSONObject().fluentPut("vulInfo", vulInfo);
    }

    private synchronized JSONObject sync(String kind, JSONObject body, Function<JSONObject, Stream<String>> acknowledged) {
        JSONObject param = body.getJSONObject("vulRecordParam");
        List<String> syncData = new ArrayList<>();
        for (Object item : param.getJSONArray("vulRecordInfos")) {
            JSONObject record = (JSONObject) item;
            received.add(record);
            System.out.println(kind + " record " + received.size() + " from user " + param.getString("userId")
                    + " (" + param.getString("userNameHash") + "), tenant " + param.getString("tenantId")
                    + ", account " + param.getString("accountId") + ", version " + param.getString("version")
                    + ", prodinstcode " + param.getString("prodinstcode") + ", softwarecode " + param.getString("softwarecode")
                    + ", productno " + param.getString("productno") + ", tid " + param.getString("tid") + ": " + record);
            acknowledged.apply(record).forEach(syncData::add);
        }
        return new JSONObject().fluentPut("syncData", syncData);
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reads the posted JSON, answers {"data": ...} with 200, or the error with 400. */
    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            reply = JSON.toJSONString(new JSONObject().fluentPut("data",
                    handler.handle(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))))).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestURI() + ": " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private interface Handler {
        JSONObject handle(JSONObject body) throws Exception;
    }
}
