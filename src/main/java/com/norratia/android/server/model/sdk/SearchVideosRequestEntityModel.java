/*
 * Request body of a video search, combining a title, a free-text query, a sort, and lists of
 * metadata facets and filters. The constructor stores every argument as given, nulls included, and
 * keeps the caller's lists rather than copies, so later changes to those lists show in the body.
 */
package com.norratia.android.server.model.sdk;

import com.norratia.android.NorratiaSortModel;
import com.norratia.android.server.model.sdk.metadata.MetadataFacet;
import com.norratia.android.server.model.sdk.metadata.MetadataFilter;

import java.util.List;

/**
 * Body of a video search. The filter and facet lists are written by their own type adapters.
 */
public class SearchVideosRequestEntityModel {
    public String title;
    public String query;
    public NorratiaSortModel sort;
    public List<MetadataFacet> metadata_facets;
    public List<MetadataFilter> metadata_filters;

    public SearchVideosRequestEntityModel(String title, String query, NorratiaSortModel sort,
            List<MetadataFacet> facets, List<MetadataFilter> filters) {
        this.title = title;
        this.query = query;
        this.sort = sort;
        this.metadata_facets = facets;
        this.metadata_filters = filters;
    }
}
