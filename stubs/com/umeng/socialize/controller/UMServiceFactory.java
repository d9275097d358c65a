// Stand-in for the Umeng social SDK 4.x (not served): hands out a service with no SSO handlers.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
