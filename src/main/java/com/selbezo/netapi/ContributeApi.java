/*
 * Declares the network contract for submitting, saving, validating and reviewing contributed
 * content; the shown code holds no implementation, so behaviour is set by whatever class
 * implements it. Each call is synchronous in form: it returns an ApiResponse whose payload is a
 * typed result entity or, for the JSON-lookup calls, a raw JSONObject that the caller must read
 * itself. Most calls take a Map of request parameters alongside a few typed arguments, while
 * getUserContribute and submitContribute pass every value as its own argument.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeReviewDetailsResult;
import com.selbezo.model.entity.ContributeThemeAuthResult;
import com.selbezo.model.entity.ContributeThemeResult;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.entity.personalworkspace.ContributeNewDetailsResult;
import com.selbezo.model.entity.personalworkspace.ContributeNewStateListResult;
import com.selbezo.model.entity.personalworkspace.ContributeRightInfoResult;
import com.selbezo.model.result.ContributeCheckAuthResult;
import com.selbezo.model.result.ContributeDetailsResult;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.model.result.ContributeThemeDetailsResult;
import com.selbezo.model.result.ContributeThemeStateListResult;
import com.selbezo.model.result.UserContributeResult;
import com.selbezo.netapi.response.ApiResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contribute and review
 */
public interface ContributeApi {
	// contribute & review


	public com.selbezo.netapi.response.ApiResponse<UserContributeResult> getUserContribute(long objAuthorId, int relType);

	/**
	 * Carries the whole submission as separate arguments, including a per-author share map and a
	 * cover image list, and yields the same ContributeSubmitResult as saveContributeTheme and
	 * submitContributeV2, so callers can handle the three submit paths with one result handler.
	 */
	public com.selbezo.netapi.response.ApiResponse<ContributeSubmitResult> submitContribute(long objAuthorId, int objType,String objTitle, String objFlags, int authorType, String contributorIds
			, Map<String, String> authorShareRatio, String objectKindId,String objPlatformId, String objVersionId, String objTypeId
			, String authorNote, String objFileId, String objMd5, String objProvider, String objThumbnail
			, String objExtension, String objInfoJson, String objResourceJson, String objSrvVersionId, List<ContributeImageItem> objCoverImg);


	/**
	 * Mixes a parameter map with explicit fields; values passed as arguments sit beside the map,
	 * so a caller changing the payload must decide which of the two carries each value.
	 */
	public com.selbezo.netapi.response.ApiResponse<ContributeSubmitResult> saveContributeTheme(long objAuthorId, int objType,String objTitle,Map<String,String> params,
	                                                                                                 String authorNote, String objFileId, String objMd5, String objProvider, long objThumbnail
			, String objExtension, String objResourceJson, String objSrvVersionId, String objInfoJson, String objCreateServerIdentifier, String paths
			, String ids, String objFlags, String objDesc, List<ContributeImageItem> objCoverImg);


	/**
	 * The parameter map is typed Map<String,?>, so non-String values are accepted here, unlike the
	 * Map<String,String> calls.
	 */
	public com.selbezo.netapi.response.ApiResponse<ContributeSubmitResult> submitContributeV2(String argJsonName,Map<String,?> params,String objFileId, long objMd5, String objTitle, String objDesc, String objFlags,
	                                                                                           String authorNote, String objProvider, String objThumbnail, String objExtension, String objInfoJson,
															                                   String objResourceJson, String objSrvVersionId, String objCreateServerIdentifier, String paths
			, String ids, List<ContributeImageItem> objCoverImg);

	public com.selbezo.netapi.response.ApiResponse<ContributeThemeResult> getContributeTheme(Map<String,String> params);

	/**
	 * typeId is an int here but a long in getContributeRightInfo and getContributeThemeAuth, so
	 * callers cannot pass the same variable to both without a cast.
	 */
	public com.selbezo.netapi.response.ApiResponse<ContributeEditResult> getContributeEdit(Map<String, String> params, int typeId);

	public com.selbezo.netapi.response.ApiResponse<ContributeThemeValidateResult> validateContributeTheme(Map<String, String> params, int typeId,String titleInfo
			,String contentInfo,String tagInfo);

	public com.selbezo.netapi.response.ApiResponse<ContributeRightInfoResult> getContributeRightInfo(Map<String,String> params,long typeId);

	public com.selbezo.netapi.response.ApiResponse<ContributeReviewDetailsResult> getContributeReviewDetails(Map<String, String> params, String jsonName);

	/**
	 * Uses the imported ApiResponse name while its neighbours spell it fully qualified; both refer
	 * to the same type.
	 */
	public ApiResponse<JSONObject> getContributeJson(Map<String, String> params, String jsonName,int type);

	/**
	 * Takes a wildcard map like getResourceDetails and checkContributeFileName, so these three
	 * accept parameter values of any type.
	 */
	public com.selbezo.netapi.response.ApiResponse<ContributeCheckAuthResult> checkContributeAuth(Map<String,?> params,String objExtension,long objTypeId,int objDataProvider,String objTypeName);

	public com.selbezo.netapi.response.ApiResponse<ContributeDetailsResult> getResourceDetails(Map<String,?> params,String objExtension,long objTypeId,String objUrl);

	/**
	 * Returns a bare JSONObject, so the caller has to pull fields out by key instead of getting a
	 * typed result.
	 */
	public com.selbezo.netapi.response.ApiResponse<JSONObject> checkContributeFileName(Map<String,?> params,String jsonName,long objUserId,String objExtension,String objUrl,int objDataProvider);

	public com.selbezo.netapi.response.ApiResponse<ContributeNewDetailsResult> getContributeNewDetails(Map<String, String> params, String jsonName, String json);

	public com.selbezo.netapi.response.ApiResponse<ContributeThemeValidateResult> validateContributeThemeByType(Map<String,String> params, String jsonName,
	                                                                                                          String jsonContent,int objType);

	public com.selbezo.netapi.response.ApiResponse<JSONObject> getContributeJsonByTypes(Map<String,String> params,String jsonName,String objExtension,String objParamName,int objParamValue);

	public com.selbezo.netapi.response.ApiResponse<ContributeNewStateListResult> getContributeNewStateList(Map<String, String> params, int type);

	public com.selbezo.netapi.response.ApiResponse<ContributeThemeAuthResult> getContributeThemeAuth(Map<String,String> params,long typeId);

	/**
	 * Looks up JSON by name alone with no type or extension filter, unlike getContributeJson and
	 * getContributeJsonByTypes.
	 */
	public com.selbezo.netapi.response.ApiResponse<JSONObject> getContributeJsonByName(Map<String,String> params,String jsonName);

	public com.selbezo.netapi.response.ApiResponse<ContributeThemeStateListResult> getContributeThemeStateList(Map<String,String> params,int typeId);

	public com.selbezo.netapi.response.ApiResponse<JSONObject> getContributeJsonByKey(Map<String,String> params,String key);

	/**
	 * Looks up theme details by a String id, while the other theme calls take a numeric typeId.
	 */
	public com.selbezo.netapi.response.ApiResponse<ContributeThemeDetailsResult> getContributeThemeDetails(Map<String,String> params,String baseInfoId);

}
