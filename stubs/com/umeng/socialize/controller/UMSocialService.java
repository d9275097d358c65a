// Stand-in for the Umeng social SDK 4.x (not served): its config has no SSO handler for any request code.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
