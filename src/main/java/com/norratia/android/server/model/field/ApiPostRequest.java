/*
 * Builds ready-to-send POST requests, one constructor per call: search, upload completion, field
 * validation, video reservation, profile creation, email change, and two codec-info uploads. Each
 * constructor sets an HTTPS URI, serializes a model object to JSON with Gson, and wraps it as a
 * UTF-8 string entity. The first six constructors then pass the request to
 * RequestPreparer.prepare, add a JSON content-type header and sign it last. The two codec-info
 * constructors instead pass the URI through HttpEngine.localize, set the header, and skip
 * preparation and signing.
 */
package com.norratia.android.server.model.field;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaMetadata;
import com.norratia.android.NorratiaSortModel;
import com.norratia.android.server.model.data.CodecRequestEntityModel;
import com.norratia.android.server.model.data.VideoCodecRequestEntityModel;
import com.norratia.android.server.model.sdk.ChangeEmailRequestEntityModel;
import com.norratia.android.server.model.sdk.CreateProfileRequestEntityModel;
import com.norratia.android.server.model.sdk.ReserveVideoRequestEntityModel;
import com.norratia.android.server.model.sdk.SearchVideosRequestEntityModel;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.ValidateEmailRequestEntityModel;
import com.norratia.android.server.model.sdk.ValidatePasswordRequestEntityModel;
import com.norratia.android.server.model.sdk.ValidateUsernameRequestEntityModel;
import com.norratia.android.server.model.sdk.VideoUploadedRequestEntityModel;
import com.norratia.android.server.model.sdk.metadata.MetadataFacet;
import com.norratia.android.server.model.sdk.metadata.MetadataFilter;
import com.norratia.android.server.model.sdk.metadata.MetadataOperator;
import com.norratia.android.server.model.sdk.metadata.MetadataType;
import com.norratia.android.devicewhitelist.DeviceWhitelist;

