/*
 * Exercises the security notice dialog and the redirect form that opens it. The dialog lists the
 * vulnerabilities the user has not seen, and its later and scan buttons both store a notice record
 * for the user before closing. The redirect checks the user, tenant type and unseen notices, then
 * either opens the dialog modally on the main view or cancels.
 */
package kd.bos.secguard.plugin;

import static kd.bos.secguard.TestHost.assertNotShown;
import static kd.bos.secguard.TestHost.assertShown;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;
import static kd.bos.secguard.TestHost.shown;
import static kd.bos.secguard.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

class NoticeTest {

    @Test
    void noticeDialogShowsItsTextsAndTheUnseenVulnerabilitiesAndOpensTheirDetail() throws Exception {
        load(exampleSettings());
        run("open sva_securitynotice_page", "op sva_securitynotice_page view entryentity 0");
        // Five content labels must carry text: only printed lines of the form contentN = something
        // non-empty are counted.
        assertEquals(5, shown("[sva_securitynotice_page] content").stream().filter(line -> line.matches(".*content\\d = .+")).count());
        // The view operation on row 0 opens the announcement detail page by URL, passing the row's
        // code as vulCode.
        assertShown("[sva_securitynotice_page] entryentity row 0: title=字符串工具远程执行, code=SVA-2025-0101, level=severe",
                "[sva_securitynotice_page] open url http://127.0.0.1:8080/ierp/index.html?formId=sva_announcedetail&vulCode=SVA-2025-0101");
    }

    @Test
    void laterAndScanSaveTheUsersNoticeRecordsAndScanOpensTheApp() throws Exception {
        // Both buttons take the same path of saving a record and closing; only btnscan also
        // activates the app's home view, which the last assertion of each pass compares.
        for (String button : new String[] {"btnlater", "btnscan"}) {
            load(exampleSettings());
            run("open sva_securitynotice_page", "click sva_securitynotice_page " + button);
            // After the click the store holds two notice records, and the one saved for the user
            // is the second.
            DynamicObject record = stored("sva_securitynotice_record").get(1);
            assertEquals("SVA-2025-0101", record.getString("vulcode"));
            // 1001 is the user of the example context, who is also the first administrator, as the
            // redirect test's changes show.
            assertEquals(1001L, record.getLong("user"));
            assertNotNull(record.getDate("noticetime"));
            assertShown("[sva_securitynotice_page] closed");
            assertEquals("btnscan".equals(button), !shown("[sva_home] activated").isEmpty());
        }
    }

    @Test
    void redirectOpensTheDialogModallyOnTheMainViewAndClosesWhenOpenedForTheNotice() throws Exception {
        load(exampleSettings());
        run("open sva_noticeredirect title=VulNotice");
        // The redirect form opens in sva_home at 568 by 609 px, and the dialog opens as a modal
        // with no title and no close button.
        assertTrue(shown("[sva_noticeredirect] opened in sva_home").get(0).endsWith(", 568px x 609px"));
        assertTrue(shown("[sva_securitynotice_page] opened as modal").get(0).endsWith("no title, no close button"));
        assertShown("[sva_noticeredirect] sent the actions of main", "[sva_noticeredirect] closed");
    }

    @Test
    void redirectIsCancelledForANonAdministratorAPublicTenantOrNothingUnseen() throws Exception {
        // Each consumer changes one condition. The first moves the administrator id to 1002, so
        // user 1001 is no longer an administrator. The second marks the tenant public. The third
        // stores notice records for both codes, so nothing is unseen.
        Consumer<JSONObject> nonAdministrator = s -> s.getJSONArray("admins").getJSONObject(0).put("userid", 1002);
        Consumer<JSONObject> publicTenant = s -> s.put("pubTenantType", "true");
        Consumer<JSONObject> nothingUnseen = s -> rows(s, "sva_securitynotice_record",
                "[{\"vulcode\":\"SVA-2024-0901\",\"user\":1001},{\"vulcode\":\"SVA-2025-0101\",\"user\":1001}]");
        // Each case starts from fresh example settings, so one change never carries into the next.
        for (Consumer<JSONObject> change : java.util.List.of(nonAdministrator, publicTenant, nothingUnseen)) {
            JSONObject settings = exampleSettings();
            change.accept(settings);
            load(settings);
            run("open sva_noticeredirect title=VulNotice");
            assertShown("[sva_noticeredirect] open cancelled");
            assertNotShown("[sva_securitynotice_page]");
        }
    }
}
