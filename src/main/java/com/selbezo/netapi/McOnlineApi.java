/*
 * Declares server list calls. fetchTagList and fetchGameList return McOnlineServerEntityRespone
 * unwrapped; the others wrap their payload in ApiResponse.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.McOnlineServerEntityRespone;
import com.selbezo.netapi.response.ApiResponse;

/**
 * 联机服务器接口
 */
public interface McOnlineApi {

    ApiResponse<McOnlineServerEntityRespone> fetchServerList();

    ApiResponse<McOnlineServerEntity> fetchServer(String url);

    McOnlineServerEntityRespone fetchTagList();

    ApiResponse<String> fetchRawText(String url);

    McOnlineServerEntityRespone fetchGameList();
}