import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public final class ApiPostRequest extends HttpPost {
    /**
     * Search request. The body always asks for a single facet on the tags key with size 30, and
     * adds one equality filter per metadata entry. This four-argument form is the only one that
     * takes a sort model.
     */
    public ApiPostRequest(String query, String title, NorratiaSortModel sortModel, List<NorratiaMetadata> metadata) {
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("sdk.service.example").path("/sdk/v1/search/videos");
        setURI(URI.create(builder.build().toString()));

        MetadataFacet tagsFacet = new MetadataFacet();
        tagsFacet.type = MetadataType.STRING;
        tagsFacet.key = "tags";
        tagsFacet.size = 30;
        List<MetadataFacet> facets = new ArrayList<MetadataFacet>();
        facets.add(tagsFacet);


        // Stays null for a null or empty list, so the model gets no filter list at all rather than
        // an empty one.
        List<MetadataFilter> filterModels = null;
        if (metadata != null && !metadata.isEmpty()) {
            filterModels = new ArrayList<MetadataFilter>();
            for (NorratiaMetadata filter : metadata) {
                // Type strings match exactly and case-sensitively. "DOUBLE" gives DOUBLE and
                // "INTEGER" gives INTEGER. Anything else, such as "double" or a null type, falls
                // back to STRING.
                MetadataType type = "DOUBLE".equals(filter.getType()) ? MetadataType.DOUBLE :
                        "INTEGER".equals(filter.getType()) ? MetadataType.INTEGER :
                                MetadataType.STRING;
                MetadataFilter filterModel = new MetadataFilter();
                filterModel.type = type;
                // Every filter built here uses EQ; no other operator can come from a metadata
                // entry.
                filterModel.operator = MetadataOperator.EQ;
                filterModel.key = filter.getKey();
                filterModel.value = filter.getValue();
                filterModels.add(filterModel);
            }
        }

        // Filters and facets need their own type adapters registered, so a plain Gson is not used
        // here as in the other overloads.
        Gson gson = new GsonBuilder().registerTypeAdapter(MetadataFilter.class, MetadataFilter.newTypeAdapter().nullSafe())
                .registerTypeAdapter(MetadataFacet.class, MetadataFacet.newTypeAdapter().nullSafe()).create();
        // The model takes title before query, the reverse of this constructor's parameter order.
        String jsonString = gson.toJson(new SearchVideosRequestEntityModel(title, query, sortModel, facets, filterModels));
        StringEntity entity;

        try {
            // If the charset lookup fails, the entity is null and the request is still prepared
            // and signed.
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            entity = null;
        }
        setEntity(entity);

        // Preparation and signing run only after the URI and body are both set, and signing
        // follows the header.
        RequestPreparer.prepare(this);
        addHeader("content-type", "application/json");
        app.media.util.MediaUtils.signRequest(this);
    }

    /**
     * Upload-completion report. It sends the token, a completion flag and the share-services list
     * through a plain Gson with no custom adapters.
     */
    public ApiPostRequest(String token, boolean complete, List<ShareModel> services) {
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("sdk.service.example").path("/sdk/v1/account/video/uploaded");
        setURI(URI.create(builder.build().toString()));

        Gson mapper = new Gson();
        String jsonString = mapper.toJson(new VideoUploadedRequestEntityModel(token, complete, services));
        StringEntity entity;

        try {
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            entity = null;
        }
        setEntity(entity);

        RequestPreparer.prepare(this);
        addHeader("content-type", "application/json");
        app.media.util.MediaUtils.signRequest(this);
    }

    /**
     * Validation request for one field. The same switch value chooses both the final path segment
     * and the single-value model that is serialized. For example, EMAIL appends "email" and sends
     * a ValidateEmailRequestEntityModel holding fieldValue.
     */
    public ApiPostRequest(FieldType field, String fieldValue) {
        // For a field value neither switch handles, the path segment stays empty and the body is
        // the literal empty JSON object. A null field throws at this switch before any URI is set.
        String path = "";
        switch (field) {
            case USERNAME:
                path = "username";
                break;
            case EMAIL:
                path = "email";
                break;
            case PASSWORD:
                path = "password";
                break;
        }

        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("sdk.service.example").path("/sdk/v1/validate").appendPath(path);
        setURI(URI.create(builder.build().toString()));

        Gson mapper;
        String jsonString = "{}";
        switch (field) {
            case USERNAME:
                mapper = new Gson();
                jsonString = mapper.toJson(new ValidateUsernameRequestEntityModel(fieldValue));
                break;
            case EMAIL:
                mapper = new Gson();
                jsonString = mapper.toJson(new ValidateEmailRequestEntityModel(fieldValue));
                break;
            case PASSWORD:
                mapper = new Gson();
                jsonString = mapper.toJson(new ValidatePasswordRequestEntityModel(fieldValue));
                break;
        }
        StringEntity entity;
        try {
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            entity = null;
        }
        setEntity(entity);

        RequestPreparer.prepare(this);
        addHeader("content-type", "application/json");
        app.media.util.MediaUtils.signRequest(this);
    }

    /**
     * Reservation request. The five arguments are copied straight into the model's fields, and the
     * lists are handed to Gson as given.
     */
    public ApiPostRequest(String description, List<NorratiaMetadata> metadata, List<String> keywords, String default_title, String user_title) {
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("sdk.service.example").path("/sdk/v2/account/video/reserve");
        StringEntity entity = null;
        ReserveVideoRequestEntityModel model = new ReserveVideoRequestEntityModel();
        model.description = description;
        model.metadata = metadata;
        model.keywords = keywords;
        model.default_title = default_title;
        model.user_title = user_title;
        Gson mapper = new Gson();
        String jsonString = mapper.toJson(model);

        try {
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {}

        // Here the entity is set before the URI, but both are in place before preparation and
        // signing.
        setEntity(entity);

        setURI(URI.create(builder.build().toString()));

        RequestPreparer.prepare(this);
        addHeader("content-type", "application/json");
        app.media.util.MediaUtils.signRequest(this);
    }

    /**
     * Profile creation. Email, username and password go into one model, which is sent as the JSON
     * body.
     */
    public ApiPostRequest(String email, String username, String password) {
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("sdk.service.example").path("/sdk/v1/account/");
        setURI(URI.create(builder.build().toString()));

        Gson mapper = new Gson();
        CreateProfileRequestEntityModel model = new CreateProfileRequestEntityModel(email, username, password);
        String jsonString = mapper.toJson(model);
        StringEntity entity;
        try {
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            entity = null;
        }


        setEntity(entity);

        RequestPreparer.prepare(this);
        addHeader("content-type", "application/json");
        app.media.util.MediaUtils.signRequest(this);
    }

    /**
     * Email change. This is the two-string overload, told apart from the one-string token form and
     * the three-string profile form only by argument count.
     */
    public ApiPostRequest(String oldEmail, String newEmail) {
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority("sdk.service.example").path("/sdk/v1/account/changeemail");
        setURI(URI.create(builder.build().toString()));

        Gson mapper = new Gson();
        ChangeEmailRequestEntityModel model = new ChangeEmailRequestEntityModel(oldEmail, newEmail);
        String jsonString = mapper.toJson(model);
        StringEntity entity;
        try {
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            entity = null;
        }


        setEntity(entity);

        RequestPreparer.prepare(this);
        addHeader("content-type", "application/json");
        app.media.util.MediaUtils.signRequest(this);
    }

    /**
     * Video codec info upload. The body pairs the device whitelist's JSON form with the token, and
     * the URI string is localized before it is parsed.
     */
    public ApiPostRequest(String token) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority("data.service.example")
                .path("/v1/videocodecinfo/");
        setURI(URI.create(com.selbezo.netapi.http.HttpEngine.localize(builder.build().toString())));

        // This header is added before the body exists; neither preparation nor signing runs for
        // this request.
        addHeader("Content-Type", "application/json");

        VideoCodecRequestEntityModel entityModel = new VideoCodecRequestEntityModel(DeviceWhitelist.toJson(), token);
        String jsonString = new Gson().toJson(entityModel);

        StringEntity entity = null;
        try {
            // An unsupported charset is logged and printed, and the null entity is then set below.
            entity = new StringEntity(jsonString, "utf-8");
        } catch (UnsupportedCharsetException e) {
            Norratia.NorratiaLog.debug("Error encoding entity for post.");
            e.printStackTrace();
        }

        setEntity(entity);
    }

    /**
     * Codec info upload with no arguments. The body wraps the codec info from the device
     * whitelist's device info. It is built the same way as the token form, but has no token.
     */
    public ApiPostRequest() {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority("data.service.example")
                .path("/v1/codecinfo/");
        setURI(URI.create(com.selbezo.netapi.http.HttpEngine.localize(builder.build().toString())));

        addHeader("Content-Type", "application/json");

        CodecRequestEntityModel entityModel = new CodecRequestEntityModel(DeviceWhitelist.getDeviceInfo().getCodecInfo());
        String jsonString = new Gson().toJson(entityModel);

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonString, "utf-8");
        } catch (UnsupportedCharsetException e) {
            Norratia.NorratiaLog.debug("Error encoding entity for post.");
            e.printStackTrace();
        }

        setEntity(entity);
    }
}
