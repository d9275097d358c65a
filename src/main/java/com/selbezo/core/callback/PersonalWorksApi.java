/*
 * Declares personal work calls: paged lists with or without a user id, a single work's detail,
 * deletion, download records and reporting, all reporting through ValueCallback2.
 */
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

    /**
     * Unlike most paging calls, size comes before page here; workType is passed as a separate int.
     */
    void getPersonalWorksPage(long uid, int size, int page, int workType, ValueCallback2<PersonalWorksListResult> callback);

    void getPersonalWorksList(int size, int page, int workType, ValueCallback2<PersonalWorksListResult> callback);

    void getPersonalWorkDetail(long workId, long uid,ValueCallback2<PersonalWorksResult> callback);

    void deletePersonalWork(long workid, ValueCallback2<ApiResponse>callback);

    void addDownloadRecord(long workId, ValueCallback2<ApiResponse> callback);

    void reportPersonalWork(long workId,String title,String reason, int opr, ValueCallback2<ApiResponse>callback);
}
