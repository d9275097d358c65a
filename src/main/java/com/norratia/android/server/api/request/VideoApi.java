/*
 * Each call builds an SdkGetRequest, SdkPostRequest or ApiPostRequest and passes it to execute.
 * execute runs the request on a new DefaultHttpClient and parses a 200 body with Gson into a
 * GenericResponseModel of the requested type. executeStatus serves calls that use only the reply
 * envelope, and feed holds the path, sort and cursor handling shared by the video feeds. No state
 * is kept between calls, and each call blocks the calling thread until the exchange ends.
 */
package com.norratia.android.server.api.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norratia.android.NorratiaMetadata;
import com.norratia.android.NorratiaSortModel;
import com.norratia.android.server.model.field.ApiPostRequest;
import com.norratia.android.server.model.field.FeedSort;
import com.norratia.android.server.model.field.FieldType;
import com.norratia.android.server.model.field.SdkGetRequest;
import com.norratia.android.server.model.field.SdkPostRequest;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.SearchVideosResultModel;
import com.norratia.android.server.model.sdk.UserFeedModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;
import com.norratia.android.server.model.sdk.VideoModel;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Calls of the SDK video and user API. Each returns the parsed reply, or null when the request
 * fails or the server does not answer 200.
 */
public final class VideoApi {

