// Stand-in for OkHttp 2 under obfuscated names (served as okhttp 2.7.5): r = OkHttpClient {a(Proxy) setProxy,
// y() clone, a/b/c(long, TimeUnit) connect/read/write timeout, a(request) newCall, whose a() is execute}.
package com.squareup.okhttp;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class r {
    private final OkHttpClient client;

    public r() {
        this(new OkHttpClient());
    }

    private r(OkHttpClient client) {
        this.client = client;
    }

    public r a(Proxy proxy) {
        client.setProxy(proxy);
        return this;
    }

    public r y() {
        return new r(client.clone());
    }

    public void a(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    public void b(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    public void c(long timeout, TimeUnit unit) {
        client.setWriteTimeout(timeout, unit);
    }

    public Exec a(s request) {
        return new Exec(client.newCall(request.request));
    }

    public static class Exec {
        private final Call call;

        Exec(Call call) {
            this.call = call;
        }

        public u_2 a() throws IOException {
            return new u_2(call.execute());
        }
    }
}
