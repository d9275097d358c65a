/*
 * Fetches an auth token from a user name and password and a notification list from an access
 * token. As an OAuthApi, it also pulls an access token out of a returned string into an
 * AuthSession. Each fetch builds its own request and DefaultHttpClient, parses only a 200 body
 * with Gson, and returns null on any other status or on any exception. The static fetches share no
 * state and can run in any order; buildSession uses only its argument.
 */
package com.norratia.android.server.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratia.auth.oauth.extract.OAuthApi;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.util.Checks;
import com.norratia.web.request.utils.UrlCodec;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.NotificationListModel;
import com.norratia.android.server.model.field.AuthRequest2;
import com.norratia.android.server.model.field.NotificationListRequest;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.scribe.exceptions.OAuthException;

public final class SessionApi extends OAuthApi {

    public SessionApi() {
    }

    /**
     * The credentials go into an AuthRequest2; the returned model is null unless the server
     * answers 200 with parseable JSON.
     */
    public static GenericResponseModel<AuthTokenModel> fetchAuthToken(
            final String userName, final String password) {

        GenericResponseModel<AuthTokenModel> authTokenResponse = null;
        AuthRequest2 request = null;

        request = new AuthRequest2(userName, password);

        try {
            final DefaultHttpClient httpClient = new DefaultHttpClient();

            final HttpResponse httpResponse = httpClient.execute(request);

            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();

                final String responseString = EntityUtils.toString(entity, "UTF-8");

                // The anonymous TypeToken keeps the generic AuthTokenModel parameter, so Gson
                // builds the nested model rather than a generic map.
                final Type authTokenType = new TypeToken<GenericResponseModel<AuthTokenModel>>() {
                }.getType();
                final Gson gson = new Gson();
                authTokenResponse = gson.fromJson(responseString,
                        authTokenType);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return authTokenResponse;
    }

    /**
     * Uses the type from NotificationListTypeToken; as with fetchAuthToken, every failure path
     * yields null with only a printed stack trace.
     */
    public static GenericResponseModel<NotificationListModel> fetchNotifications(
            final String accessToken) {
        GenericResponseModel<NotificationListModel> response = null;
        final NotificationListRequest request = new NotificationListRequest(
                accessToken);

        try {
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpResponse httpResponse = client.execute(request);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                final Type responseType = new NotificationListTypeToken()
                        .getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString,
                        responseType);
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    // Extracts the access token from a response body
    @Override
    public final AuthSession buildSession(String successUrl) {
        Checks.checkEmptyString(successUrl,
                "Response body is incorrect. Can't extract a token from an empty string");

        // find() takes the first match and [^&]+ stops at the next '&', so for
        // 'cb?access_token=ab%2Fc&expires=60' the group is 'ab%2Fc'. A key with nothing after '='
        // does not match at all.
        Matcher matcher = Pattern.compile("access_token=([^&]+)").matcher(
                successUrl);
        if (matcher.find()) {
            // The captured value goes through UrlCodec.decode before it is stored; the token is kept with
            // an empty second field.
            String token = UrlCodec.decode(matcher.group(1));
            return new AuthSession(token, "");
        } else {
            // No access_token value was found, so the whole input is echoed in the message and no
            // cause is attached.
            throw new OAuthException(
                    "Response body is incorrect. Can't extract a token from this: '"
                            + successUrl + "'", null);
        }
    }
}
