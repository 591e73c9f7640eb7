/* Stand-in for the host platform (kd.bos): the request's user, tenant, account and language, taken from the host settings' "context". */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static volatile RequestContext current;

    private final long currUserId;
    private final String userName;
    private final String tenantId;
    private final String accountId;
    private final Lang lang;

    public RequestContext(long currUserId, String userName, String tenantId, String accountId, Lang lang) {
        this.currUserId = currUserId;
        this.userName = userName;
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.lang = lang;
    }

    /** The one request of the stand-in; threads started by ThreadPools see it too. */
    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public Lang getLang() {
        return lang;
    }
}
