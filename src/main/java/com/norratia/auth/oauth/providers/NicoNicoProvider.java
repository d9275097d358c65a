/*
 * Builds the NicoNico OAuth 2 authorize URL and token endpoint, and supplies an inner
 * Authenticator that performs its own code exchange and token refresh as POST requests. Both
 * requests are built from the provider's verb and endpoint and from the stored
 * NotificationRequest's key, secret and callback. A new API object then turns the response body
 * into an AuthSession. The Authenticator also adds a bearer header to requests, reads the nickname
 * from the profile JSON, and maps a session to niconico_* token parameters, including the refresh
 * token.
 */
package com.norratia.auth.oauth.providers;

import com.norratia.auth.oauth.extract.OAuthApi;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.model.HttpVerb;
import com.norratia.auth.oauth.model.OAuthRequest;
import com.norratia.auth.oauth.model.OAuthResponse;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.util.UrlEncoder;
import com.norratia.android.Norratia;
import com.norratia.android.server.api.NotificationRequest;
import com.norratia.android.server.api.oauth.OAuth2Authenticator;
import com.norratia.android.server.api.RefreshTokenGrant;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoProvider extends OAuth2Provider {
  public static String clientId;
  public static String clientSecret;

  @Override
  public final HttpVerb getVerb() {
    // POST selects the body-parameter branch in requestAccessToken and refreshAccessToken below.
    return HttpVerb.POST;
  }

  @Override
  public final String getAccessTokenEndpoint() {
    return "https://oauth.nicovideo.jp/oauth2/token";
  }

  @Override
  public final String getAuthorizationUrl(NotificationRequest request) {
    // The scope is sent when set; the client id and redirect come from the request's API key
    // and callback.
    if (request.hasScope()) {
      // offline=true is sent in both branches.
      return String.format("https://oauth.nicovideo.jp/oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&offline=true&scope=%s",
          request.getApiKey(),
          UrlEncoder.encode(request.getCallback()),
          UrlEncoder.encode(request.getScope()));
    }

    return String.format("https://oauth.nicovideo.jp/oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&offline=true",
                         request.getApiKey(),
                         UrlEncoder.encode(request.getCallback()));
  }

  @Override
  public final OAuthApi getApi() {
    return new NicoNicoOAuth2Api();
  }

  @Override
  public final AuthCallback getAuthenticator(NotificationRequest request) {
    return new Authenticator(this, request);
  }

  final class Authenticator extends OAuth2Authenticator {
    /**
     * These copies of the constructor arguments are kept so the token requests below can read the
     * endpoint, verb and credentials. this.request is needed there because a local OAuthRequest is
     * also named request.
     */
    private OAuth2Provider provider;
    private NotificationRequest request;

    public Authenticator(OAuth2Provider provider, NotificationRequest request) {
      super(provider, request);

      this.provider = provider;
      this.request = request;
    }

    @Override
    public final String getUserInfoUrl() {
      return "https://tool-upload.smilevideo.jp/auth";
    }

    @Override
    public final String parseName(OAuthResponse r) {
      String name = null;
      try {
        String block = r.getBody();
        JSONObject body = new JSONObject(block);

        // The nickname sits in a nested user object: {"user":{"nickname":"nico"}} gives "nico". A
        // missing user or nickname, or malformed JSON, gives null.
        if (body.has("user") && body.getJSONObject("user").has("nickname")) {
          name = body.getJSONObject("user").getString("nickname");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return name;
    }

    @Override
    public final void addRequestHeaders(AuthSession session, OAuthRequest r) {
      r.addHeader("Authorization", "Bearer " + session.getAccessToken());
      r.addQuerystringParameter("format", "json");
    }

    @Override
    public final AuthSession requestAccessToken(AuthSession session, RefreshTokenGrant r) {
      // Exchanges the authorization code held in the grant's value for a new session.
      OAuthRequest request = new OAuthRequest(provider.getVerb(), provider.getAccessTokenEndpoint());

      switch (provider.getVerb()) {
        // With POST, the credentials, code, redirect URI and grant_type go in the form body, and
        // no scope is sent.
        case POST:
          request.addBodyParameter("client_id", this.request.getApiKey());
          request.addBodyParameter("client_secret", this.request.getApiSecret());
          request.addBodyParameter("code", r.getValue());
          request.addBodyParameter("redirect_uri", this.request.getCallback());
          request.addBodyParameter("grant_type", "authorization_code");
          break;
        // For any other verb the same values go in the query string, with scope when set and
        // without grant_type; this branch is not taken while getVerb returns POST.
        default:
          request.addQuerystringParameter("client_id", this.request.getApiKey());
          request.addQuerystringParameter("client_secret", this.request.getApiSecret());
          request.addQuerystringParameter("code", r.getValue());
          request.addQuerystringParameter("redirect_uri", this.request.getCallback());
          if (this.request.hasScope()) {
            request.addQuerystringParameter("scope", this.request.getScope());
          }
          break;
      }
      OAuthResponse response = request.send();
      // A fresh API object builds the session from the raw body; the status is not checked here.
      return provider.getApi().buildSession(response.getBody());
    }

    @Override
    public final AuthSession refreshAccessToken(RefreshTokenGrant r) {
      // Uses the refresh_token grant against the same endpoint; parameters are only added for
      // POST, the verb getVerb returns.
      OAuthRequest request = new OAuthRequest(provider.getVerb(), provider.getAccessTokenEndpoint());

      switch (provider.getVerb()) {
        case POST:
          request.addBodyParameter("client_id", this.request.getApiKey());
          request.addBodyParameter("client_secret", this.request.getApiSecret());
          request.addBodyParameter("refresh_token", r.getValue());
          request.addBodyParameter("grant_type", "refresh_token");
          break;
      }
      OAuthResponse response = request.send();
      // Failure is reported and no session is built from the body.
      if (!response.isSuccessful()) {
        Norratia.getAuthCenter().onRefreshFailed(this);
        return null;
      }
      return provider.getApi().buildSession(response.getBody());
    }

    @Override
    public final HashMap<String, String> buildTokenParams(AuthSession t) {
      HashMap<String, String> map = new HashMap<String, String>();
      // The refresh token is stored next to the access token, unlike the Facebook map.
      map.put("niconico_token", t.getAccessToken());
      map.put("niconico_refresh_token", t.getRefreshToken());

      String expires = null;

      // The expiry is now in epoch seconds plus expires_in, so 1,000,000 + 3600 gives "1003600". A
      // non-numeric value is printed and leaves the expiration null.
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

      map.put("niconico_expiration", expires);

      return map;
    }

    @Override
    public final String getProviderName() {
      return "NicoNico";
    }

    @Override
    public final void onAuthenticated() {
      Norratia.getAuthCenter().setServiceState("NicoNico", false);
    }
  }
}
