/*
 * Holds per-request options: retry count and interval, connect, read and write timeouts, extra
 * query parameters and headers, session credentials, a DNS resolver and a content type. Number
 * options are boxed, so each stays null until it is set, and the header and parameter maps are
 * created only on first use. Every with-method returns this cast to T, so calls chain on the
 * subclass type. The content type is stored as an ordinary custom header rather than a field of
 * its own.
 */
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the subclass itself. A subclass Foo declared as extending BS2WebServiceRequest<Foo> gets
 * Foo back from withRetryTimes(3), so the chain can go on with Foo's own methods. The cast is
 * unchecked, so a wrong T fails only where the result is used.
 */
public class BS2WebServiceRequest<T extends BS2WebServiceRequest> {

    public BS2WebServiceRequest() {}


    /**
     * Integer rather than int so that null can mean the value was never set; the getter returns
     * that null as it is.
     */
    private Integer retryTimes;

    public void setRetryTimes(int retryTimes) { this.retryTimes = retryTimes; }
    public Integer getRetryTimes() { return retryTimes; }
    public T withRetryTimes(int retryTimes) { this.retryTimes = retryTimes; return (T)this; }


    private Integer retryInterval;

    public void setRetryInterval(int retryInterval) { this.retryInterval = retryInterval; }
    public Integer getRetryInterval() { return retryInterval; }
    public T withRetryInterval(int retryInterval) { this.retryInterval = retryInterval; return (T)this; }


    private Integer connectTimeout;

    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public Integer getConnectTimeout() { return connectTimeout; }
    public T withConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; return (T)this; }


    private Integer readTimeout;

    public void setReadTimeout(int readTimeout) { this.readTimeout = readTimeout; }
    public Integer getReadTimeout() { return readTimeout; }
    public T withReadTimeout(int readTimeout) { this.readTimeout = readTimeout; return (T)this; }


    private Integer writeTimeout;

    public void setWriteTimeout(int writeTimeout) { this.writeTimeout = writeTimeout; }
    public Integer getWriteTimeout() { return writeTimeout; }
    public T withWriteTimeout(int writeTimeout) { this.writeTimeout = writeTimeout; return (T)this; }


    private Map<String, String> customQueryParameters;

    /**
     * Creates the map on the first put. Putting a name that is already present replaces its value.
     */
    public void putCustomQueryParameter(String name, String value) {
        if (this.customQueryParameters == null) {
            this.customQueryParameters = new HashMap<String, String>();
        }
        this.customQueryParameters.put(name, value);
    }

    /**
     * Returns null when nothing has been added, not an empty map. Otherwise it returns a read-only
     * view that still reflects later puts.
     */
    public Map<String, String> getCustomQueryParameters() {
        if (this.customQueryParameters == null) { return null; }
        return Collections.unmodifiableMap(this.customQueryParameters);
    }

    public T withCustomQueryParameter(String name, String value) {
        this.putCustomQueryParameter(name, value);
        return (T)this;
    }


    private Map<String, String> customRequestHeaders;

    /**
     * Returns the value previously stored under this name, or null if there was none, as
     * HashMap.put does.
     */
    public String putCustomRequestHeader(String name, String value) {
        if (this.customRequestHeaders == null) {
            this.customRequestHeaders = new HashMap<String, String>();
        }
        return this.customRequestHeaders.put(name, value);
    }

    /**
     * Returns null until the first header is put, which includes a setContentType call.
     */
    public Map<String, String> getCustomRequestHeaders() {
        if (this.customRequestHeaders == null) { return null; }
        return Collections.unmodifiableMap(this.customRequestHeaders);
    }

    public T withCustomRequestHeader(String name, String value) {
        this.putCustomRequestHeader(name, value);
        return (T)this;
    }


    private BS2SessionCredentials requestCredentials;

    public void setRequestCredentials(BS2SessionCredentials sessionCredentials) {
        this.requestCredentials = sessionCredentials;
    }

    public BS2SessionCredentials getRequestCredentials() { return this.requestCredentials; }

    public T withRequestCredentials(BS2SessionCredentials sessionCredentials) {
        this.setRequestCredentials(sessionCredentials);
        return (T)this;
    }


    private DnsResolver dnsResolver;

    public void setDnsResolver(DnsResolver dnsResolver) {
        this.dnsResolver = dnsResolver;
    }

    public DnsResolver getDnsResolver() { return this.dnsResolver; }

    public T withDnsResolver(DnsResolver dnsResolver) {
        this.setDnsResolver(dnsResolver);
        return (T)this;
    }


    /**
     * Keys are case-sensitive, so putCustomRequestHeader("Content-Type", x) replaces the content
     * type, while "content-type" would create a second entry.
     */
    private static final String CONTENTTYPE_HEADER = "Content-Type";

    public void setContentType(String contentType) { putCustomRequestHeader(CONTENTTYPE_HEADER, contentType); }

    public T withContentType(String contentType) { setContentType(contentType); return (T)this; }
}
