/*
 * Supplies the OAuth 1 endpoints for Twitter: a request-token URL, an authorize URL carrying the
 * token held in the session, and an access-token URL. Its inner Authenticator overrides
 * OAuth1Authenticator hooks to read the screen name from the credentials response and to map a
 * session to twitter_token and twitter_secret. It also sets the Twitter service state to false
 * after authentication.
 */
package com.norratia.auth.oauth.providers;

import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.OAuthResponse;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.service.OAuth1Authenticator;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.NotificationRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterProvider extends OAuth1Provider {

  @Override
  public final String getRequestTokenEndpoint() {
    return "https://api.twitter.com/oauth/request_token";
  }

  @Override
  public final String getAuthorizationUrl(AuthSession session) {
    // The token placed in oauth_token is the session's access token. Any exception, such as one
    // from a null session, is printed and null is returned.
    try {
      return String
          .format("https://api.twitter.com/oauth/authorize?oauth_token=%s", session.getAccessToken());
    } catch (Exception e) {
      System.out.println(e.toString());
    }
    return null;
  }

  @Override
  public final String getAccessTokenEndpoint() {
    return "https://api.twitter.com/oauth/access_token";
  }

  @Override
  public final AuthCallback getAuthenticator(NotificationRequest request) {
    return new Authenticator(this, request);
  }

  final class Authenticator extends OAuth1Authenticator {
    public Authenticator(OAuth1Provider provider, NotificationRequest request) {
      super(provider, request);
    }

    @Override
    public final String getUserInfoUrl() {
      return "https://api.twitter.com/1.1/account/verify_credentials.json";
    }

    @Override
    public final String parseName(OAuthResponse r) {
      String name = null;
      try {
        JSONObject body = new JSONObject(r.getBody());
        if (body.has("screen_name")) {
          // The screen name gets an @ prefix, so "jo" becomes "@jo". Without the field, or on
          // malformed JSON, the name is null.
          name = "@" + body.getString("screen_name");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return name;
    }

    @Override
    public final HashMap<String, String> buildTokenParams(AuthSession t) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("twitter_token", t.getAccessToken());
      // OAuth 1 pairs the token with a secret; no expiration is stored.
      map.put("twitter_secret", t.getTokenSecret());
      return map;
    }

    @Override
    public final String getProviderName() {
      return "Twitter";
    }


    @Override
    public final void onAuthenticated() {
      Norratia.getAuthCenter().setServiceState("Twitter", false);
    }
  }

}
