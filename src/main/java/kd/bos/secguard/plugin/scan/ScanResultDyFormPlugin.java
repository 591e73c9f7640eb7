/*
 * Shows the outcome of a scan on a result form, based on the custom parameter "result". If
 * ScanStatus.getErrorStatus recognizes the value, the form shows an error picture and message. If
 * the value is a five-field comma list whose fifth field is positive, it shows a failure picture
 * with counts per level. Otherwise it shows the success picture.
 */
package kd.bos.secguard.plugin.scan;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.secguard.enums.ScanStatus;
import kd.bos.secguard.util.SvaImageUtils;
import kd.bos.secguard.util.VulInfoUtil;

/**
 *
 * 扫描结果动态表单插件
 *
 */
public class ScanResultDyFormPlugin extends AbstractFormPlugin {

    private static final String RESULT_LABEL_KEY = "labelresult";

    private static final String RESULT_IMAGE_KEY = "resultimage";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String result = (String) formShowParameter.getCustomParams().get("result");
        // 未获取到扫描结果
        if (result == null) {
            return;
        }
        Image imageAp = getControl(RESULT_IMAGE_KEY);
        // 错误扫描状态码
        if (ScanStatus.getErrorStatus(result) != null) {
            imageAp.setUrl(SvaImageUtils.getRscImage2Base64("images/result_error_336_192.png"));
            Label resultLabel = this.getView().getControl(RESULT_LABEL_KEY);
            // For FETCHERROR, the message includes the address from VulInfoUtil.getCustomUrl.
            // Every other error code gets a generic hint to check the logs.
            if (ScanStatus.FETCHERROR.getCode().equals(result)) {
                String customUrl = VulInfoUtil.getCustomUrl();
                String value = ResManager.loadKDString("扫描失败，无法访问%s，请检查网络环境。",
                        "ScanResultDyFormPlugin_1", "bos-secguard");
                resultLabel.setText(String.format(value, customUrl));
            } else {
                String value = ResManager.loadKDString("扫描失败，请分析后台日志定位问题原因。",
                        "ScanResultDyFormPlugin_7", "bos-secguard");
                resultLabel.setText(value);
            }
            // Returning here keeps error codes from being split and parsed as counts.
            return;
        }
        // 漏洞数组
        String[] levelAry = result.split(",");
        // 有漏洞时，展示漏洞信息
        if (levelAry.length == 5 && Integer.parseInt(levelAry[4]) > 0) {
            imageAp.setUrl(SvaImageUtils.getRscImage2Base64("images/result_fail_336_192.png"));
            Label resultLabel = this.getView().getControl(RESULT_LABEL_KEY);
            // 漏洞信息国际化
            String resultLocale = ResManager.loadKDString("扫描完成，发现%s请尽快修复。",
                    "ScanResultDyFormPlugin_2", "bos-secguard");
            // A fragment is added only for a positive count and keeps its trailing comma. Joining
            // with an empty separator fills the single %s of the summary sentence.
            List<String> levelLocaleList = new ArrayList<>(4);
            if (Integer.parseInt(levelAry[0]) > 0) {
                String value = ResManager.loadKDString("严重漏洞%s个，",
                        "ScanResultDyFormPlugin_3", "bos-secguard")
                        ;
                levelLocaleList.add(String.format(value,levelAry[0]));
            }
            if (Integer.parseInt(levelAry[1]) > 0) {
                String value = ResManager.loadKDString("高危漏洞%s个，",
                        "ScanResultDyFormPlugin_4", "bos-secguard")
                        ;
                levelLocaleList.add(String.format(value,levelAry[1]));
            }
            if (Integer.parseInt(levelAry[2]) > 0) {
                String value = ResManager.loadKDString("中危漏洞%s个，",
                        "ScanResultDyFormPlugin_5", "bos-secguard")
                        ;
                levelLocaleList.add(String.format(value,levelAry[2]));
            }
            if (Integer.parseInt(levelAry[3]) > 0) {
                String value = ResManager.loadKDString("低危漏洞%s个，",
                        "ScanResultDyFormPlugin_6", "bos-secguard")
                        ;
                levelLocaleList.add(String.format(value,levelAry[3]));
            }
            String resultStr = String.format(resultLocale, String.join("", levelLocaleList));
            resultLabel.setText(resultStr);
            return;
        }
        // Any other value, such as a different field count or a fifth field of 0, reaches the
        // success image and leaves the label text unset.
        imageAp.setUrl(SvaImageUtils.getRscImage2Base64("images/result_success_336_192.png"));
    }
}
