/*
 * Fills an expanded scan-record view with one card list per vulnerability level, and opens a
 * vulnerability announcement page when a row is clicked. After data binding, showVulCode reads the
 * pkId custom parameter and loads that scan record. It sorts the record's vulnerability codes into
 * four row builders by level, and updateEntityView writes each non-empty builder to its card entry
 * and shows its panel. registerListener hooks row clicks on the same four entries; entryRowClick
 * then maps the clicked entry to its code property and opens the announcement in a new main tab
 * through the parent view.
 */
package kd.bos.secguard.plugin.records;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 扫描记录-扫描更多信息-表格展开页
 */
public class RecordsExpandDyFormPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /** 公告详细页 */
    private static final String ANN_DETAIL_DY_FORM_ID = "sva_announcedetail";
    // 各等级漏洞面板
    private static final String SEVERE_FLEX_KEY = "severe_flex";
    private static final String HIGH_FLEX_KEY = "high_flex";
    private static final String MEDIUM_FLEX_KEY = "medium_flex";
    private static final String LOW_FLEX_KEY = "low_flex";
    /** 各等级漏洞表体控件	 */
    private static final String SEVERE_ENTITY_KEY = "entitysevere";
    private static final String HIGH_ENTITY_KEY = "entityhigh";
    private static final String MEDIUM_ENTITY_KEY = "entitymedium";
    private static final String LOW_ENTITY_KEY = "entitylow";
    /** 各等级漏洞属性 */
    private static final String SEVERE_ENTITY_PROP_KEY = "severe";
    private static final String HIGH_ENTITY_PROP_KEY = "high";
    private static final String MEDIUM_ENTITY_PROP_KEY = "medium";
    private static final String LOW_ENTITY_PROP_KEY = "low";
    /** 各等级漏洞属性分隔符 */
    private static final String SEVERE_SPLIT_PROP_KEY = "severesplit";
    private static final String HIGH_SPLIT_PROP_KEY = "highsplit";
    private static final String MEDIUM_SPLIT_PROP_KEY = "mediumsplit";
    private static final String LOW_SPLIT_PROP_KEY = "lowsplit";
    //未扫描文本
    private static final String FIX_LABEL_KEY = "labelfix";
    
    @Override
    public void registerListener(EventObject event) {
        // All four entry controls must be present on the form; the same listener serves them all,
        // and getClickRowCode tells them apart by entry key.
        EntryGrid severeEntity = this.getView().getControl(SEVERE_ENTITY_KEY);
        EntryGrid highEntity = this.getView().getControl(HIGH_ENTITY_KEY);
        EntryGrid mediumEntity = this.getView().getControl(MEDIUM_ENTITY_KEY);
        EntryGrid lowEntity = this.getView().getControl(LOW_ENTITY_KEY);
        severeEntity.addRowClickListener(this);
        highEntity.addRowClickListener(this);
        mediumEntity.addRowClickListener(this);
        lowEntity.addRowClickListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
    	showVulCode();
    }
    
    @Override
    public void entryRowClick(RowClickEvent event) {
        // An empty code means the row was not found or the entry key matched none of the four
        // levels; nothing opens then.
        String vulCode = getClickRowCode(event);
        if(StringUtils.isNotEmpty(vulCode)) {
            toAnnDetails(vulCode);
        }
    }

    /**
     * 获取行点击的漏洞编号
     */
    private String getClickRowCode(RowClickEvent event) {
        // The event source is cast to CardEntry, so only card-entry controls may raise this event;
        // the entry key selects both the row's entity and which level property holds the code.
        CardEntry cardEntry = (CardEntry)event.getSource();
        String vulCode = "";
        String entryKey = cardEntry.getEntryKey();
        DynamicObject levelObj = this.getModel().getEntryRowEntity(entryKey, event.getRow());
        if(levelObj != null) {
            if(SEVERE_ENTITY_KEY.equals(entryKey)) {
                vulCode = levelObj.getString(SEVERE_ENTITY_PROP_KEY);
            } else if(HIGH_ENTITY_KEY.equals(entryKey)) {
                vulCode = levelObj.getString(HIGH_ENTITY_PROP_KEY);
            } else if(MEDIUM_ENTITY_KEY.equals(entryKey)) {
                vulCode = levelObj.getString(MEDIUM_ENTITY_PROP_KEY);
            } else if(LOW_ENTITY_KEY.equals(entryKey)) {
                vulCode = levelObj.getString(LOW_ENTITY_PROP_KEY);
            }
        }
        return vulCode;
    }
    
    /**
     * 跳转至漏洞公告详细页
     */
    private void toAnnDetails(String vulCode) {
        // The announcement page receives the code through the vulCode custom parameter and opens
        // as a new tab of the main page.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ANN_DETAIL_DY_FORM_ID);//要打开的表单页面ID
        parameter.setCustomParam("vulCode", vulCode);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // The target view is keyed by the parent view's app id joined with the main page id; if
        // the parent has no main view, nothing opens.
        FormShowParameter formShowParameter = this.getView().getParentView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        IFormView mainView = this.getView().getParentView().getMainView();
        if (mainView != null) {
            String appPageId = appId + this.getView().getParentView().getMainView().getPageId();
            IFormView viewNoPlugin = this.getView().getParentView().getViewNoPlugin(appPageId);
            // showForm is issued on the main-page view, and sendFormAction then sends that view's
            // actions along with this view's response.
            viewNoPlugin.showForm(parameter);
            this.getView().sendFormAction(viewNoPlugin);
        }
    }
    
    /**
     * 显示漏洞编号
     */
    private void showVulCode() {
    	Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without a pkId parameter no record is loaded, and every level panel and the label stay
        // as the form defines them.
        if(customParams.get("pkId") == null) {
            return;
        }
        // pkId arrives as a String and is parsed to Long, so a non-numeric value throws
        // NumberFormatException.
        Long pkId = Long.valueOf((String)customParams.get("pkId"));
        String selectFields = "suggestion, entityvulinfo.code, entityvulinfo.level";
        
        // Only the suggestion and the vulnerability entry's code and level are loaded, read from
        // cache.
        DynamicObject dyObj = BusinessDataServiceHelper.loadSingleFromCache(pkId, "sva_scanrecord_bill", selectFields);
        //漏洞修复没扫描
        String sugString = dyObj.getString("suggestion");
        // A cancelled scan (nothing) replaces the label text and skips the entries; no_need_fix
        // also returns early, leaving the label as designed.
        if ("nothing".equals(sugString)){
        	Label fixLabel = this.getView().getControl(FIX_LABEL_KEY);
        	fixLabel.setText(ResManager.loadKDString("已取消扫描", "RecordsExpandDyFormPlugin_1",
                    "bos-secguard"));
        	return;
        } else if("no_need_fix".equals(sugString))  {
        	return;
        }
        
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // beginInit puts the model into initialization mode before the rows are batch-created.
        model.beginInit();

        // Each builder has two columns: the code, and a separator shown after it.
        TableValueSetter vsSevere = new TableValueSetter(new String[] {SEVERE_ENTITY_PROP_KEY, SEVERE_SPLIT_PROP_KEY});
        TableValueSetter vsHigh = new TableValueSetter(new String[] {HIGH_ENTITY_PROP_KEY, HIGH_SPLIT_PROP_KEY});
        TableValueSetter vsMedium = new TableValueSetter(new String[] {MEDIUM_ENTITY_PROP_KEY, MEDIUM_SPLIT_PROP_KEY});
        TableValueSetter vsLow = new TableValueSetter(new String[] {LOW_ENTITY_PROP_KEY, LOW_SPLIT_PROP_KEY});
        boolean needFix = false;
        DynamicObjectCollection entity = dyObj.getDynamicObjectCollection("entityvulinfo");
        for(DynamicObject entityObj : entity) {
        	
        	String vulLevel = entityObj.getString("level");
        	String vulCode = entityObj.getString("code");
        	// needFix turns true for any entry row, even one whose level matches none of the four
        	// branches and is therefore dropped.
        	needFix = true;
        	if("severe".equals(vulLevel)) {
        		// Every row gets a full-width semicolon as its separator; updateEntityView later
        		// blanks the last one, so codes A, B and C show as A；B；C.
        		vsSevere.addRow(new Object[] {vulCode, "；"});
        	} else if("high_risk".equals(vulLevel)) {
        		vsHigh.addRow(new Object[]{vulCode, "；"});
        	} else if("medium_risk".equals(vulLevel)) {
        		vsMedium.addRow(new Object[] {vulCode, "；"});
        	} else if("low_risk".equals(vulLevel)) {
        		vsLow.addRow(new Object[] {vulCode, "；"});
        	}
        }

        updateEntityView(SEVERE_FLEX_KEY, SEVERE_ENTITY_KEY, SEVERE_SPLIT_PROP_KEY, vsSevere, model);
        updateEntityView(HIGH_FLEX_KEY, HIGH_ENTITY_KEY, HIGH_SPLIT_PROP_KEY, vsHigh, model);
        updateEntityView(MEDIUM_FLEX_KEY, MEDIUM_ENTITY_KEY, MEDIUM_SPLIT_PROP_KEY, vsMedium, model);
        updateEntityView(LOW_FLEX_KEY, LOW_ENTITY_KEY, LOW_SPLIT_PROP_KEY, vsLow, model);
        // The placeholder label is hidden only when the record had at least one vulnerability
        // entry.
        if(needFix) {
        	this.getView().setVisible(Boolean.FALSE, new String[] {FIX_LABEL_KEY});
        }
    }
    
    /**
     * Writes one level's rows to its card entry and shows that level's panel; a level with no rows
     * leaves both its panel and its entry untouched.
     */
    private void updateEntityView(String flexKey, String entityKey, String splitPropKey, TableValueSetter vs, AbstractFormDataModel model) {
    	if(vs.getCount() > 0) {
        	// Clears the separator on the last row, at index count minus one, so nothing trails
        	// the final code; with 3 rows, row 2 gets an empty string.
        	vs.set(splitPropKey, "", vs.getCount() - 1);
            model.batchCreateNewEntryRow(entityKey, vs);
            // updateView refreshes the card entry so the client shows the rows just created.
            this.getView().updateView(entityKey);
            this.getView().setVisible(Boolean.TRUE, new String[] {flexKey});
        }
    }
}
