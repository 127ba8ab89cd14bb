/*
 * Stand-in for the platform: the address the platform is reached at, from the system property
 * "domain.contextUrl" (the local host when unset).
 */
package kd.bos.url;

public class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/app");
    }
}
