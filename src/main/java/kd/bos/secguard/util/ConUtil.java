/*
 * Holds the shared string keys for the secguard forms and their fields: the app id, the scan
 * record bills and their vulnerability entry, the announcement bills with their language entry,
 * and the four risk level values.
 */
package kd.bos.secguard.util;

public class ConUtil {

    /**
     * Passed as the resource app id to ResManager.loadKDString when version labels are loaded.
     */
    public static final String BOS_SVA = "bos-secguard";

    /**
     * VulRecordService also queries "sva_scanrecord_bill" by literal, so changing the value only
     * here leaves that query on the old id.
     */
    public static final String RECORDS_FORM_ID = "sva_scanrecord_bill";

    public static final String RECORDS_LAST_FORM_ID = "sva_lastscan_bill";

    public static final String RECORDS_ENTITY_KEY = "entityvulinfo";

    // 修复状态
    public static final String RECORDS_FIX_PROP_KEY = "fixstatus";
    // 扫描时间
    public static final String RECORDS_SCAN_DATE_PROP_KEY = "date";
    // 发布时间
    public static final String RECORDS_DIS_DATE_PROP_KEY = "disdate";
    // 扫描结果
    public static final String RECORDS_RESULT_PROP_KEY = "result";
    // 修复建议
    public static final String RECORDS_SUG_PROP_KEY = "suggestion";
    // 操作人
    public static final String RECORDS_OPERATOR_PROP_KEY = "operator";
    // 漏洞题目
    public static final String RECORDS_TITLE_PROP_KEY = "title";
    // code
    public static final String RECORDS_CODE_PROP_KEY = "code";
    // 级别
    public static final String RECORDS_LEVEL_PROP_KEY = "level";
    // 简述
    public static final String RECORDS_DESC_PROP_KEY = "desc";
    // 修复方案
    public static final String RECORDS_FIXCONTENT_PROP_KEY = "fixContent";
    // 类型
    public static final String RECORDS_TYPE_PROP_KEY = "type";
    // 影响产品
    public static final String RECORDS_AFF_PRO_PROP_KEY = "affpro";
    // 影响版本范围
    public static final String RECORDS_AFF_VER_PROP_KEY = "affverrange";

    public static final String RECORDS_TAB_PAGE_ID = "2174084078478235648";

    public static final String SCAN_TAB_PAGE_ID = "2163171261001273344";


    /**
     * VulRecordService loads this bill by literal, and AnnUpdateUtil mixes these constants with
     * literal field names such as "vultitle" and "level". A renamed form or field must therefore
     * be changed in both places.
     */
    public static final String ANN_FORM_ID = "sva_announce_bill";

    public static final String ANN_LANG_ENTITY_KEY = "entitydetaillang";

    public static final String ANN_ENTITY_LANG_PROP_KEY = "lang";

    public static final String ANN_ENTITY_DETAIL_PROP_KEY = "detaillang";

    public static final String ANN_TITLE_PROP_KEY = "title";

    public static final String ANN_CODE_PROP_KEY = "code";

    public static final String ANN_FIX_DATE_PROP_KEY = "fixdate";

    public static final String ANN_STATUS_PROP_KEY = "status";

    public static final String ANN_DY_DETAIL_FORM_ID = "sva_announcedetail";

    public static final String SEVERE = "severe";

    public static final String HIGH_RISK = "high_risk";

    public static final String MEDIUM_RISK = "medium_risk";

    public static final String LOW_RISK = "low_risk";

}
