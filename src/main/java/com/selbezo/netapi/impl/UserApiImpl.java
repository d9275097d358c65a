/*
 * Implements the user-related network calls of ApiService2: relations, message and attend checks,
 * user search, sign-in records and ranks, login and profile updates, download records, settings,
 * medals, grade scores, app reporting and logout. Each method builds a path or URL from its
 * arguments and hands it, usually with the caller's header map, to the HttpEngine stored in
 * apiClient. Calls through getJson, postJson, getJson2 and postJson2 pass a Gson Type and get a
 * typed response back; calls through get, post, postLogin and upload get a raw JSON string, which
 * is parsed here with a new Gson. On failure the typed calls mostly log the IOException and return
 * a 502 response whose message means "failed to connect to server", while the raw-string calls
 * print the stack trace and return null. login, updateNickName and updateFace retry the same path
 * against three fixed backup hosts, in order, whenever the previous attempt returned null.
 */
package com.selbezo.netapi.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.model.entity.FirstEnterAppResult;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.MyCommentResponse;
import com.selbezo.model.entity.ReviewStatusResult;
import com.selbezo.model.entity.UserRelaCount;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.SelbeZoTokenResult;
import com.selbezo.model.entity.loginentity.MedalDetailsResult;
import com.selbezo.model.entity.loginentity.MedalListResult;
import com.selbezo.model.entity.loginentity.UserGradeDetailResult;
import com.selbezo.model.entity.loginentity.UserInfoList;
import com.selbezo.model.entity.loginentity.UserMedalResult;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.entity.loginentity.UserWorkCountRespone;
import com.selbezo.model.entity.sign.MySignRankRespone;
import com.selbezo.model.entity.sign.SignActivityResult;
import com.selbezo.model.entity.sign.SignHistoryRespone;
import com.selbezo.model.entity.sign.SignHistoryResult;
import com.selbezo.model.entity.sign.SignLuckyResult;
import com.selbezo.model.entity.sign.SignRankRespone;
import com.selbezo.model.enums.McResourceDeviceTypeEnums;
import com.selbezo.model.result.UserDownloadResult;
import com.selbezo.netapi.ApiService2;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户基本信息相关接口
 *
 */
public class UserApiImpl implements ApiService2 {
    /**
     * Set once in the constructor from HttpEngine.getInstance(); every method sends its request
     * through this engine.
     */
    private HttpEngine apiClient;
    public UserApiImpl() {
        apiClient = HttpEngine.getInstance();
    }


    /**
     * GETs "/checkCanMsg/1/{targetUserId}" with the caller's headers. An IOException is logged and
     * turned into a new ApiResponse with code 502, so callers check the code instead of catching;
     * other exceptions are not caught here.
     */
    @Override
    public ApiResponse checkCanMsg(Map<String, String> headerMap, long targetUserId) {
        // The anonymous TypeToken subclass captures the full declared type for Gson. Here it is
        // the raw ApiResponse, but later methods use the same idiom to keep parameters such as
        // ApiResponse<UserRelaCount>, which a class literal would lose.
        Type dataType = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            return (ApiResponse) apiClient.getJson("/checkCanMsg/1/" + targetUserId, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "checkCanMsg error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");

    }

    /**
     * Same pattern as checkCanMsg; the id is concatenated directly, so targetUserId 42 gives
     * "/checkCanAttend/1/42".
     */
    @Override
    public ApiResponse checkCanAttend(Map<String, String> headerMap, long targetUserId) {
        Type dataType = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            return (ApiResponse) apiClient.getJson("/checkCanAttend/1/" + targetUserId, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "checkCanAttend error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");

    }


    /**
     * fileType picks the form field that carries value: 1 is "adress", 2 is "school", 3 is
     * "grade". Unlike most methods here, this one returns null on IOException rather than a 502
     * response.
     */
    @Override
    public LoginRespone updateExtInfo(Map<String, String> headerMap,int fileType,long userId,String value) {

        Type dataType = new TypeToken<LoginRespone>() {
        }.getType();
        String key = null;
        switch (fileType) {
            case 1:
                key = "adress";
                break;
            case 2:
                key = "school";
                break;
            case 3:
                key = "grade";
                break;

        }

        // Example: fileType 2, userId 7, value "X" posts {userId=7, school=X, updateType=2}.
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put(key, value);
        params.put("updateType",String.valueOf(fileType));;
        try {
            // The URL comes from buildLoginUrl, and it is sent with postJson2 rather than as a
            // relative path to postJson.
            return apiClient.postJson2(HttpEngine.buildLoginUrl("/user/updateExtInfo"), params, dataType,headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "updateExtInfo error: " + e);
        }
        return null;
    }

