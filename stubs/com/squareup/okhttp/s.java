// Stand-in for OkHttp 2 under obfuscated names (served as okhttp 2.7.5): s = Request; s.a_2 = Request.Builder
// {a() get, a(body) post, c(body) put, b() delete, a(String) url, a(String, String) header, c() build}.
package com.squareup.okhttp;

public class s {
    final Request request;

    s(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder b = new Request.Builder();

        public a_2 a() {
            b.get();
            return this;
        }

        public a_2 a(t body) {
            b.post(body.body);
            return this;
        }

        public a_2 c(t body) {
            b.put(body.body);
            return this;
        }

        public a_2 b() {
            b.delete();
            return this;
        }

        public a_2 a(String url) {
            b.url(url);
            return this;
        }

        public a_2 a(String name, String value) {
            b.header(name, value);
            return this;
        }

        public s c() {
            return new s(b.build());
        }
    }
}
