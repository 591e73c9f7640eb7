/*
 * Reconciles local announcement bills with a remote list of vulnerabilities. updateAndSaveVul keys
 * the remote list by code and loads the local bills that either match those codes or are released.
 * It then refreshes or invalidates those bills and inserts bills for codes that exist only
 * remotely. buildSaveObjList shrinks the remote map as it matches codes, so the map it returns is
 * exactly the set still to insert, and the two saves must run in that order. Save failures are
 * logged, not thrown.
 */
package kd.bos.secguard.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AnnUpdateUtil {

    private static final Log log = LogFactory.getLog(AnnUpdateUtil.class);

    /**
     * Collectors.toMap throws IllegalStateException when two remote items share a code, so remote
     * codes must be unique. The resulting map is built here and is changed by the later steps.
     */
    public static void updateAndSaveVul(List<VulInfoDTO> vulInfoList) {
        Map<String, VulInfoDTO> remoteVulMap = vulInfoList.stream()
                .collect(Collectors.toMap(VulInfoDTO::getVulCode, i -> i));
        DynamicObject[] localObjAry = queryLocalReleaseVul(remoteVulMap.keySet());
        Map<String, VulInfoDTO> missingRemoteVulMap = buildSaveObjList(localObjAry, remoteVulMap);
        insertLocalVul(missingRemoteVulMap);
    }

    /**
     * For each loaded bill with a remote match, it overwrites title, vultitle, level and fixdate,
     * sets status "release" and syncs the language rows; a bill without a match is set to
     * "invalid". Example: remote {A,B} and local {A, C released} refreshes A, invalidates C and
     * returns {B}. If two local bills share a code, only the first is refreshed, because the code
     * is then removed and the second is invalidated.
     */
    private static Map<String, VulInfoDTO> buildSaveObjList(DynamicObject[] localObjAry, Map<String, VulInfoDTO> remoteVulMap) {
        List<DynamicObject> saveObjList = new ArrayList<>(10);
        for (DynamicObject localDyObj : localObjAry) {
            String vulCode = localDyObj.getString("code");
            if (remoteVulMap.containsKey(vulCode)) {
                localDyObj.set("title", remoteVulMap.get(vulCode).getVulAnnTitle());
                localDyObj.set("vultitle", remoteVulMap.get(vulCode).getVulTitle());
                localDyObj.set("level", remoteVulMap.get(vulCode).getVulLevel());
                localDyObj.set("fixdate", remoteVulMap.get(vulCode).getVulFixDate());
                localDyObj.set("status", "release");

                Map<String, String> remoteDetailLangMap = remoteVulMap.get(vulCode).getDetailLangMap();
                DynamicObjectCollection localDetailObjCol = localDyObj.getDynamicObjectCollection("entitydetaillang");
                List<DynamicObject> deleteLocalDyList = new ArrayList<>();
                // Removing each matched language from the remote language map leaves only the
                // languages this bill lacks, which the later loop adds as new rows. Example: local
                // {zh_CN, en_US} and remote {zh_CN, ja_JP} updates zh_CN, deletes en_US and adds
                // ja_JP.
                for (DynamicObject localDetailObj : localDetailObjCol) {
                    String localLang = localDetailObj.getString("lang");
                    // 本地存在的语种，远程依旧存在，最新的语种信息回写到本地单据
                    if (remoteDetailLangMap.containsKey(localLang)) {
                        localDetailObj.set("detaillang", remoteDetailLangMap.remove(localLang));
                    } else {
                        deleteLocalDyList.add(localDetailObj);
                    }
                }
                // 删除本次需要删除的语种信息
                for (DynamicObject deleteLocalObj : deleteLocalDyList) {
                    localDetailObjCol.remove(deleteLocalObj);
                }
                // 新增本次需要新增的语种信息
                for (Map.Entry<String, String> entry : remoteDetailLangMap.entrySet()) {
                    DynamicObject dynamicObject = localDetailObjCol.addNew();
                    dynamicObject.set("lang", entry.getKey());
                    dynamicObject.set("detaillang", entry.getValue());
                }
                remoteVulMap.remove(vulCode);
            } else {
                localDyObj.set("status", "invalid");
            }
            saveObjList.add(localDyObj);
        }
        // 保存后，远程漏洞信息中剩下的都是本地缺失的这部分数据是要新增到本地库
        saveLocalVul(saveObjList);
        return remoteVulMap;
    }


    /**
     * Builds one new released bill for each remaining remote item, with one language row per
     * detail entry, and saves them all in a single batch. An empty map leads to saving an empty
     * array.
     */
    private static void insertLocalVul(Map<String, VulInfoDTO> remoteVulMap) {
        List<DynamicObject> saveList = new ArrayList<>(10);
        for (Map.Entry<String, VulInfoDTO> entry : remoteVulMap.entrySet()) {
            VulInfoDTO vulInfo = entry.getValue();
            DynamicObject saveObj = BusinessDataServiceHelper.newDynamicObject(ConUtil.ANN_FORM_ID);
            DynamicObjectCollection entity = saveObj.getDynamicObjectCollection(ConUtil.ANN_LANG_ENTITY_KEY);
            DynamicObjectType entityType = entity.getDynamicObjectType();

            for (Map.Entry<String, String> langEntry : vulInfo.getDetailLangMap().entrySet()) {
                DynamicObject row = new DynamicObject(entityType);
                String lang = langEntry.getKey();
                String detailLang = langEntry.getValue();
                row.set(ConUtil.ANN_ENTITY_LANG_PROP_KEY, lang);
                row.set(ConUtil.ANN_ENTITY_DETAIL_PROP_KEY, detailLang);
                entity.add(row);
            }

            saveObj.set("vultitle", vulInfo.getVulTitle());
            saveObj.set("level", vulInfo.getVulLevel());
            saveObj.set(ConUtil.ANN_TITLE_PROP_KEY, vulInfo.getVulAnnTitle());
            saveObj.set(ConUtil.ANN_CODE_PROP_KEY, vulInfo.getVulCode());
            saveObj.set(ConUtil.ANN_FIX_DATE_PROP_KEY, vulInfo.getVulFixDate());
            saveObj.set(ConUtil.ANN_STATUS_PROP_KEY, "release");
            saveList.add(saveObj);
        }
        saveLocalVul(saveList);
    }


    private static DynamicObject[] queryLocalReleaseVul(Set<String> vulCodeSet) {
        String selectFields = "vultitle, level, code, anndetail, title, fixdate, status, entitydetaillang.lang, entitydetaillang.detaillang";
        // 查询本地已经存在 且 远程也有的数据
        QFilter qFilter = new QFilter(ConUtil.ANN_CODE_PROP_KEY, "in", vulCodeSet);
        // 或者本地已经存在的有效（已发布）数据
        QFilter releaseFilter = new QFilter(ConUtil.ANN_STATUS_PROP_KEY, "=", "release");
        // The OR widens the load so that released bills no longer present remotely are also
        // fetched, which lets buildSaveObjList mark them invalid.
        qFilter.or(releaseFilter);
        return BusinessDataServiceHelper.load(ConUtil.ANN_FORM_ID, selectFields, new QFilter[]{qFilter});
    }

    /**
     * Exceptions are logged at warn level and swallowed, so updateAndSaveVul still goes on to the
     * insert step when the update save has failed.
     */
    private static void saveLocalVul(List<DynamicObject> saveObjList) {
        try {
            DynamicObject[] saveObjAry = saveObjList.toArray(new DynamicObject[0]);
            SaveServiceHelper.save(saveObjAry);
        } catch (Exception e) {
            log.warn("save local vul error", e);
        }
    }

}
