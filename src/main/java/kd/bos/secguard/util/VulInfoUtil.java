/*
 * Pulls vulnerability notices from a remote security platform and reports local notice and scan
 * records back to it. It also opens the related forms in new tabs. fetchVulInfo gets a key from
 * the third-party app registration and builds a product/version request. It posts the request with
 * digest auth to a base URL plus a fixed path, then deduplicates the reply by vulCode and decrypts
 * each entry's class-name payload with that key. syncVulRecord sends tenant, account, a hashed
 * user name and license fields, then marks the records the platform acknowledged as synced. All
 * members are static, and the only shared mutable state is the per-account license cache.
 */
package kd.bos.secguard.util;

import com.alibaba.fastjson.JSON;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.CustomParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.open.res.plugin.service.impl.ThirdAppApplyClientServiceImpl;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.form.plugin.cloudUpdate.util.OpenApiDigestAuthUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.dto.VulInfoParam;
import kd.bos.secguard.dto.VulRecordInfo;
import kd.bos.secguard.dto.VulRecordParam;
import kd.bos.secguard.enums.SyncType;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 云安全平台漏洞信息统计封装类
 *
 */
public class VulInfoUtil {

	private static final Log LOGGER = LogFactory.getLog(VulInfoUtil.class);

	/**
	 * Name of the custom system parameter whose value, when not blank, replaces DEFAULT_URL as the
	 * base of every request URL.
	 */
	private static final String CUSTOM_URL_KEY = "kdcloud_url";

	private static final String DEFAULT_URL = "https://resource.vendor.example";

	/*接口*/
	private static final String CONSTANT_URL = "/kapi/v2/kdec/kdec_sva/sva/getVulInfo";
	/** 漏洞同步地址 */
    private static final String SYNC_NOTICERECORD_URL = "/kapi/v2/kdec/kdec_sva/sva/syncVulNoticeRecord";
    /** 变更同步地址 */
    private static final String SYNC_SCANRECORD_URL = "/kapi/v2/kdec/kdec_sva/sva/syncVulScanRecord";
    
    /**
     * Distributed cache holding the chosen license row as JSON under "<accountId>_sva_lic".
     * getLicenseInfo fills it and reads it back, and nothing shown here clears or refreshes an
     * entry.
     */
    private static DistributeSessionlessCache svaliccache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("SVALICENSE", new DistributeCacheHAPolicy(true, true));

	/**
	 * 拉取云安全平台漏洞信息
	 */
	public static List<VulInfoDTO> fetchVulInfo(String method) throws ParseException, KDException {
		// The key is fetched before the request because decryptClassName needs it once the reply
		// arrives. It is an empty string when no registration data is returned.
		String encryptKey = initThirdAppApplyInfo();
		
		/*拼装请求地址*/
		String customUrl = getCustomUrl();
		String url = customUrl+CONSTANT_URL;

		VulInfoParam vulInfoParam = buildFetchParam(method);

		Map<String, Object> body = new HashMap<>(16);
		body.put("vulInfoParam", vulInfoParam);

		String jsonStr = JSON.toJSONString(body);
		CustomApiResult<Map> apiResult = null;
		try {
			// Any failure while sending or reading the reply is logged and rethrown as a single
			// KDException with code "fail".
			apiResult = OpenApiDigestAuthUtil.sendDigestApiRequest(url, Map.class, jsonStr);
		} catch (Exception e) {
			LOGGER.info("fetchVulInfo error", e);
			throw new KDException(new ErrorCode("fail", "fetchVulInfo error"));
		}
		/* API调用成功 */
		if (apiResult != null) {
			// 接口返回数据
			Map<String, Object> mapData = apiResult.getData();
			// A null result or null data both end in an empty list, the same as a reply with no
			// vulnerabilities.
			if (mapData != null) {
				List<Object> dataList = CommonUtil.toCheckedList(mapData.get("vulInfo"), Object.class);
				List<VulInfoDTO> vulInfoDTOList = wrapResult(dataList);
				try {
					// Decryption runs over the whole batch, so one bad entry discards every entry
					// and the method returns an empty list rather than a partly decrypted one.
					decryptClassName(vulInfoDTOList, encryptKey);
				} catch (Exception e) {
					LOGGER.info("decryptClassName error", e);
					return new ArrayList<>(0);
				}
				return vulInfoDTOList;
			}
		}
		return new ArrayList<>(0);
	}
	