    /**
     * type and userId are joined by a hyphen in the path, so type 3 and userId 42 give
     * "/addUserRela/1/3-42". No body parameters are sent (params is null). cancelUserRela uses the
     * same path shape.
     */
    @Override
    public ApiResponse addUserRela(Map<String, String> headerMap, int type, long userId){
        Type dataType=new TypeToken<ApiResponse>(){}.getType();
        try {
            return apiClient.postJson("/addUserRela/1/"+type+"-"+userId, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "addUserRela error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");

    }

    /**
     * Reads the relation between the current user and targetUserId from "/userReleBetween/1/{id}".
     * Failure produces a typed 502 response, so callers always get an object back when an
     * IOException occurs.
     */
    @Override
    public ApiResponse<UserRelativeResult> getUserRelaBetween(Map<String, String> headerMap, long targetUserId) {
        Type dataType=new TypeToken<ApiResponse<UserRelativeResult>>(){}.getType();
        try {
            return apiClient.getJson("/userReleBetween/1/" + targetUserId, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "userReleBetween error: " + e);
        }
        return new ApiResponse<UserRelativeResult>(502, "连接服务器失败");
    }

    /**
     * Reverses addUserRela with the same "{type}-{userId}" path segment, posted without
     * parameters.
     */
    @Override
    public ApiResponse cancelUserRela(Map<String, String> headerMap, int type, long userId){
        Type dataType=new TypeToken<ApiResponse>(){}.getType();
        try {
            return apiClient.postJson("/cancelUserRela/1/"+type+"-"+userId, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "cancelUserRela error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }
    
    /**
     * GETs the relation counts for targetUserId. An IOException yields a 502
     * ApiResponse<UserRelaCount> whose data field was never set from a response.
     */
    @Override
    public ApiResponse<UserRelaCount> getUserRelaCount(Map<String, String> headerMap, long targetUserId) {
        Type dataType=new TypeToken<ApiResponse<UserRelaCount>>(){}.getType();
        try {
            return apiClient.getJson("/userRelaCount/1/"+targetUserId, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "userRelaCount error: " + e);
        }
        return new ApiResponse<UserRelaCount>(502, "连接服务器失败");
    }


    /**
     * searchkey must not be null, because URLEncoder.encode throws NullPointerException for it,
     * and only IOException is caught below.
     */
    @Override
    public ApiResponse<UserResult> searchUser(Map<String, String> headerMap, int type, String searchkey, int pageIndex) {
        Type dataType=new TypeToken<ApiResponse<UserResult>>(){}.getType();
        try {
            // Percent-encodes the key as UTF-8 so spaces and non-ASCII text cannot break the
            // query; "a b" becomes "a+b". UnsupportedEncodingException is a subclass of
            // IOException, so the catch below covers it.
            String searchkeyTmp=URLEncoder.encode(searchkey, "UTF-8");
            return apiClient.getJson("/searchUser/1/"+type+"?searchkey="+searchkeyTmp+"&pageIndex="+pageIndex, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "searchUser error: " + e);
        }
        return new ApiResponse<UserResult>(502, "连接服务器失败");
    }

    /**
     * The query fixes deviceType=1, and the only input is the header map.
     */
    @Override
    public ApiResponse<SignLuckyResult> getSignLuckyRecord(Map<String, String> headerMap) {
        Type dataType=new TypeToken<ApiResponse<SignLuckyResult>>(){}.getType();
        try {
            return apiClient.getJson("/sign/signRecord4LuckyDraw?deviceType=1", null, dataType,headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "signLuckyRecord error: " + e);
        }
        return new ApiResponse<SignLuckyResult>(502, "连接服务器失败");
    }

    /**
     * isSelf is sent as 1 or 0. Example: userId 5, isSelf true, queryUserId 9, pageIndex 2 gives
     * "/userRela/1/5?isSelf=1&queryUserId=9&pageIndex=2".
     */
    @Override
    public ApiResponse<UserResult> getUserRela(Map<String, String> headerMap,long userId, boolean isSelf,long queryUserId,int pageIndex){
        Type dataType=new TypeToken<ApiResponse<UserResult>>(){}.getType();
        try {
            String strIsSelf ="isSelf="+((isSelf)? 1 : 0);
            String strQueryUserId="&queryUserId="+queryUserId;
            String strPageIndex="&pageIndex="+pageIndex;
            return apiClient.getJson("/userRela/1/" + userId + "?" + strIsSelf + strQueryUserId + strPageIndex, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "userRela error: " + e);
        }
        return new ApiResponse<UserResult>(502, "连接服务器失败");
    }

    /**
     * toApiUrl builds the full URL, and the obj varargs go to apiClient.post unchanged as request
     * data. The reply string is parsed here into a SignHistoryRespone.
     */
    @Override
	public SignHistoryRespone toSign(Map<String, String> headerMap,Object... obj) {
		try{
			String url = HttpEngine.toApiUrl("/sign/toSign?deviceType=1");
			String jsonResult = apiClient.post(headerMap,url,obj);
			// A null or empty body falls through to return null. Gson parse errors are also caught
			// by the broad Exception handler, so every failure reaches the caller as null.
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
			Type t = new TypeToken<SignHistoryRespone>(){}.getType();
			SignHistoryRespone result=gson.fromJson(jsonResult,t);
			return result;
			}
		}catch(Exception ex){
		ex.printStackTrace();	
		}
		return null;
	}
    
    /**
     * Reads the current user's sign-in record with deviceType=1; an IOException gives a typed 502
     * response.
     */
    @Override
	public ApiResponse<SignHistoryResult> getSignHistory(Map<String, String> headerMap) {
    	Type dataType=new TypeToken<ApiResponse<SignHistoryResult>>(){}.getType();
    	try {
            return apiClient.getJson("/sign/mySignRecord?deviceType=1", null, dataType,headerMap);
        } catch (IOException e) {
        	Log.e("UserApiImpl", "signinHistory error: " + e);
        }
        return new ApiResponse<SignHistoryResult>(502, "连接服务器失败");
	}

	/**
	 * Both longs are formatted with %d, so ScheduleDate 20 and signactivityId 3 give
	 * "/sign/activitySchedule/list-20-3_cache.html".
	 */
	@Override
	public ApiResponse<SignActivityResult> getSignActivity(Map<String, String> headerMap, long ScheduleDate, long signactivityId) {
		Type dataType=new TypeToken<ApiResponse<SignActivityResult>>(){}.getType();
    	try {
            return apiClient.getJson(String.format("/sign/activitySchedule/list-%d-%d_cache.html",ScheduleDate,signactivityId), null, dataType,headerMap);
        } catch (IOException e) {
        	Log.e("UserApiImpl", "signinActivity error: " + e);
        }
        return new ApiResponse<SignActivityResult>(502, "连接服务器失败");
	}
	
	/**
	 * A positive ticketId selects "/sign/reSignWithProp" and adds ticketId to the query; zero or
	 * negative uses "/sign/reSign". date goes in through %s without URL encoding, so it must
	 * already be URL-safe. The post carries no extra data.
	 */
	@Override
    public SignHistoryRespone reSign(long ticketId, Map<String, String> headerMap, String date) {
        try {
            String url;
            if(ticketId>0){
                url = String.format("/sign/reSignWithProp?deviceType=1&reSignTime=%s&ticketId=%d",date,ticketId);
            }
            else{
                url = String.format("/sign/reSign?deviceType=1&reSignTime=%s",date);
            }
            String urlTmp = HttpEngine.toApiUrl(url);
            String jsonResult = apiClient.post(headerMap, urlTmp);
            if (jsonResult != null && jsonResult.length() > 0) {
                Gson gson = new Gson();
                Type t = new TypeToken<SignHistoryRespone>() {
                }.getType();
                return gson.fromJson(jsonResult, t);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
	
	/**
	 * rankType is appended to the query as a number. An empty body, a null body or any exception
	 * returns null.
	 */
	@Override
    public SignRankRespone getSignRank(Map<String, String> headerMap,int rankType) {
        try{
            String url = HttpEngine.toApiUrl("/sign/signRank?deviceType=1&rankType="+rankType);
            String jsonResult = apiClient.get(headerMap,url);
            if (jsonResult != null && jsonResult.length() >0) {
                Gson gson=new Gson();
            Type t = new TypeToken<SignRankRespone>(){}.getType();
            SignRankRespone result=gson.fromJson(jsonResult,t);
            return result;
            }
        }catch(Exception ex){
        ex.printStackTrace();    
        }
        return null;
    }
	
	/**
	 * Same flow as getSignRank but reads "/sign/myRank" into MySignRankRespone. Callers must
	 * null-check the result.
	 */
	@Override
	public MySignRankRespone getMySignRank(Map<String, String> headerMap,int rankType) {
	    try{
            String url = HttpEngine.toApiUrl("/sign/myRank?deviceType=1&rankType="+rankType);
            String jsonResult = apiClient.get(headerMap,url);
            if (jsonResult != null && jsonResult.length() >0) {
                Gson gson=new Gson();
            Type t = new TypeToken<MySignRankRespone>(){}.getType();
            MySignRankRespone result=gson.fromJson(jsonResult,t);
            return result;
            }
        }catch(Exception ex){
        ex.printStackTrace();    
        }
        return null;	
	}

	/**
	 * 通用登录
	 */
	@Override
	public LoginRespone login(int type,Map<String, String> headerMap, Object... obj) {
		// type picks the path: 11 "/user/login", 12 "/user/login_weixin", 13 "/user/login_qq", 14
		// "/user/login_weibo". The same headers and obj are reused on every attempt, and the first
		// non-null reply ends the retries.
		try{
			String path=null;
			switch (type){
			case 11:
				path = "/user/login";
				break;
			case 12:
				path = "/user/login_weixin";
				break;
			case 13:
				path = "/user/login_qq";
				break;
			case 14:
				path = "/user/login_weibo";
				break;
					
			}
			String url=HttpEngine.buildLoginUrl(path);
			String jsonResult = apiClient.postLogin(headerMap,url,obj);
			// fall back to the backup hosts one after another
			if (jsonResult == null) {
				// buildUrl joins a backup base with the same path, so each retry calls the same
				// endpoint on a different host. Each backup is tried only if every earlier attempt
				// returned null.
				url = HttpEngine.buildUrl("http://203.0.113.1:8021/api/m/mc",path);
				jsonResult = apiClient.postLogin(headerMap,url,obj);
				}
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.2:8021/api/m/mc",path);
				jsonResult = apiClient.postLogin(headerMap,url,obj);
				}
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.3:8021/api/m/mc",path);
				jsonResult = apiClient.postLogin(headerMap,url,obj);
				}
			// A non-null but empty reply also stops the retries, and then the method returns null.
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
			Type t = new TypeToken<LoginRespone>(){}.getType();
			LoginRespone result=gson.fromJson(jsonResult,t);
			return result;
			}
		}catch(Exception ex){
		ex.printStackTrace();	
		}
		return null;
	}

	@Override
	public LoginRespone bind(Map<String, String> headerMap, Object... obj) {
		try{
			// Posts to "/user/bind" on the login host only. Unlike login, there is no backup-host
			// retry.
			String url=HttpEngine.buildLoginUrl("/user/bind");
			String jsonResult = apiClient.post(headerMap,url,obj);
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LoginRespone>(){}.getType();
				LoginRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public LocalRes2onlineRespone localRes2online(Map<String, String> headerMap,int sourceType,
			Object... obj) {
		try{
			// sourceType becomes the first path segment, so 4 gives "/4/getMcResByIdsV2.html". obj
			// is forwarded to get as request data.
			StringBuffer pathSb=new StringBuffer("");
			pathSb.append("/").append(String.valueOf(sourceType)).append("/getMcResByIdsV2.html");
			String url=HttpEngine.toApiUrl(pathSb.toString());
			String jsonResult = apiClient.get(headerMap,url,obj);
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LocalRes2onlineRespone>(){}.getType();
				LocalRes2onlineRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public LoginRespone getLoginedInfo(Map<String, String> headerMap, Object... obj) {
		try{
			// GETs "/user/loginedInfo" on the login host with obj forwarded. The reply is parsed
			// into a LoginRespone, or null on failure.
			String url=HttpEngine.buildLoginUrl("/user/loginedInfo");
			String jsonResult = apiClient.get(headerMap,url,obj);
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LoginRespone>(){}.getType();
				LoginRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public LoginRespone updateNickName(boolean withProp,Map<String, String> headerMap, Object... obj) {
		try{
			// withProp chooses "/user/updateNickNameWithProp" or "/user/updateNickName". The same
			// three-host fallback as login follows, using post instead of postLogin.
			String path=withProp?"/user/updateNickNameWithProp":"/user/updateNickName";
			String url=HttpEngine.buildLoginUrl(path);
			String jsonResult = apiClient.post(headerMap,url,obj);
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.1:8021/api/m/mc",path);
				jsonResult = apiClient.post(headerMap,url,obj);
				}
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.2:8021/api/m/mc",path);
				jsonResult = apiClient.post(headerMap,url,obj);
				}
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.3:8021/api/m/mc",path);
				jsonResult = apiClient.post(headerMap,url,obj);
				}
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LoginRespone>(){}.getType();
				LoginRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public LoginRespone updateSex(Map<String, String> headerMap, Object... obj) {
		try{
			// Single attempt on the login host with no fallback; a null, empty or unparsable reply
			// returns null.
			String url=HttpEngine.buildLoginUrl("/user/updateSex");
			String jsonResult = apiClient.post(headerMap,url,obj);
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LoginRespone>(){}.getType();
				LoginRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public LoginRespone updateSignature(Map<String, String> headerMap, Object... obj) {
		try{
			// Same single-attempt flow as updateSex, posting to "/user/updateSignature".
			String url=HttpEngine.buildLoginUrl("/user/updateSignature");
			String jsonResult = apiClient.post(headerMap,url,obj);
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LoginRespone>(){}.getType();
				LoginRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public LoginRespone updateFace(boolean withProp, Map<String, String> headerMap, Object... obj) {
		try{
			// withProp selects the WithProp path. The request goes through apiClient.upload rather
			// than post, and obj is passed again on each of the up to four attempts.
			String path=withProp?"/user/updateFaceWithProp":"/user/updateFace";
			String url=HttpEngine.buildLoginUrl(path);
			String jsonResult = apiClient.upload(headerMap,url,obj);
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.1:8021/api/m/mc",path);
				jsonResult = apiClient.upload(headerMap,url,obj);
				}
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.2:8021/api/m/mc",path);
				jsonResult = apiClient.upload(headerMap,url,obj);
				}
			if (jsonResult == null) {
				url = HttpEngine.buildUrl("http://203.0.113.3:8021/api/m/mc",path);
				jsonResult = apiClient.upload(headerMap,url,obj);
				}
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<LoginRespone>(){}.getType();
				LoginRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public BaseRespone addUserDownloadBatch(Map<String, String> headerMap,int objectType,int subObjectType, Object... obj) {
		try{
			// ot is always sent, but sot only when subObjectType is positive. For example,
			// objectType 2 with subObjectType 0 gives "/userDl/addBatch?ot=2", and with 5 it gives
			// "/userDl/addBatch?ot=2&sot=5".
			StringBuffer sbInfo=new StringBuffer("");
			sbInfo.append("/userDl/addBatch");
			sbInfo.append("?");
	        sbInfo.append("ot=");
	        sbInfo.append(objectType);
	        if(subObjectType>0){
	             sbInfo.append("&");
	             sbInfo.append("sot=");
	             sbInfo.append(subObjectType);
	        }
			String url=HttpEngine.toApiUrl(sbInfo.toString());
			String jsonResult = apiClient.post(headerMap,url,obj);
			if (jsonResult != null && jsonResult.length() >0) {
				Gson gson=new Gson();
				Type t = new TypeToken<BaseRespone>(){}.getType();
				BaseRespone result=gson.fromJson(jsonResult,t);
				return result;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
    
    
    /**
     * pt in the query is always McResourceDeviceTypeEnums.android.getCode(), and the oid argument
     * is sent as "uid". No header map is passed, and the 502 response is returned from inside the
     * catch.
     */
    @Override
    public ApiResponse<UserDownloadResult> queryUserDownload(int pt, int ot, long oid, int sot, long qId){
        Type dataType=new TypeToken<ApiResponse<UserDownloadResult>>(){}.getType();
        try {
            String path = "/userDl/list?ot=" + ot + "&pt=" + McResourceDeviceTypeEnums.android.getCode() + "&sot=" + sot + "&uid=" + oid + "&qId=" + qId;
            return apiClient.getJson(path, null, dataType);
        } catch (IOException e) {
            Log.e("UserApiImpl", "queryUserDownload error: " + e);
            return new ApiResponse<>(502, "连接服务器失败");
        }
    }
    
    @Override
    public MyCommentResponse getMyComments(Map<String, String> headerMap,int orderStatus, Object... obj) {
        try{
            // orderStatus is appended after "-1-", so 3 gives "/myComments-1-3". Any exception is
            // logged and null returned.
            String url=HttpEngine.toApiUrl("/myComments-1-"+orderStatus);
            String jsonResult = apiClient.get(headerMap,url,obj);
            if (jsonResult != null && jsonResult.length() >0) {
                Gson gson=new Gson();
                Type t = new TypeToken<MyCommentResponse>(){}.getType();
                MyCommentResponse result=gson.fromJson(jsonResult,t);
                return result;
            }
        }catch(Exception ex){
            Log.e("UserApiImpl", "queryUserDownload error: " + ex);
        }
        return null;
    }

    /**
     * The relative path goes through buildCacheUrl and is fetched with getJson2 without headers,
     * so no per-user header is sent.
     */
    @Override
	public ApiResponse<UserSimple> getUserInfo(long userId) {
		Type dataType=new TypeToken<ApiResponse<UserSimple>>(){}.getType();
		try {
			String url = "/user/info/"+userId;
			url = HttpEngine.buildCacheUrl(url);
			return apiClient.getJson2(url, null, dataType);
		} catch (IOException e) {
			Log.e("UserApiImpl", "getUserInfo error: " + e);
		}

		return new ApiResponse<UserSimple>(502, "连接服务器失败");
	}

	/**
	 * 获取用户信息列表 
	 */
	@Override
	public ApiResponse<UserInfoList> getUserInfoList(List<Long> userIdList) {
		// A null or empty list returns null before any request, unlike the 502 response returned
		// for IOException. This check also guarantees at least one id.
		if(userIdList==null||userIdList.size()<1){
			return null;
		}
		Type dataType=new TypeToken<ApiResponse<UserInfoList>>(){}.getType();
		try {
			StringBuilder userIds=new StringBuilder();
			// Example: ids [3, 8] build "3,8,". deleteCharAt then drops the trailing comma, giving
			// "userIds=3,8". A null element would be appended as "null".
			for(Long i:userIdList){
				userIds.append(i).append(",");
			}
			userIds.deleteCharAt(userIds.length()-1);
			String url = String.format("/vip/getUserVipInfoList?userIds=%s",userIds.toString());
			url = HttpEngine.buildCacheUrl(url);
			return apiClient.getJson2(url, null, dataType);
		} catch (IOException e) {
			Log.e("UserApiImpl", "getUserInfoList error: " + e);
		}

		return new ApiResponse<UserInfoList>(502, "连接服务器失败");
	}
	
	/**更新用户设置 */
	@Override
    public ApiResponse<UserSettingsResult> updateUserSettings(long userId, UserSettings userSettings, int type, Map<String, String> headerMap){
        
        // type 0 sends all six flags, 1 only the four toast flags, and 2 only msgUnknown and
        // msgBoard; any other type sends userId alone. When type is 0, 1 or 2, userSettings must
        // be non-null because its fields are read directly.
        Type dataType = new TypeToken<ApiResponse<UserSettingsResult>>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(userId));
            if(type == 0 || type == 1){
                params.put("msgNotifyToast", String.valueOf(userSettings.msgNotifyToast));
                params.put("msgSysToast", String.valueOf(userSettings.msgSysToast));
                params.put("msgPrivateToast", String.valueOf(userSettings.msgPrivateToast));
                params.put("msgBizToast", String.valueOf(userSettings.msgBizToast));
            }
            if(type == 0 || type == 2){
                params.put("msgUnknown", String.valueOf(userSettings.msgUnknown));
                params.put("msgBoard", String.valueOf(userSettings.msgBoard));
            }
            return apiClient.postJson("/user/setting/update", params, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "updateUserSettings error: " + e);
        }
        return new ApiResponse<UserSettingsResult>(502, "连接服务器失败");
    }  
    
    //查询用户设置
    @Override
    public ApiResponse<UserSettingsResult> viewUserSettings(long userId, Map<String, String> headerMap){
        // Unlike the path-built queries elsewhere, userId is passed to getJson in the params map.
        Type dataType=new TypeToken<ApiResponse<UserSettingsResult>>() {
        }.getType();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(userId));
            return apiClient.getJson("/user/setting/view", params, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "viewUserSettings error: " + e);
        }
        return new ApiResponse<UserSettingsResult>(502, "连接服务器失败");
    }
    
    //获取审核状态
    @Override
    public ApiResponse<ReviewStatusResult> getReviewStatus(String resourceIds,Map<String, String> headerMap){
        // resourceIds goes raw into the "resourcesIds" parameter without encoding. Any Exception
        // is printed and null returned, so callers must handle null as well as error codes.
        Type dataType = new TypeToken<ApiResponse<ReviewStatusResult>>() {
        }.getType();
        try {
            String path = String.format("/contribute/assist/getAssistStatus?resourcesIds=%s",resourceIds);
            return apiClient.getJson(path, null, dataType,headerMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	@Override
	public ApiResponse<UserMedalResult> getUserMedal(long userId) {
		// userId is formatted into "/user/medal/list-{id}_cache.html", passed through
		// buildCacheUrl and fetched without headers.
		Type dataType=new TypeToken<ApiResponse<UserMedalResult>>(){}.getType();
		try {
			String url = String.format("/user/medal/list-%d_cache.html", userId);
			url = HttpEngine.buildCacheUrl(url);
			return apiClient.getJson2(url, null, dataType);
		} catch (IOException e) {
			Log.e("UserApiImpl", "getUserMedal error: " + e);
		}

		return new ApiResponse<UserMedalResult>(502, "连接服务器失败");
	}

	/**获取用户我的作品数量 */
	@Override
	public UserWorkCountRespone getUserWorkCount(long userId) {
		// Returns UserWorkCountRespone directly instead of ApiResponse, and on IOException builds
		// a 502 instance of that same type. No headers are sent.
		Type dataType = new TypeToken<UserWorkCountRespone>() {
		}.getType();
		try {
			String path = String.format("/perw/info/count-%d.html", userId);
			return apiClient.getJson(path, null, dataType);
		} catch (IOException e) {
			Log.e("UserApiImpl", "getUserWorkCount error: " + e);
		}
		return new UserWorkCountRespone(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MedalListResult> getUserMedalList(long userId)
	{
		Type dataType = new TypeToken<ApiResponse<MedalListResult>>()
		{
		}.getType();
		try
		{
			// Example: userId 12 gives "/user/medal/reachAndUnreachList-12_cache.html" before
			// buildCacheUrl.
			String url = String.format("/user/medal/reachAndUnreachList-%d_cache.html", userId);
			url = HttpEngine.buildCacheUrl(url);
			return apiClient.getJson2(url, null, dataType);
		}
		catch (IOException e)
		{
			Log.e("UserApiImpl", "getUserMedalList error: " + e);
		}

		return new ApiResponse<MedalListResult>(502, "连接服务器失败");
	}

	@Override
	public ApiResponse<MedalDetailsResult> getUserMedalDetails(long medalId, long detailId)
	{
		Type dataType = new TypeToken<ApiResponse<MedalDetailsResult>>()
		{
		}.getType();
		try
		{
			// medalId 4 and detailId 9 give "/user/medal/detail/detail-4-9_cache.html".
			String url = String.format("/user/medal/detail/detail-%d-%d_cache.html", medalId, detailId);
			url = HttpEngine.buildCacheUrl(url);
			return apiClient.getJson2(url, null, dataType);
		}
		catch (IOException e)
		{
            Log.e("UserApiImpl", "getUserMedalDetails error: " + e);
		}

		return new ApiResponse<MedalDetailsResult>(502, "连接服务器失败");
	}

    /**
     * Fetches a fixed path with the caller's headers, since the path itself carries no user id.
     */
    @Override
    public ApiResponse<FirstEnterAppResult> getFirstEnterAppScore(Map<String, String> headerMap) {
        Type dataType = new TypeToken<ApiResponse<FirstEnterAppResult>>() {
        }.getType();
        try {
            String path = "/user/grade_score/incr_by_login.html";
            return apiClient.getJson(path, null, dataType, headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "getFirstEnterAppScore error: " + e);
        }
        return new ApiResponse<FirstEnterAppResult>(502, "连接服务器失败");
    }

    @Override
    public ApiResponse<UserGradeDetailResult> getUserGradeDetails(long userId) {
        Type dataType = new TypeToken<ApiResponse<UserGradeDetailResult>>() {
        }.getType();
        try {
            // userId 12 gives "/user/grade_score/12_cache.html", which buildCacheUrl then turns
            // into the fetched URL.
            String url = String.format("/user/grade_score/%d_cache.html", userId);
            url = HttpEngine.buildCacheUrl(url);
            return apiClient.getJson2(url, null, dataType);
        } catch (IOException e) {
            Log.e("UserApiImpl", "getUserGradeDetails error: " + e);
        }
        return new ApiResponse<UserGradeDetailResult>(502, "连接服务器失败");
    }

	
	/**addUserLight*/
    @Override
    public ApiResponse addUserLight(String objectType, String objectId, String subObjectType, Map<String, String> header){
        
        // The three string arguments are appended to the query without encoding, and pt is fixed
        // to the android code. The request is sent as a GET through getJson with the caller's
        // headers.
        Type dataType = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            StringBuilder stringBuilder=new StringBuilder("/userLight/add");
            stringBuilder.append("?ot=").append(objectType);
            stringBuilder.append("&pt=").append(McResourceDeviceTypeEnums.android.getCode());
            stringBuilder.append("&oid=").append(objectId);
            stringBuilder.append("&sot=").append(subObjectType);
            
            return apiClient.getJson(stringBuilder.toString(), null, dataType,header);
        } catch (IOException e) {
            Log.e("UserApiImpl", "userLight error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }

    
    @Override
    public ApiResponse<SelbeZoTokenResult> getReportToken(Map<String, String> headerMap){
        Type dataType = new TypeToken<ApiResponse<SelbeZoTokenResult>>() {
        }.getType();
        try {
            
            // GETs "/user/report/validate"; the returned SelbeZoTokenResult is read by callers and
            // later passed to reportAppNum as selbezoToken.
            return apiClient.getJson("/user/report/validate", null, dataType,headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "getReportToken error: " + e);
        }
        return new ApiResponse<SelbeZoTokenResult>(502, "连接服务器失败");
    }


	@Override
	public ApiResponse reportAppNum(int num, String apps, String selbezoToken, Map<String, String> headerMap) {

		Type dataType = new TypeToken<ApiResponse>() {
		}.getType();

		// num is sent as "appCounts" next to the apps string and token. An IOException returns
		// null here, not a 502 response.
		Map<String, String> params = new HashMap<>();
		params.put("appCounts", String.valueOf(num));
		params.put("apps", apps);
		params.put("selbezoToken", selbezoToken);

		try {
			return apiClient.postJson("/user/report/app", params, dataType, headerMap);
		} catch (IOException e) {
			Log.e("UserApiImpl", "reportAppNum error: " + e);
		}
		return null;
	}

    @Override
    public ApiResponse logout(Map<String, String> headerMap) {
        Type dataType = new TypeToken<ApiResponse>() {
        }.getType();
        try {
            // String.format with no arguments returns the literal path unchanged. buildLoginUrl
            // then makes it an absolute URL for getJson2, which receives the headers.
            String path = String.format("/user/logout");
            path = HttpEngine.buildLoginUrl(path);
            return apiClient.getJson2(path, null, dataType,headerMap);
        } catch (IOException e) {
            Log.e("UserApiImpl", "logout error: " + e);
        }
        return new ApiResponse(502, "连接服务器失败");
    }
}
