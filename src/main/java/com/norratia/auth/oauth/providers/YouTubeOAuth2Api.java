package com.norratia.auth.oauth.providers;

import com.norratia.auth.oauth.extract.OAuthApi;

/**
 * Answers JSON as OAuthApi reads it.
 */
final class YouTubeOAuth2Api extends OAuthApi {
}