	/**
	 * Derives one AES key from the string and reuses it for every entry. Each non-blank
	 * encryptData is decrypted, parsed as a JSON list, and replaces the classNameList copied from
	 * the reply. Entries with blank encryptData keep the list from the reply.
	 */
	private static void decryptClassName(List<VulInfoDTO> vulInfoDTOList, String encryptKey) throws Exception {
		SecretKey secretKey = AESUtils.getSecretKey(encryptKey);
		for (VulInfoDTO vulInfoDTO : vulInfoDTOList) {
			String encryptData = vulInfoDTO.getEncryptData();
			if(StringUtils.isNotBlank(encryptData)) {
				String decrypt = AESUtils.decrypt(encryptData, secretKey);
				List classNames = SerializationUtils.fromJsonString(decrypt, List.class);
				vulInfoDTO.setClassNameList(classNames);
			}
		}
	}
	
	/**
	 * Looks up the registration for the environment type held in the openApi_envType parameter,
	 * which defaults to empty, and returns its public key field. It returns "" when the result or
	 * its data is null.
	 */
	private static String initThirdAppApplyInfo() {
		ThirdAppApplyClientServiceImpl service = new ThirdAppApplyClientServiceImpl();
		String envType = getCustomParam("openApi_envType", "");
		ApiCommonResult<ThirdAppApplyDto> thirdAppApplyInfo = service.findThirdAppApplyInfo(new ThirdAppApplyInfoDto(envType));
		if(thirdAppApplyInfo != null && thirdAppApplyInfo.getData() != null) {
			return thirdAppApplyInfo.getData().getPublickey();
		}
		return "";
	}

	/**
	 * 构造拉取漏洞信息请求参数
	 */
	private static VulInfoParam buildFetchParam(String method){
		/*获取容器信息*/
		Map<String, String> proMap = VerUtil.getVerMap();
		// The platform product is always the first entry.
		VulInfoParam.ProInfo bosPro = new VulInfoParam.ProInfo(proMap.get("cosmicId"), "cosmic", proMap.get("cosmicVer"));
		VulInfoParam.ProInfo otherPro = null;

		// Constellation is checked before galaxy, so at most one of them is added and the list
		// holds one or two entries.
		if(proMap.containsKey("constellationVer")) {
			otherPro = new VulInfoParam.ProInfo(proMap.get("constellationId"), "constellation",proMap.get("constellationVer"));
		} else if(proMap.containsKey("galaxyVer")) {
			otherPro = new VulInfoParam.ProInfo(proMap.get("galaxyId"), "galaxy",proMap.get("galaxyVer"));
		}

		List<VulInfoParam.ProInfo> proInfoList = new ArrayList<VulInfoParam.ProInfo>(2);
		proInfoList.add(bosPro);
		if(otherPro != null) {
			proInfoList.add(otherPro);
		}
		return new VulInfoParam(method, proInfoList);
	}

