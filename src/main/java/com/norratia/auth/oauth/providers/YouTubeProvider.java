/*
 * Builds the Google OAuth 2 authorize URL and token endpoint for YouTube, and supplies an inner
 * Authenticator that performs its own authorization-code exchange and refresh. Each token request
 * is built from the provider's verb and endpoint plus the stored NotificationRequest's key, secret
 * and callback. It is then sent, and a new YouTubeOAuth2Api turns the response into an
 * AuthSession. The Authenticator reads the display name from the userinfo JSON and maps a session
 * to youtube_* parameters with the refresh token and an absolute expiry. It sets the YouTube
 * service state to false once authenticated.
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

public class YouTubeProvider extends OAuth2Provider {

  @Override
  public final HttpVerb getVerb() {
    // Returning POST makes both token requests below send their values as form body parameters.
    return HttpVerb.POST;
  }

  @Override
  public final String getAccessTokenEndpoint() {
    return "https://accounts.google.com/o/oauth2/token";
  }

  @Override
  public final String getAuthorizationUrl(NotificationRequest request) {
    // The scope is sent when set; the offline flag is sent whatever the branch.
    if (request.hasScope()) {
      // Callback and scope are URL-encoded; the client id is inserted as given.
      return String.format("https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=%s&redirect_uri=%s&offline=true&scope=%s",
          request.getApiKey(),
          UrlEncoder.encode(request.getCallback()),
          UrlEncoder.encode(request.getScope()));
    }

    return String.format("https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=%s&redirect_uri=%s&offline=true",
                         request.getApiKey(),
                         UrlEncoder.encode(request.getCallback()));
  }

  @Override
  public final OAuthApi getApi() {
    return new YouTubeOAuth2Api();
  }

  @Override
  public final AuthCallback getAuthenticator(NotificationRequest request) {
    return new Authenticator(this, request);
  }

  final class Authenticator extends OAuth2Authenticator {
    /**
     * These are kept because the overridden token requests read the provider's verb, endpoint and
     * API and the request's credentials. this.request tells the field apart from the local
     * OAuthRequest of the same name.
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
      return "https://www.googleapis.com/oauth2/v3/userinfo";
    }

    @Override
    public final String parseName(OAuthResponse r) {
      String name = null;

      try {
        JSONObject body = new JSONObject(r.getBody());

        // The userinfo name field is returned as is; a missing field or malformed JSON gives null.
        if (body.has("name")) {
          name = body.getString("name");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return name;
    }

    @Override
    public final AuthSession requestAccessToken(AuthSession session, RefreshTokenGrant r) {
      // Trades the authorization code, passed as the grant's value, for a session at the token
      // endpoint.
      OAuthRequest request = new OAuthRequest(provider.getVerb(), provider.getAccessTokenEndpoint());

      switch (provider.getVerb()) {
        // The POST form carries the client credentials, code, redirect URI and
        // grant_type=authorization_code, without scope.
        case POST:
          request.addBodyParameter("client_id", this.request.getApiKey());
          request.addBodyParameter("client_secret", this.request.getApiSecret());
          request.addBodyParameter("code", r.getValue());
          request.addBodyParameter("redirect_uri", this.request.getCallback());
          request.addBodyParameter("grant_type", "authorization_code");
          break;
        // Other verbs put the same values in the query string, adding scope when set but no
        // grant_type; this branch is unused while getVerb returns POST.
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
      // There is no status check here: whatever body comes back is given to buildSession.
      return provider.getApi().buildSession(response.getBody());
    }

    @Override
    public final AuthSession refreshAccessToken(RefreshTokenGrant r) {
      // This is a refresh_token grant to the same endpoint; its parameters are only set for POST.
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
      // A failed refresh is reported to the auth center and no session is returned.
      if (!response.isSuccessful()) {
        Norratia.getAuthCenter().onRefreshFailed(this);
        return null;
      }
      return provider.getApi().buildSession(response.getBody());
    }

    @Override
    public final HashMap<String, String> buildTokenParams(AuthSession t) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("youtube_token", t.getAccessToken());
      // The refresh token is kept next to the access token in the map.
      map.put("youtube_refresh_token", t.getRefreshToken());

      String expires = null;

      // The expiry becomes absolute epoch seconds: at 1,000,000 s with expires_in "3600" it is
      // "1003600". A non-numeric value is printed and leaves it null, yet the key is still stored.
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

      map.put("youtube_expiration", expires);

      return map;
    }

    @Override
    public final String getProviderName() {
      return "YouTube";
    }

    @Override
    public final void onAuthenticated() {
      Norratia.getAuthCenter().setServiceState("YouTube", false);
    }
  }
}
