/*
 * Announcement card. After data binding it loads every released sva_announce_bill record, newest
 * fixdate first, and fills the entityann grid with one title, date and code per record. A row
 * click reads that row's code and opens the announcement detail through AnnInfoUtil.
 */
package kd.bos.secguard.plugin.home;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.util.AnnInfoUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class HomeVulAnnCardFormPlugin extends AbstractFormPlugin implements RowClickEventListener {

    private static final String ANN_DY_ENTITY_KEY = "entityann";
    private static final String ANN_DY_CONTENT_ENTITY_PROP_KEY = "anncontent";
    private static final String ANN_DY_CODE_ENTITY_PROP_KEY = "vulcode";
    private static final String ANN_DY_DATE_ENTITY_PROP_KEY = "disdate";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // entryRowClick is only called because this listener is registered on the grid.
        EntryGrid entryGrid = this.getView().getControl(ANN_DY_ENTITY_KEY);
        // 添加行点击事件监听器
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        List<VulInfoDTO> vulInfoList = queryAnnVulList();
        showVulInfo(vulInfoList);
    }

    @Override
    public void entryRowClick(RowClickEvent event) {
        int rowIndex = event.getRow();
        // Negative row indexes are ignored, and a row with an empty code opens nothing.
        if (rowIndex >= 0) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(ANN_DY_ENTITY_KEY, rowIndex);
            String vulCode = entryRowEntity.getString(ANN_DY_CODE_ENTITY_PROP_KEY);
            if (StringUtils.isNotEmpty(vulCode)) {
                AnnInfoUtil.toAnnDetails(vulCode, this.getView());
            }
        }

    }

    /**
     * 查询已发布的漏洞列表
     *
     * @return 已发布的漏洞列表
     */
    private List<VulInfoDTO> queryAnnVulList() {
        List<VulInfoDTO> vulInfoList = new ArrayList<>(10);
        // Two languages are tracked: simplified Chinese as the fallback, and the request language
        // as the preferred detail.
        String defaultLang = Lang.zh_CN.getLangTag();
        String requestLang = RequestContext.get().getLang().getLangTag();

        String selectFields = "code, title, fixdate, entitydetaillang.lang, entitydetaillang.detaillang";

        String orderBy = "fixdate desc";

        // 请求环境语言PK简体中文的详情，优先使用请求环境语言的详情
        QFilter qFilter = new QFilter("status", "=", "release");
        DynamicObject[] vulObjAry = BusinessDataServiceHelper.load("sva_announce_bill",
                selectFields, new QFilter[] { qFilter }, orderBy);
        for (DynamicObject vulObj : vulObjAry) {
            String defaultDetailLang = "";
            String requestDetailLang = "";
            // 获取详情
            DynamicObjectCollection annObjCol = vulObj.getDynamicObjectCollection("entitydetaillang");
            // Each detail row is matched against zh_CN first. The continue means a zh_CN row never
            // counts as the request-language row, so for a zh_CN request only the fallback is set,
            // which gives the same text.
            for (DynamicObject annObj : annObjCol) {
                if (defaultLang.equals(annObj.getString("lang"))) {
                    defaultDetailLang = annObj.getString("detaillang");
                    continue;
                }
                if (requestLang.equals(annObj.getString("lang"))) {
                    requestDetailLang = annObj.getString("detaillang");
                }
            }
            // Example: with rows zh_CN "A" and en "B", an en request gives "B". A fr request with
            // no fr row gives "A". With no matching row at all, the detail stays "".
            if (StringUtils.isNotEmpty(requestDetailLang)) {
                defaultDetailLang = requestDetailLang;
            }

            // The DTO takes the record's code and fix date, the detail chosen above, and the
            // locale value of the multilingual title field.
            VulInfoDTO vulInfo = new VulInfoDTO.Builder().vulCode(vulObj.getString("code")).vulFixDate(vulObj.getDate(
                    "fixdate")).vulAnnDetail(defaultDetailLang).vulAnnTitleStr(
                    vulObj.getLocaleString("title").getLocaleValue()).build();
            vulInfoList.add(vulInfo);
        }

        return vulInfoList;
    }

    /**
     * 在漏洞公告动态表单中展示漏洞信息
     *
     * @param vulInfoList 展示的漏洞信息
     */
    private void showVulInfo(List<VulInfoDTO> vulInfoList) {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        TableValueSetter vs = new TableValueSetter(new String[0]);
        // Columns are declared in the same order as the values in each addRow: content, date,
        // code.
        vs.addField(ANN_DY_CONTENT_ENTITY_PROP_KEY, new Object[0]);
        vs.addField(ANN_DY_DATE_ENTITY_PROP_KEY, new Object[0]);
        vs.addField(ANN_DY_CODE_ENTITY_PROP_KEY, new Object[0]);

        for (VulInfoDTO vulInfo : vulInfoList) {
            String annTitle = vulInfo.getVulAnnTitleStr();
            vs.addRow(new Object[] { annTitle, vulInfo.getVulFixDate(), vulInfo.getVulCode() });
        }

        // All rows are created in one batch call between beginInit and the refresh of the grid
        // key. An empty list creates no rows.
        model.batchCreateNewEntryRow(ANN_DY_ENTITY_KEY, vs);
        this.getView().updateView(ANN_DY_ENTITY_KEY);
    }
}