	/**
	 * Converts raw reply maps into DTOs, keeping only the first entry for each vulCode. For
	 * example, codes A, B, A produce two DTOs, A and B.
	 */
	private static List<VulInfoDTO> wrapResult(List<Object> dataList) throws ParseException {
		List<VulInfoDTO> vulInfoList = new ArrayList<>(10);

		List<String> vulCodes = new ArrayList<>(0);
		VulInfoDTO vulInfo;
		Map<String, Object> vulInfoMap;
		for(Object data : dataList) {
			vulInfoMap = CommonUtil.toCheckedMap(data, String.class, Object.class);
			String vulCode = (String)vulInfoMap.get("vulCode");
			if(vulCodes.contains(vulCode)) {
				continue;
			}
			// 去重后添加
			vulCodes.add(vulCode);

			// SimpleDateFormat is not thread-safe, so a local instance is created for each entry
			// instead of sharing a static one.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date disDate = null;
			// The discovery date is optional and stays null when absent.
			if(vulInfoMap.get("vulDisDate") != null) {
				disDate = sdf.parse((String)vulInfoMap.get("vulDisDate"));
			}
			// The fix date is required: a missing value makes parse throw NullPointerException,
			// and a malformed one throws ParseException out of fetchVulInfo.
			Date fixDate = sdf.parse((String)vulInfoMap.get("vulFixDate"));
			// Localized fields arrive as maps of language code to text and are turned into
			// LocaleString values. vulAnnDetail and the other plain fields are cast to String
			// directly.
			vulInfo = new VulInfoDTO.Builder().vulTitle(LocaleString.fromMap(CommonUtil.toCheckedMap(vulInfoMap.get("vulTitle"), String.class, String.class)))
					.vulLevel((String)vulInfoMap.get("vulLevel")).vulStatus((String)vulInfoMap.get("vulStatus"))
					.vulCode(vulCode).vulDesc(LocaleString.fromMap(CommonUtil.toCheckedMap(vulInfoMap.get("vulDesc"), String.class, String.class)))
					.fixContent(LocaleString.fromMap(CommonUtil.toCheckedMap(vulInfoMap.get("fixContent"), String.class, String.class)))
					.vulType((String)vulInfoMap.get("vulType")).vulAnnTitle(LocaleString.fromMap(CommonUtil.toCheckedMap(vulInfoMap.get("vulAnnTitle"), String.class, String.class)))
					.vulAnnDetail((String)vulInfoMap.get("vulAnnDetail")).vulDisDate(disDate).vulFixDate(fixDate)
					.vulAffPro(LocaleString.fromMap(CommonUtil.toCheckedMap(vulInfoMap.get("vulAffPro"), String.class, String.class)))
					.vulAffVerRange((String)vulInfoMap.get("vulAffVerRange"))
					.classNameList(CommonUtil.toCheckedList(vulInfoMap.get("classNameList"), String.class))
					.encryptData((String) vulInfoMap.get("encryptData"))
					.detailLangMap(CommonUtil.toCheckedMap(vulInfoMap.get("detailLangMap"), String.class, String.class))
					.build();

			vulInfoList.add(vulInfo);
		}
		return vulInfoList;
	}

