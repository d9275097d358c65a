// Stand-in for OkHttp 2 under obfuscated names (served as okhttp 2.7.5): u_2 = Response {c() code,
// d() isSuccessful, a(String) header, h() body, whose f() is string() and close() close()}.
package com.squareup.okhttp;

import java.io.IOException;

public class u_2 {
    private final Response response;

    u_2(Response response) {
        this.response = response;
    }

    public int c() {
        return response.code();
    }

    public boolean d() {
        return response.isSuccessful();
    }

    public String a(String name) {
        return response.header(name);
    }

    public Body h() {
        return new Body(response.body());
    }

    public static class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        public String f() throws IOException {
            return body.string();
        }

        public void close() throws IOException {
            body.close();
        }
    }
}
