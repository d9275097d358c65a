/*
 * Maps a host name to candidate IP strings to connect to.
 */
package com.yy.yycloud.bs2.dns;

import java.util.List;

/**
 * Resolves a BS2 host name to the IP addresses to connect to.
 */
public interface DnsResolver {
    List<String> resovle(String host);
}
