/*
 * Turns an API path into a full URL on the domain the SDK is currently set to.
 */
package com.belnevik.sdk.kpay.status;

import com.belnevik.sdk.kpay.KPaySDK;

/**
 * Builds the KPay API URL of a path on the current domain (test domain in debug mode); a domain
 * given with its scheme (KPaySDK.setCustomDomain("http://host:port", ...)) is used as it is.
 */
public class UrlBuilder {
    public static String build(String path) {
        String domain = KPaySDK.isDebugMode() ? KPaySDK.getTestDomain() : KPaySDK.getProdDomain();
        return (domain.contains("://") ? domain : "https://" + domain) + path;
    }
}
