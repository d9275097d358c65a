/*
 * Declares blocking calls for a user's works: lists, detail, deletion, medal download and
 * reporting. Every call sends headParams.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.personalworkspace.PersonalWorksResult;
import com.selbezo.netapi.response.ApiResponse;
import java.util.Map;

/**
 * 个人作品接口
 */
public interface PersonalWorksApi {

    ApiResponse<PersonalWorksListResult> getUserWorksList(Map<String, String> headParams, long userId , int worksTypeId, int pageCurrent, int pageSize);

    /**
     * getMyWorksList omits userId, unlike getUserWorksList.
     */
    ApiResponse<PersonalWorksListResult> getMyWorksList(Map<String, String> headParams,int worksTypeId,int pageCurrent,int pageSize);

    /**
     * currentUserId is sent alongside resourcesId.
     */
    ApiResponse<PersonalWorksResult> getWorksDetail(Map<String, String> headParams, long resourcesId, long currentUserId);

    ApiResponse deleteWorks(Map<String, String> headParams, long resourcesId);

    ApiResponse downloadMedal(Map<String, String> headParams, long resourcesId);

    /**
     * Report arguments match ApiService.reportResource, but resourceId is a long here.
     */
    ApiResponse reportWorks(Map<String, String> headParams,long resourceId, String imagePath,String informContent,int informType);
}
