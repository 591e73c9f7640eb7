/*
 * Fills three labels of a detail form with texts read from the parent view's page cache under the
 * keys vulDesc, vulRange and fixContent. It produces no values of its own, so the labels show only
 * what the parent view had stored under those keys.
 */
package kd.bos.secguard.plugin.scan;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 *
 * 扫描扩展信息查看插件
 *
 */
public class ScanExpandDyFormPlugin extends AbstractFormPlugin {

    private final static String DESC_LABEL = "labeldesc";

    private final static String RANGE_LABEL = "labelpro";

    @Override
    public void afterCreateNewData(EventObject e) {
        // This runs in afterCreateNewData, so the three texts are set once, when the form's data
        // is created.
        IFormView parentView = this.getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();
        String desc = pageCache.get("vulDesc");
        String range = pageCache.get("vulRange");
        String fixContent = pageCache.get("fixContent");

        Label descLabel = this.getView().getControl(DESC_LABEL);
        descLabel.setText(desc);

        Label rangeLabel = this.getView().getControl(RANGE_LABEL);
        rangeLabel.setText(range);

        Label fixLabel = this.getView().getControl("labelfixcontent");
        fixLabel.setText(fixContent);
    }
}