	/**
	 * 打开功能性漏洞同步主界面
	 */
	public static void toScanForm(String formId, IFormView formView) {
		// Prefixing the main view's page id gives each main view its own page id for this form, so
		// repeated calls reuse one tab.
		String pageId = ConUtil.SCAN_TAB_PAGE_ID + formView.getMainView().getPageId();
		// A non-null view means the tab is already open, so it is brought forward instead of being
		// opened a second time.
		IFormView viewNoPlugin = formView.getViewNoPlugin(pageId);
		if (viewNoPlugin == null) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(formId);
			parameter.setPageId(pageId);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			formView.showForm(parameter);
		} else {
			viewNoPlugin.activate();
			// The activation only reaches the client once the view is sent as a form action.
			formView.sendFormAction(viewNoPlugin);
		}
	}
	
	
	/**
	 * 打开功能性漏洞同步&通告记录界面
	 */
	public static void toRecordsFormList(String formId, IFormView formView) {
		// When there is no main view, nothing is opened.
		if(formView.getMainView() != null) {
			String pageId = ConUtil.RECORDS_TAB_PAGE_ID + formView.getMainView().getPageId();
			IFormView viewNoPlugin = formView.getViewNoPlugin(pageId);
			if (viewNoPlugin == null) {
				ListShowParameter listShowParameter = new ListShowParameter();
				// The records are shown through the generic list form, with formId as the bill
				// whose rows it lists.
				listShowParameter.setFormId("bos_list");
				listShowParameter.setBillFormId(formId);
				listShowParameter.setPageId(pageId);
				listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				formView.showForm(listShowParameter);
			} else {
				viewNoPlugin.activate();
				formView.sendFormAction(viewNoPlugin);
			}
		}
	}

	/**
	 * 获取定制URL地址
	 */
	public static String getCustomUrl() {
		return getCustomParam(CUSTOM_URL_KEY, DEFAULT_URL);
	}

	/**
	 * 根据key查询自定义参数
	 */
	private static String getCustomParam(String key, String defaultValue){
		CustomParam param = new CustomParam();
		param.getSearchKeySet().add(key);

		Map<String, String> customParam = SystemParamServiceHelper.loadCustomParameterFromCache(param);
		String customValue = customParam.get(key);

		// A blank value counts as unset. For example, a parameter set to "  " yields the default.
		if(StringUtils.isNotBlank(customValue)){
			return customValue;
		}else{
			return defaultValue;
		}
	}


	/**
	 * 同步数据
	 */
	public static boolean syncVulRecord(String userName, Long userId, List<VulRecordInfo> vulRecordInfos, SyncType type) {
	    // Returns true only when the platform replied with data and the matching local records
	    // were updated. Every other outcome is logged and returns false.
	    Map<String, Object> body = new HashMap(16);
	    RequestContext rc = RequestContext.get();
	    // Hashing runs before the try block, so a null userName throws NullPointerException to the
	    // caller instead of returning false.
	    String userNameHash = getSHA256Hash(userName);
	    // The map is empty when no license rows exist, in which case these fields are sent as
	    // null.
	    Map<String, String> licenseInfo = getLicenseInfo();
	    String prodinstcode = licenseInfo.get("prodinstcode");
	    String softwarecode = licenseInfo.get("softwarecode");
	    String productno = licenseInfo.get("productno");
        String tid = licenseInfo.get("tid");
        String version = VerUtil.getVersionInfo();
	    VulRecordParam vulRecordParam = new VulRecordParam(rc.getTenantId(), rc.getAccountId(), userNameHash, userId+"", vulRecordInfos, prodinstcode, softwarecode, tid, version);
	    vulRecordParam.setProductno(productno);
	    body.put("vulRecordParam", vulRecordParam);
	    try {
	        initThirdAppApplyInfo();
	        // An unsupported type makes getSyncUrl throw, and the catch below turns that into
	        // false.
	        String url = getCustomUrl() + getSyncUrl(type);
            CustomApiResult<Map> apiResult = OpenApiDigestAuthUtil.sendDigestApiRequest(url, Map.class, SerializationUtils.toJsonString(body));
    		Map<String, Object> data = apiResult.getData();
    		if(data == null) {
    		    LOGGER.info("syncVulRecord resp is Empty");
    		    return false;
    		}
    		LOGGER.info("syncVulRecord resp data: {}", SerializationUtils.toJsonString(data));
    		// For notices the reply lists vulnerability codes, and for scans it lists local record
    		// ids as strings.
    		List<String> syncData = (List)data.get("syncData");
    		if(SyncType.VULNOTICE == type) {
	            // A set drops repeated codes before they are used in the filter.
	            Set<String> vulCodes = new HashSet(syncData);
	            updateVulRecordStatus(userId, vulCodes);
    		} else if(SyncType.VULSCAN == type){
    		    updateVulRecordStatus(syncData);
    		}
        } catch (Exception e) {
    	    LOGGER.info("syncVulRecord error", e);
    	    return false;
        }
	    return true;
	}
	
	private static Map<String, String> getLicenseInfo() {
	    // The key is scoped to the account, so each account caches its own license choice.
	    String cacheKey = String.format("%s_sva_lic", RequestContext.get().getAccountId());
		String cacheData = (String)svaliccache.get(cacheKey);
		// Any non-blank entry is reused, including "{}" stored when no rows were found.
		if(StringUtils.isNotBlank(cacheData)) {
			return SerializationUtils.fromJsonString(cacheData, Map.class);
		}
		// The ftid column is optional, so it is selected and read only when it exists.
		boolean isExist = DB.existColumn(DBRoute.base, "t_lic_license", "ftid");
		String selectFields = "fprodid, fprodinstcode, fsoftwarecode, fproductno";
        if(isExist) {
        	selectFields = selectFields + ", ftid";
        }
        List<Map<String, String>> list = new ArrayList(2);
        String sql = String.format("select %s from t_lic_license", selectFields);
        String algoKey = "query_t_lic_license";
        // try-with-resources closes the DataSet even if reading a row fails.
        try (DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.basedata, sql)) {
            Row row;
            Map<String, String> licenseInfos;
            while (dataSet.hasNext()) {
                row = dataSet.next();
                licenseInfos = new HashMap(16);
                String prodid = row.getString("fprodid");
                String prodinstcode = row.getString("fprodinstcode");
                String softwarecode = row.getString("fsoftwarecode");
                String productno = row.getString("fproductno");
                if(isExist) {
                	String tid = row.getString("ftid");
                	licenseInfos.put("tid", tid);
                }
                licenseInfos.put("prodid", prodid);
                licenseInfos.put("prodinstcode", prodinstcode);
                licenseInfos.put("softwarecode", softwarecode);
            	licenseInfos.put("productno", productno);
                list.add(licenseInfos);
            }
		}
        //只有一条数据时直接取
        Map<String, String> resultMap = new HashMap(0);
        // A single row is used as is, and zero rows leave the map empty.
        if(list.size() == 1) {
            resultMap = list.get(0);
        }
        //多条数据时优先取prodid不为1I6COPY94UBO的记录
        if(list.size() > 1) {
            List<Map<String, String>> saasList = list.stream().filter(map -> !"1I6COPY94UBO".equals(map.get("prodid"))).collect(Collectors.toList());
            if(saasList.size() >= 1) {
                resultMap = saasList.get(0);
            } else {
                resultMap = list.get(0);
            }
        }
        // The result is cached even when empty, so the table is queried only on a cache miss.
        svaliccache.put(cacheKey, SerializationUtils.toJsonString(resultMap));
        return resultMap;
	}
	
	/**
	 * 获取url
	 */
	private static String getSyncUrl (SyncType syncType) {
	    String url;
	    switch (syncType) {
	    case VULSCAN:
	        url = SYNC_SCANRECORD_URL;
	        break;
	    case VULNOTICE:
	        url = SYNC_NOTICERECORD_URL;
	        break;
	    default:
	        // Reached only by SyncType constants other than the two handled above.
	        throw new KDException(new ErrorCode("fail", "unsupport type"));
	    }
	    return url;
	}
	
	/**
	 * 修改本地漏洞同步记录状态
	 */
	private static void updateVulRecordStatus(Long userId, Set<String> vulCodes) {
	    // Only records owned by this user whose code the platform returned are marked as synced
	    // ("1").
	    QFilter userFilter = new QFilter("user", "=", userId);
        QFilter codeFilter = new QFilter("vulcode", "in", vulCodes);
        DynamicObject[] records = BusinessDataServiceHelper.load("sva_securitynotice_record", "id, syncstatus", new QFilter[] {userFilter, codeFilter});
        for (DynamicObject record : records) {
            record.set("syncstatus", "1");
        }
        // All matched records are saved in one batch update.
        SaveServiceHelper.update(records);
	}
	
	/**
     * 修改本地变更同步记录状态
     */
    private static void updateVulRecordStatus(List<String> ids) {
        // A non-numeric id throws NumberFormatException, which syncVulRecord catches, so it
        // returns false and nothing is updated.
        List<Long> list = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", list);
        DynamicObject[] records = BusinessDataServiceHelper.load("sva_scanrecord_bill", "id, syncstatus", new QFilter[] {idFilter});
        for (DynamicObject record : records) {
            record.set("syncstatus", "1");
        }
        SaveServiceHelper.update(records);
    }
	
	private static String getSHA256Hash(String data) {
	    try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the hash of a non-ASCII name depends
            // on that charset.
            byte[] messageDigest = md.digest(data.getBytes());
        
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Each byte becomes two uppercase hex digits, so the 32-byte digest yields 64
                // characters.
                hexString.append(String.format("%02X", b));
            }
        
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LOGGER.info("getSHA256Hash error", e);
        }
        // Reached only when SHA-256 is unavailable. An empty hash is then sent in place of the
        // user name.
        return "";
	}
}