    /**
     * Sends a prepared request with a fresh client and parses a 200 reply as the given type.
     */
    public static <T> GenericResponseModel<T> execute(HttpRequestBase request, Type type) {
        try {
            // A new client per call means connections and cookies are not carried from one request
            // to the next.
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            // Any other status, for example 404 or 500, falls through to null. So does any
            // exception, after its stack trace is printed.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // UTF-8 applies when the response does not declare a charset of its own.
                String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                // Gson builds the object from the runtime Type, so generic payloads come out
                // typed; an empty body gives null.
                return new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static GenericResponseModel<Object> executeStatus(HttpRequestBase request) {
        // With Object as the payload type, Gson turns the payload into maps, lists, strings,
        // doubles or booleans, so these calls are read mostly for their envelope.
        return execute(request, new TypeToken<GenericResponseModel<Object>>() {}.getType());
    }

    static String sortName(FeedSort sort) {
        // The English locale keeps the lowercasing independent of the device language, so RECENT
        // becomes recent everywhere; a null sort gives null.
        return sort == null ? null : sort.name().toLowerCase(java.util.Locale.ENGLISH);
    }

    public static GenericResponseModel validateField(FieldType field, String value) {
        return executeStatus(new ApiPostRequest(field, value));
    }

    public static GenericResponseModel followUser(String userId) {
        return executeStatus(new SdkPostRequest("/sdk/v1/user/" + userId + "/follow", "{}"));
    }

    /**
     * Videos of the signed-in account: GET /sdk/v1/account/videos?sort=&page=.
     */
    public static GenericResponseModel<VideoFeedModel> fetchAccountFeed(FeedSort sort, String page) {
        return feed("/sdk/v1/account/videos", sort, page);
    }

    /**
     * Videos of a user: GET /sdk/v1/user/{id}/videos?sort=&page=.
     */
    public static GenericResponseModel<VideoFeedModel> fetchUserFeed(String userId, FeedSort sort, String page) {
        return feed("/sdk/v1/user/" + userId + "/videos", sort, page);
    }

    static GenericResponseModel<VideoFeedModel> feed(String path, FeedSort sort, String page) {
        StringBuilder query = new StringBuilder(path);
        // The separator starts as ? and becomes & once a sort is appended, so the cursor joins
        // correctly either way. For example, RECENT with page "a b" gives
        // path?sort=recent&page=a%20b, and the page alone gives path?page=a%20b.
        char separator = '?';
        if (sort != null) {
            query.append(separator).append("sort=").append(sortName(sort));
            separator = '&';
        }
        if (page != null) {
            // Uri.encode escapes reserved characters in the cursor, such as & or =, so they cannot
            // end the parameter early or add new ones.
            query.append(separator).append("page=").append(android.net.Uri.encode(page));
        }
        return execute(new SdkGetRequest(query.toString()),
                new TypeToken<GenericResponseModel<VideoFeedModel>>() {}.getType());
    }

    /**
     * POST /sdk/v1/search/videos with the search body; the page cursor goes in the query.
     */
    public static GenericResponseModel<SearchVideosResultModel> searchVideos(String query, NorratiaSortModel sort,
            List<NorratiaMetadata> metadata, String page) {
        // ApiPostRequest receives the search text, sort and metadata, with null in the second
        // place; the page is not passed to it.
        ApiPostRequest request = new ApiPostRequest(query, null, sort, metadata);
        if (page != null) {
            // The encoded cursor is added to the already built URI as ?page=...; with no page, the
            // URI stays as ApiPostRequest made it.
            request.setURI(URI.create(request.getURI() + "?page=" + android.net.Uri.encode(page)));
        }
        return execute(request, new TypeToken<GenericResponseModel<SearchVideosResultModel>>() {}.getType());
    }

    /**
     * One video by its video id or clip id: GET /sdk/v1/video/{id}.
     */
    public static GenericResponseModel<VideoModel> fetchVideo(String videoId) {
        return execute(new SdkGetRequest("/sdk/v1/video/" + videoId),
                new TypeToken<GenericResponseModel<VideoModel>>() {}.getType());
    }

    /**
     * One user: GET /sdk/v1/user/{id}.
     */
    public static GenericResponseModel<UserModel> fetchUser(String userId) {
        return execute(new SdkGetRequest("/sdk/v1/user/" + userId),
                new TypeToken<GenericResponseModel<UserModel>>() {}.getType());
    }

    /**
     * A page of users: GET /sdk/v1/user/{id}/{list} or /sdk/v1/users/recommended without a user.
     */
    public static GenericResponseModel<UserFeedModel> fetchUsers(String userId, String list, String page) {
        // Without a user id, list names a global list: for example, recommended gives
        // /sdk/v1/users/recommended. With user u and list followers, the path becomes
        // /sdk/v1/user/u/followers.
        String path = userId == null ? "/sdk/v1/users/" + list : "/sdk/v1/user/" + userId + "/" + list;
        if (page != null) {
            path += "?page=" + android.net.Uri.encode(page);
        }
        return execute(new SdkGetRequest(path), new TypeToken<GenericResponseModel<UserFeedModel>>() {}.getType());
    }

    /**
     * A page of comments: GET /sdk/v1/video/{id}/comments[?page=]; the reply's "comments" holds
     * them, "next_page" the cursor and "total" the count.
     */
    public static GenericResponseModel<CommentPage> fetchComments(String videoId, String page) {
        String path = "/sdk/v1/video/" + videoId + "/comments";
        if (page != null) {
            path += "?page=" + android.net.Uri.encode(page);
        }
        // The reply payload is parsed into CommentPage, declared at the end of this class.
        return execute(new SdkGetRequest(path), new TypeToken<GenericResponseModel<CommentPage>>() {}.getType());
    }

    public static GenericResponseModel<CommentModel> postComment(String videoId, String text) {
        JsonObject body = new JsonObject();
        // JsonObject escapes the text, so quotes or newlines in a comment keep the body valid
        // JSON.
        body.addProperty("text", text);
        return execute(new SdkPostRequest("/sdk/v1/video/" + videoId + "/comments", body.toString()),
                new TypeToken<GenericResponseModel<CommentModel>>() {}.getType());
    }

    /**
     * POST /sdk/v1/comment/{id}/delete.
     */
    public static GenericResponseModel deleteComment(String commentId) {
        return executeStatus(new SdkPostRequest("/sdk/v1/comment/" + commentId + "/delete", "{}"));
    }

    /**
     * Deletes one of the account's videos: POST /sdk/v1/account/video/{id}/delete.
     */
    public static GenericResponseModel deleteVideo(String videoId) {
        return executeStatus(new SdkPostRequest("/sdk/v1/account/video/" + videoId + "/delete", "{}"));
    }

    /**
     * Counts one view: POST /sdk/v1/video/{id}/view.
     */
    public static GenericResponseModel countView(String videoId) {
        return executeStatus(new SdkPostRequest("/sdk/v1/video/" + videoId + "/view", "{}"));
    }

    /**
     * Gson fills these public fields by matching their names to the JSON keys, which is why
     * next_page is in snake case. A missing total stays 0, and missing comments or next_page stay
     * null.
     */
    public static final class CommentPage {
        public List<CommentModel> comments;
        public String next_page;
        public int total;
    }
}
