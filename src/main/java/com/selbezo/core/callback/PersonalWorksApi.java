package com.selbezo.core.callback;

import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;

/**
 * 个人作品的异步服务接口
 */
public interface PersonalWorksApi {

    Map<String, String> getCookies();

    void getPersonalWorksPage(long uid, int size, int page, int workType, ValueCallback2<PersonalWorksListResult> callback);

    void getPersonalWorksList(int size, int page, int workType, ValueCallback2<PersonalWorksListResult> callback);

    void getPersonalWorkDetail(long workId, long uid,ValueCallback2<PersonalWorksResult> callback);

    void deletePersonalWork(long workid, ValueCallback2<ApiResponse>callback);

    void addDownloadRecord(long workId, ValueCallback2<ApiResponse> callback);

    void reportPersonalWork(long workId,String title,String reason, int opr, ValueCallback2<ApiResponse>callback);

    // ---- 调用方使用的其他名字 ----
    default void getMyWorks(int p0, int p1, int p2, ValueCallback2<PersonalWorksListResult> p3) { getPersonalWorksList(p0, p1, p2, p3); }
    default void getUserWorks(long p0, int p1, int p2, int p3, ValueCallback2<PersonalWorksListResult> p4) { getPersonalWorksPage(p0, p1, p2, p3, p4); }
    default void loadPersonalWork(long p0, long p1, ValueCallback2<PersonalWorksResult> p2) { getPersonalWorkDetail(p0, p1, p2); }
    default void loadPersonalWorkDetail(long p0, long p1, ValueCallback2<PersonalWorksResult> p2) { getPersonalWorkDetail(p0, p1, p2); }
}
