/*
 * Stand-in for the host platform's runtime state: the host settings (one JSON document, see
 * stubs/host-settings.json) that the context, platform values and services read, the store and
 * license rows they seed, and the printing of every visible effect.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;

public final class Host {

    private static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<>());
    private static JSONObject settings = new JSONObject();
    private static Connection db;

    private Host() {
    }

    public static void load(Path file) throws Exception {
        load(JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8)));
    }

    /** Takes the settings and lays the runtime anew from them: context, store, caches, license rows, views. */
    public static synchronized void load(JSONObject hostSettings) throws SQLException {
        settings = hostSettings;
        JSONObject context = section("context");
        RequestContext.set(new RequestContext(context.getLongValue("userId"), context.getString("userName"),
                context.getString("tenantId"), context.getString("accountId"),
                Lang.valueOf(context.getOrDefault("lang", "zh_CN").toString())));
        Store.clear();
        section("store").forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> Store.save(row(entity, (JSONObject) row))));
        CacheFactory.clearAll();
        View.closeAll();
        loadLicenses(list("licenses"));
        PRINTED.clear();
    }

    public static JSONObject settings() {
        return settings;
    }

    public static JSONObject section(String key) {
        JSONObject value = settings.getJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray list(String key) {
        JSONArray value = settings.getJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    /** Prints one visible effect and keeps it for whoever checks what was shown. */
    public static void print(String line) {
        PRINTED.add(line);
        System.out.println(line);
    }

    /** Prints what an open form now shows, naming the form. */
    public static void show(IFormView view, String text) {
        print("[" + view.getFormShowParameter().getFormId() + "] " + text);
    }

    public static List<String> printed() {
        synchronized (PRINTED) {
            return new ArrayList<>(PRINTED);
        }
    }

    public static Lang lang() {
        RequestContext context = RequestContext.get();
        return context == null ? Lang.zh_CN : context.getLang();
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** A value as it is shown: dates to the second, texts in the request language, entries by their count. */
    public static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).size() + " rows";
        }
        return value == null ? "" : value.toString();
    }

    /**
     * The license table lives in one H2 in-memory database that this connection opens on first use
     * and that DB_CLOSE_DELAY=-1 keeps alive for the whole JVM, rather than in the platform's own
     * database.
     */
    public static synchronized Connection db() throws SQLException {
        if (db == null) {
            db = DriverManager.getConnection("jdbc:h2:mem:host;DB_CLOSE_DELAY=-1");
        }
        return db;
    }

    /** A stored row from the settings: language maps become texts, date strings dates, arrays of rows entries. */
    private static DynamicObject row(String entity, JSONObject source) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, Object> field : source.entrySet()) {
            Object value = field.getValue();
            if (value instanceof JSONArray) {
                DynamicObjectCollection entry = row.getDynamicObjectCollection(field.getKey());
                ((JSONArray) value).forEach(entryRow -> entry.add(row(field.getKey(), (JSONObject) entryRow)));
                continue;
            }
            if (value instanceof JSONObject) {
                value = LocaleString.fromMap(((JSONObject) value).toJavaObject(Map.class));
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                value = toDate(value);
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            row.set(field.getKey(), value);
        }
        return row;
    }

    /** The raw table t_lic_license: the four base columns and any other column a row names. */
    private static void loadLicenses(JSONArray rows) throws SQLException {
        Set<String> columns = new LinkedHashSet<>(List.of("fprodid", "fprodinstcode", "fsoftwarecode", "fproductno"));
        rows.forEach(row -> columns.addAll(((JSONObject) row).keySet()));
        try (Statement statement = db().createStatement()) {
            statement.execute("drop table if exists t_lic_license");
            statement.execute("create table t_lic_license (" + String.join(" varchar(255), ", columns) + " varchar(255))");
        }
        String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
        try (PreparedStatement insert = db().prepareStatement(
                "insert into t_lic_license (" + String.join(", ", columns) + ") values (" + marks + ")")) {
            for (Object row : rows) {
                int index = 1;
                for (String column : columns) {
                    insert.setString(index++, ((JSONObject) row).getString(column));
                }
                insert.executeUpdate();
            }
        }
    }
}
