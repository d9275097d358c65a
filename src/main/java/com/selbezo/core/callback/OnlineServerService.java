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

    void fetchRawText(String id, ValueCallback2<String> callback);

    void fetchGameList(ValueCallback2<McOnlineServerEntityRespone> callback);

    // ---- 调用方使用的其他名字 ----
    default void fetchString(String p0, ValueCallback2<String> p1) { fetchRawText(p0, p1); }
    default void requestString(String p0, ValueCallback2<String> p1) { fetchRawText(p0, p1); }
    default void loadOnlineTags(ValueCallback2<McOnlineServerEntityRespone> p0) { fetchTagList(p0); }
    default void loadOnlineGames(ValueCallback2<McOnlineServerEntityRespone> p0) { fetchGameList(p0); }
    default void fetchServerDetail(String p0, ValueCallback2<McOnlineServerEntity> p1) { fetchServer(p0, p1); }
}
