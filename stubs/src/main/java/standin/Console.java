/*
 * Stand-in for the host platform's client: the start. It loads the host settings (first argument,
 * by default stubs/host-settings.json), opens the main view and the app secguard's home page, then
 * runs one command a line from standard input (the README lists them). Forms are named by form id;
 * the one opened last is meant.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.list.BillList;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPools;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Host.load(Path.of(args.length > 0 ? args[0] : "stubs/host-settings.json"));
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !"quit".equals(line.trim()); line = in.readLine()) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Opens the main view and the app secguard's home page (page id "secguard" + the main page id). */
    public static void start() {
        OpenPageUtils.openApp("secguard", "", null, View.openMain());
    }

    /** Runs one command and waits for the tasks it started. */
    public static void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "open":
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(words[1]);
                for (int i = 2; i < words.length; i++) {
                    String[] param = words[i].split("=", 2);
                    parameter.setCustomParam(param[0], param[1]);
                }
                View.find(Metadata.get("app.secguard.home")).showForm(parameter);
                break;
            case "click":
                view(words[1]).click(words[2]);
                break;
            case "item":
                view(words[1]).itemClick(words[2], words[3]);
                break;
            case "row":
                ((EntryGrid) view(words[1]).control(words[2])).rowClick(Integer.parseInt(words[3]));
                break;
            case "op":
                if (words.length > 4) {
                    view(words[1]).getModel().setEntryCurrentRowIndex(words[3], Integer.parseInt(words[4]));
                }
                view(words[1]).operate(words[2]);
                break;
            case "expand":
                ((BillList) view(words[1]).control(words[2])).expand(Integer.parseInt(words[3]));
                break;
            case "link":
                ((BillList) view(words[1]).control(words[2])).hyperLinkClick(Integer.parseInt(words[3]), words[4]);
                break;
            case "progress":
                if (!((ProgressBar) view(words[1]).control(words[2])).report()) {
                    System.out.println(words[2] + " is not started");
                }
                break;
            case "close":
                view(words[1]).close();
                break;
            case "task":
                ((AbstractTask) Class.forName(words[1]).getConstructor().newInstance()).execute(RequestContext.get(), new HashMap<>());
                break;
            case "rows":
                Store.select(words[1], null, null, -1).forEach(row -> printRow(words[1], row));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
        ThreadPools.awaitAll();
    }

    private static View view(String formId) {
        View view = View.find(formId);
        if (view == null) {
            throw new IllegalArgumentException(formId + " is not open");
        }
        return view;
    }

    private static void printRow(String entity, DynamicObject row) {
        Host.print("[" + entity + "] " + row.values().entrySet().stream()
                .map(field -> field.getKey() + "=" + Host.text(field.getValue())).collect(Collectors.joining(", ")));
        row.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(entryRow -> printRow(entity + "." + key, entryRow));
            }
        });
    }
}
