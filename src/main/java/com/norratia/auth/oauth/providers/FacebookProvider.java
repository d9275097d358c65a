/*
 * Builds the OAuth 2 dialog URL and token endpoint for Facebook login, and supplies an inner
 * Authenticator that overrides OAuth2Authenticator hooks. Those hooks give the profile URL, read a
 * display name from the profile JSON, and turn a session into a map of facebook_* token
 * parameters. getAuthenticator binds each new Authenticator to this provider and the given
 * request. onAuthenticated sets the auth center's Facebook service state to false.
 */
package com.norratia.auth.oauth.providers;

import com.norratia.auth.oauth.extract.OAuthApi;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.OAuthResponse;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.util.Checks;
import com.norratia.auth.oauth.util.UrlEncoder;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.NotificationRequest;
import com.norratia.android.server.api.oauth.OAuth2Authenticator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProvider extends OAuth2Provider {
  public static String appId = "YOUR_FACEBOOK_APP_ID";
  public static String appSecret = "YOUR_FACEBOOK_APP_SECRET";

  @Override
  public final String getAccessTokenEndpoint() {
    return String.format("https://graph.facebook.com/v2.0/oauth/access_token");
  }

  @Override
  public final String getAuthorizationUrl(NotificationRequest request) {
    // The callback is checked before either URL is built, because it becomes the redirect_uri and
    // there is no out-of-band fallback.
    Checks.checkValidUrl(request.getCallback(), "Must provide a valid url as callback. Facebook does not support OOB");

    // The request's scope is sent when set; without one, the dialog URL has no scope
    // parameter at all.
    if (request.hasScope()) {
      // Callback and scope are URL-encoded, but the API key is inserted as given.
      return String.format("https://www.facebook.com/v2.0/dialog/oauth?client_id=%s&redirect_uri=%s&scope=%s",
          request.getApiKey(),
          UrlEncoder.encode(request.getCallback()),
          UrlEncoder.encode(request.getScope()));
    }

    return String.format("https://www.facebook.com/v2.0/dialog/oauth?client_id=%s&redirect_uri=%s",
                         request.getApiKey(),
                         UrlEncoder.encode(request.getCallback()));
  }

  @Override
  public final OAuthApi getApi() {
    return new FacebookOAuth2Api();
  }

  @Override
  public final AuthCallback getAuthenticator(NotificationRequest request) {
    return new Authenticator(this, request);
  }

  final class Authenticator extends OAuth2Authenticator {
    public Authenticator(OAuth2Provider provider, NotificationRequest request) {
      super(provider, request);
    }

    @Override
    public final String getUserInfoUrl() {
      return "https://graph.facebook.com/v2.0/me";
    }

    @Override
    public final String parseName(OAuthResponse r) {
      String name = null;
      try {
        // The name is first and last joined by a space, or whichever one is present: {first_name:
        // Ana, last_name: Li} gives "Ana Li", and {last_name: Li} gives "Li". Neither field gives
        // null, and malformed JSON is printed and also yields null.
        JSONObject body = new JSONObject(r.getBody());
        if (body.has("first_name")) {
          name = body.getString("first_name");
          if (body.has("last_name")) {
            name += " " + body.getString("last_name");
          }
        } else if (body.has("last_name")) {
          name = body.getString("last_name");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return name;
    }

    @Override
    public final HashMap<String, String> buildTokenParams(AuthSession t) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("facebook_token", t.getAccessToken());

      String expires = null;

      // expires_in becomes an absolute epoch-second timestamp: at 1,000,000 s with "3600" the
      // value is "1003600". Epoch milliseconds do not depend on the zone, so the UTC calendar does
      // not change the result.
      if (t.getExpiresIn() != null) {
        try {
          Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
          Long expiresSeconds = Long.parseLong(t.getExpiresIn());
          Long epochSeconds = (now.getTimeInMillis() / 1000) + expiresSeconds;
          expires = epochSeconds.toString();
        } catch (Exception e) {
          System.out.println("Invalid expiration: " + t.getExpiresIn());
        }
      }

      // The key is stored even when expires is null, since HashMap accepts null values.
      map.put("facebook_expiration", expires);

      return map;
    }

    @Override
    public final String getProviderName() {
      return "Facebook";
    }

    @Override
    public final void onAuthenticated() {
      Norratia.getAuthCenter().setServiceState("Facebook", false);
    }
  }
}
