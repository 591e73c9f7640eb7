/*
 * Stand-in for the host platform's form runtime: one open form. Its plug-ins and controls come
 * from the app's metadata; opening runs preOpenForm (which may cancel), then initialize,
 * registerListener, afterCreateNewData and afterBindData, and shows lists nothing has loaded.
 * Closing runs beforeClosed and hands the data returned to the opener's CloseCallBack. Every
 * visible effect prints one line naming the form.
 */
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

public class View implements IFormView {

    private static final Map<String, View> OPEN = new LinkedHashMap<>();
    private static final AtomicLong PAGES = new AtomicLong();
    private static View main;

    private final FormShowParameter parameter;
    private final View parent;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final AbstractFormDataModel model = new AbstractFormDataModel(this);
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public String get(String key) {
            return cache.get(key);
        }
    };
    private Object returnData;

    private View(FormShowParameter parameter, View parent, List<AbstractFormPlugin> plugins) {
        this.parameter = parameter;
        this.parent = parent;
        this.plugins = plugins;
    }

    public static synchronized void closeAll() {
        OPEN.clear();
        main = null;
    }

    /** Opens the host's main view (form "main", page id "root"). */
    public static View openMain() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("main");
        parameter.setPageId("root");
        main = open(parameter, null);
        return main;
    }

    /** The form opened last among those open with this form id, or null. */
    public static synchronized View find(String formId) {
        View found = null;
        for (View view : OPEN.values()) {
            if (view.parameter.getFormId().equals(formId)) {
                found = view;
            }
        }
        return found;
    }

    static View open(FormShowParameter parameter, View parent) {
        String formId = parameter.getFormId();
        if (parameter.getPageId() == null) {
            parameter.setPageId(formId + "-" + PAGES.incrementAndGet());
        }
        if (parameter.getAppId() == null && parent != null) {
            parameter.setAppId(parent.parameter.getAppId());
        }
        String listOf = listOf(parameter);
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        String pluginNames = Metadata.get(listOf != null ? "list." + listOf + ".plugin" : "form." + formId + ".plugin");
        for (String name : pluginNames == null ? new String[0] : pluginNames.split(",")) {
            try {
                plugins.add((AbstractFormPlugin) Class.forName(name.trim()).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + name + " of " + formId, e);
            }
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            Host.print("[" + formId + "] open cancelled");
            return null;
        }
        View view = new View(parameter, parent, plugins);
        synchronized (View.class) {
            OPEN.put(parameter.getPageId(), view);
        }
        Host.print("[" + formId + "] opened" + view.how());
        view.start();
        return view;
    }

    private String how() {
        ShowType showType = parameter.getOpenStyle().getShowType();
        StringBuilder how = new StringBuilder(showType == ShowType.Modal ? " as modal" : showType == ShowType.MainNewTabPage
                ? " as main tab" : parent == null ? "" : " in " + parent.parameter.getFormId());
        how.append(" (page ").append(parameter.getPageId()).append(listOf(parameter) == null ? "" : ", list of " + listOf(parameter)).append(")");
        StyleCss style = parameter.getOpenStyle().getInlineStyleCss();
        if (style != null) {
            how.append(", ").append(style.getWidth()).append(" x ").append(style.getHeight());
        }
        if (parameter.getCaption() != null) {
            how.append(", caption ").append(parameter.getCaption());
        }
        return how.append(parameter.isShowTitle() ? "" : ", no title").append(parameter.isShowClose() ? "" : ", no close button").toString();
    }

    private static String listOf(FormShowParameter parameter) {
        return parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
    }

    private void start() {
        String declared = Metadata.get("form." + parameter.getFormId() + ".controls");
        for (String control : declared == null ? new String[0] : declared.split(",")) {
            String[] keyAndType = control.trim().split(":");
            addControl(keyAndType[0], keyAndType[1]);
        }
        plugins.forEach(plugin -> plugin.setView(this));
        for (Control control : controls.values()) {
            if (control instanceof BillList) {
                bindList((BillList) control, listOf(parameter));
            }
        }
        EventObject event = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(event));
        plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
        for (Control control : controls.values()) {
            if (control instanceof BillList && !((BillList) control).isLoaded()) {
                ((BillList) control).refresh();
            }
        }
    }

    private void addControl(String key, String type) {
        Control control;
        switch (type) {
            case "Label": control = new Label(); break;
            case "Image": control = new Image(); break;
            case "Html": control = new Html(); break;
            case "EntryGrid": control = new EntryGrid(); break;
            case "CardEntry": control = new CardEntry(); break;
            case "ProgressBar": control = new ProgressBar(); break;
            case "BillList": control = new BillList(); break;
            case "Button":
            case "Toolbar": control = new Control(); break;
            default: throw new IllegalStateException("control type " + type + " of " + parameter.getFormId());
        }
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
    }

    /** A list of a form (form.<formId>.<key>.*) or the list of an entity (list.<entity>.*), with its data provider. */
    private void bindList(BillList list, String listOf) {
        String prefix = listOf != null ? "list." + listOf : "form." + parameter.getFormId() + "." + list.getKey();
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(list);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListDataProvider(args);
            }
        }
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        list.bind(listOf != null ? listOf : Metadata.get(prefix + ".entity"), provider, Metadata.get(prefix + ".expand"),
                Metadata.get(prefix + ".columns"));
    }

    /** A control by key; the console names controls that must be there. */
    public Control control(String key) {
        Control control = controls.get(key);
        if (control == null) {
            throw new IllegalArgumentException(parameter.getFormId() + " has no control " + key);
        }
        return control;
    }

    public void click(String key) {
        Control control = control(key);
        new ArrayList<>(plugins).stream().filter(plugin -> plugin.listensToClick(key))
                .forEach(plugin -> plugin.click(new EventObject(control)));
    }

    public void itemClick(String toolbarKey, String itemKey) {
        Control toolbar = control(toolbarKey);
        new ArrayList<>(plugins).stream().filter(plugin -> plugin.listensToItemClick(toolbarKey))
                .forEach(plugin -> plugin.itemClick(new ItemClickEvent(toolbar, itemKey)));
    }

    public void operate(String operateKey) {
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(new FormOperate(operateKey));
        new ArrayList<>(plugins).forEach(plugin -> plugin.afterDoOperation(args));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getMainView() {
        return main;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        synchronized (View.class) {
            return OPEN.get(pageId);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        open(parameter, this);
    }

    @Override
    public void activate() {
        Host.show(this, "activated");
    }

    /**
     * Only prints a line; the platform's view sends the other view's pending client actions to the
     * browser.
     */
    @Override
    public void sendFormAction(IFormView view) {
        Host.show(this, "sent the actions of " + view.getFormShowParameter().getFormId());
    }

    /**
     * Only prints which controls changed; the platform's view tells the browser to show or hide
     * them.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        Host.show(this, String.join(", ", keys) + " visible = " + visible);
    }

    @Override
    public void updateView(String key) {
        if (model.hasEntry(key)) {
            model.showEntry(key);
        } else {
            Host.show(this, key + " updated");
        }
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.show(this, "notification: " + message);
    }

    /**
     * Only prints the address; the platform's view has the browser open it.
     */
    @Override
    public void openUrl(String url) {
        Host.show(this, "open url " + url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        new ArrayList<>(plugins).forEach(plugin -> plugin.beforeClosed(event));
        synchronized (View.class) {
            OPEN.remove(parameter.getPageId());
        }
        Host.show(this, "closed");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
