/*
 * Resolves a host name to a list of IP address strings through SmartDns.getByName, retrying when a
 * lookup fails. The per-attempt timeout, the retry count and the pause between attempts live in
 * instance fields, which can be set one by one or chained through the with-methods before resovle
 * is called. When no attempt succeeds, or a pause is interrupted, resovle throws a
 * BS2ServiceException of type Service that carries the last error message the library gave.
 */
package com.yy.yycloud.bs2.dns;

import com.privonix.smartdns.SmartDns;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmartDnsResolver implements DnsResolver {
    private static Logger log = Logger.getLogger(SmartDnsResolver.class);

    private static final int DEFAULT_TIMEOUT = 5000;
    private static final int DEFAULT_RETRY_TIMES = 5;
    /**
     * Milliseconds, because the interval is passed straight to Thread.sleep.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 1000;

    private int timeOut = DEFAULT_TIMEOUT;
    private int retryTimes = DEFAULT_RETRY_TIMES;
    private int retryInterval = DEFAULT_RETRY_INTERVAL;

    /**
     * Always throws, so no caller ever continues past a call to it; the error type is set to
     * Service before the throw.
     */
    private void throwException(String errMsg) {
        BS2ServiceException e = new BS2ServiceException(errMsg);
        e.setErrorType(BS2ServiceException.ErrorType.Service);
        throw e;
    }

    public void setTimeout(int timeout) {
        this.timeOut = timeout;
    }

    public SmartDnsResolver withTimeout(int timeout) {
        setTimeout(timeout);
        return this;
    }

    public void setRetryTimes(int times) {
        this.retryTimes = times;
    }

    public SmartDnsResolver withRetryTimes(int times) {
        setRetryTimes(times);
        return this;
    }

    public void setRetryInterval(int interval) {
        this.retryInterval = interval;
    }

    public SmartDnsResolver withRetryInterval(int interval) {
        setRetryInterval(interval);
        return this;
    }

    @Override
    public List<String> resovle(String host) {
        log.info("smart dns resolve start, host :%s , timeout :%d , retryTimes :%d , retryInterval :%d",
                host, timeOut, retryTimes, retryInterval);

        String errMsg = "";
        // The bound is inclusive, so there are retryTimes + 1 attempts: with the default 5 that is
        // 6 calls to getByName. Every failed attempt, the last one included, is followed by a
        // retryInterval pause.
        for (int i = 0; i <= retryTimes; ++i) {
            SmartDns.DNS_RES res = SmartDns.getByName(host, timeOut, 0);

            if (res.success) {
                log.info("smart dns resolve succ, host :%s ,ip addr list: %s", host, res.IPList.toString());
                return res.IPList;
            }

            //failed
            errMsg = res.errMsg;

            log.warn("smart dns resolve failed, host :%s, err msg %s", host, res.errMsg);
            try {
                Thread.sleep(retryInterval);
            }
            catch (InterruptedException e) {
                log.warn("smart dns resolve sleep interrupted, host :%s", host);
                // An interrupted pause ends the whole resolve at once, with no further attempts.
                throwException(errMsg);
            }
        }

        //failed
        throwException(errMsg);
        return new ArrayList<String>();
    }
}
