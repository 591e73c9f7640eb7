/* Stand-in for the host platform (kd.bos): the domain context URL ("domainUrl" in the host settings). */
package kd.bos.url;

import standin.Host;

public class UrlService {

    public static String getDomainContextUrl() {
        return Host.settings().getString("domainUrl");
    }
}
