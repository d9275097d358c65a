/*
 * Declares online server calls for the server list, a single server by String id, tags and games,
 * each reporting through ValueCallback2.
 */
package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.McOnlineServerEntityRespone;

/**
 * 联机服务器的异步服务接口
 */
public interface OnlineServerService {

    void fetchServerList(ValueCallback2<McOnlineServerEntityRespone> callback);

    void fetchServer(String id, ValueCallback2<McOnlineServerEntity> callback);

    void fetchTagList(ValueCallback2<McOnlineServerEntityRespone> callback);

    /**
     * Delivers a String rather than a parsed entity.
     */
    void fetchRawText(String id, ValueCallback2<String> callback);

    void fetchGameList(ValueCallback2<McOnlineServerEntityRespone> callback);
}
