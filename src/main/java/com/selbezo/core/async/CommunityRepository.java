/*
 * Turns the blocking community calls of CommunityApiImpl into the callback-based CommunityApi.
 * Each method wraps one api call in an AsyncTask: doInBackground reads the stored cookies and
 * makes the request off the calling thread, and onPostExecute hands the outcome to a
 * ValueCallback2 on the main thread. Every task checks callback.isCancelled() both before the
 * request and before delivery, so cancelling at either point suppresses all callbacks. Methods
 * differ in what they deliver: some pass only getResult(), some pass the whole response, and only
 * some turn a null response into onFailure with code 502. Image uploads go through
 * ImageUploadTask, which reads this repository's context and cookies.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.CommunityApi;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.TimeEscapeReporter;
import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.MessageGlobalCounts;
import com.selbezo.model.entity.UserInfoItems;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.community.CommentId;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumList;
import com.selbezo.model.entity.community.ForumOperationList;
import com.selbezo.model.entity.community.ForumResult;
import com.selbezo.model.entity.community.GroupMember;
import com.selbezo.model.entity.community.MPostResult;
import com.selbezo.model.entity.community.MTopicResult;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostDetail;
import com.selbezo.model.entity.community.PostList;
import com.selbezo.model.entity.community.PostReplyList;
import com.selbezo.model.entity.community.RefResourceList;
import com.selbezo.model.entity.community.VfansInfoResult;
import com.selbezo.model.entity.community.VfansMemberResult;
import com.selbezo.model.entity.community.VfansWorkResult;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.impl.CommunityApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * An instance keeps only its Context and its own api client and caches no responses, so each
 * request reads the cookies from preferences again when its task starts on the worker thread.
 */
public class CommunityRepository implements CommunityApi {
    /**
     * Static, so every repository instance submits its tasks to the same executor, fetched once
     * from ExecutorEngine when the class is loaded; how many tasks run at once is decided by that
     * executor, not here.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
    /**
     * Name of the private SharedPreferences file whose entries getCookies returns and every
     * cookie-bearing request sends.
     */
    private final String cookieName = "user_cookie";
    /**
     * Package-private rather than private because ImageUploadTask reads it to compress images and
     * to load its failure string; it is also passed to TimeEscapeReporter and used on worker
     * threads for preference reads.
     */
    Context context;
    /**
     * Blocking network client; every call on it is made from a doInBackground body, never from the
     * thread that called the repository method.
     */
    private com.selbezo.netapi.CommunityApi api;

    /**
     * Each repository gets a fresh CommunityApiImpl; the context is stored as given and kept for
     * as long as the repository lives.
     */
    public CommunityRepository(Context context) {
        this.context = context;
        this.api = new CommunityApiImpl();
    }

    /**
     * Returns every entry of the user_cookie preferences as the cookie map for a request. The
     * unchecked cast assumes all stored values are strings, and a null preferences object yields
     * null. It is always called inside doInBackground, so the cookies sent are the ones stored
     * when the task runs, not when the public method was called.
     */
    public Map<String, String> getCookies() {
        SharedPreferences shared = context.getSharedPreferences(cookieName, Context.MODE_PRIVATE);
        return shared == null ? null : (Map<String, String>) shared.getAll();
    }

    /**
     * Fetches one page of forums through api.forumList with page and pageSize, then delivers the
     * unwrapped ForumList to onSuccess2, or the server's code and message to onFailure. A null
     * callback is accepted: the request still runs, but nothing is delivered.
     */
    @Override
    public void getForumList(final int page, final int pageSize, final ValueCallback2<ForumList> callback) {

        AsyncTask<Void, Void, ApiResponse<ForumList>> task = new AsyncTask<Void, Void, ApiResponse<ForumList>>() {
            @Override
            protected ApiResponse<ForumList> doInBackground(Void... params) {
                // Skips the network call when the caller has already cancelled. The null returned
                // here reaches onPostExecute, where the second cancellation check keeps it silent.
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.forumList(getCookies(), page, pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse<ForumList> forumListApiResponse) {
                // Checked again on the main thread because the caller may cancel while the request
                // is in flight; without it, a result would reach a caller that has already
                // cancelled.
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // In this style of method, a null response produces no callback at all, so the
                // caller hears neither success nor failure and must not wait for one.
                if (callback != null && forumListApiResponse != null) {
                    if (forumListApiResponse.isSuccess()) {
                        callback.onSuccess2(forumListApiResponse.getResult());
                    } else {
                        callback.onFailure(forumListApiResponse.getCode(), forumListApiResponse.getMsg());
                    }
                }
            }
        };

        // executeOnExecutor exists only from API level 11, so older platforms use plain execute();
        // newer ones queue on the shared executor instead of AsyncTask's default one.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Same flow as getForumList, but through api.groupForumList, with the separated value passed
     * through unchanged after page and pageSize. Success delivers the unwrapped ForumList, and a
     * null response is dropped without a callback.
     */
    @Override
    public void getForumListPaged(final int page, final int pageSize, final int separated, final ValueCallback2<ForumList> callback) {

        AsyncTask<Void, Void, ApiResponse<ForumList>> task = new AsyncTask<Void, Void, ApiResponse<ForumList>>() {
            @Override
            protected ApiResponse<ForumList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.groupForumList(getCookies(), page, pageSize, separated);
            }

            @Override
            protected void onPostExecute(ApiResponse<ForumList> forumListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && forumListApiResponse != null) {
                    if (forumListApiResponse.isSuccess()) {
                        callback.onSuccess2(forumListApiResponse.getResult());
                    } else {
                        callback.onFailure(forumListApiResponse.getCode(), forumListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads a single forum through api.forumInfo, keyed by forumType and forumId in that order.
     * The unwrapped Forum goes to onSuccess2, a failed response goes to onFailure with its own
     * code and message, and a null response produces no callback.
     */
    @Override
    public void getForum(final int forumType, final long forumId, final ValueCallback2<Forum> callback) {
        AsyncTask<Void, Void, ApiResponse<Forum>> task = new AsyncTask<Void, Void, ApiResponse<Forum>>() {
            @Override
            protected ApiResponse<Forum> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.forumInfo(getCookies(), forumType, forumId);
            }

            @Override
            protected void onPostExecute(ApiResponse<Forum> forumApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && forumApiResponse != null) {
                    if (forumApiResponse.isSuccess()) {
                        callback.onSuccess2(forumApiResponse.getResult());
                    } else {
                        callback.onFailure(forumApiResponse.getCode(), forumApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists posts through api.postListForNewestReply with page, pageSize, forumId and type, in
     * that order. The unwrapped PostList is delivered, and a null response is dropped as in
     * getForumList.
     */
    @Override
    public void getPostList(final int page, final int pageSize, final long forumId, final int type, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postListForNewestReply(getCookies(), page, pageSize, forumId, type);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * The argument order differs from the neighbouring list methods: type comes before forumId,
     * both in the signature and in the call to api.postListForNewestPublish, and orderType is
     * last. Swapping the two ids at a call site compiles without error, because one is an int and
     * the other a long only after widening.
     */
    @Override
    public void getPostListSorted(final int page, final int pageSize, final int type, final long forumId, final int orderType, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postListForNewestPublish(getCookies(), page, pageSize, type, forumId, orderType);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists posts through api.postListForHot with forumId, type and order after the paging values;
     * delivery and null handling match getPostList.
     */
    @Override
    public void getPostListFiltered(final int page, final int pageSize, final long forumId, final int type, final int order, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postListForHot(getCookies(), page, pageSize, forumId, type, order);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Takes the same arguments as getPostList and delivers the same way; only the endpoint
     * differs, here api.postListForBest.
     */
    @Override
    public void getHotPostList(final int page, final int pageSize, final long forumId, final int type, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postListForBest(getCookies(), page, pageSize, forumId, type);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists posts through api.postListForRecommend and also reports how long it took, under a
     * fixed metric key, through TimeEscapeReporter. Delivery otherwise matches getPostList:
     * unwrapped PostList, or the server's failure, or nothing for a null response.
     */
    @Override
    public void getHotPostsTimed(final int page, final int pageSize, final long forumId, final int type, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            // Written on the worker thread and read in onPostExecute; AsyncTask guarantees that
            // fields set in doInBackground are visible in onPostExecute, so no extra
            // synchronisation is needed.
            long startTime;

            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // Taken after the cancellation check and just before the request, so the time
                // covers the request plus the hand-off to the main thread. For example, a start at
                // 1000 and delivery at 1350 report 350 ms.
                startTime = System.currentTimeMillis();
                return api.postListForRecommend(getCookies(), page, pageSize, forumId, type);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                // Reported before the null check, so a time is recorded even when the response is
                // null. It is skipped only when the callback was cancelled, since that returns
                // first.
                TimeEscapeReporter.reportTimeEscape(context, "dev_community_hot_time_escape", System.currentTimeMillis() - startTime);
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            // Called only on the executor path, once per submission and before the task is queued;
            // the pre-API-11 path records nothing here.
            TimeEscapeReporter.reportTimeEscapeNoop(context, "dev_community_hot_thread_num");
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists posts through api.postListForTopest, which takes forumType before the cookie map and
     * has no page-size argument, only forumId and page. The unwrapped PostList is delivered, and a
     * null response is dropped.
     */
    @Override
    public void getPostListByForum(final int forumType, final long forumId, final int page, final ValueCallback2<PostList> callback) {

        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postListForTopest(forumType, getCookies(), forumId, page);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists posts through api.postListForAttention with only page and size and no forum or type
     * filter; delivery matches getPostList.
     */
    @Override
    public void getLatestPosts(final int page, final int size, final ValueCallback2<PostList> callback) {

        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postListForAttention(getCookies(), page, size);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Searches through api.searchPost with type, page, keyword and dictGroupId. Unlike the list
     * methods above, it passes the whole ApiResponse to onSuccess2 rather than its result, so the
     * caller can read fields beyond the PostList. A null response still produces no callback.
     */
    @Override
    public void getPostsByKeyword(final int type, final int page, final String keyword, final long dictGroupId, final ValueCallback2<ApiResponse<PostList>> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.searchPost(getCookies(), type, page, keyword, dictGroupId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Fetches a post through api.postDetail, forwarding the users varargs unchanged; called
     * without extra arguments, that is an empty array. The whole ApiResponse is delivered on
     * success.
     */
    @Override
    public void getPostDetail(final long postId, final int type, final boolean isSync, final ValueCallback2<ApiResponse<PostDetail>> callback, final long... users) {
        AsyncTask<Void, Void, ApiResponse<PostDetail>> task = new AsyncTask<Void, Void, ApiResponse<PostDetail>>() {
            @Override
            protected ApiResponse<PostDetail> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postDetail(getCookies(), postId, type, isSync, users);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostDetail> postDetailResult) {
                // From here on the stricter style is used: a null callback returns at once, and a
                // null response becomes an onFailure call instead of being dropped.
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                // So a non-null callback that is not cancelled always gets exactly one of
                // onSuccess2 or onFailure.
                if (postDetailResult != null) {
                    if (postDetailResult.isSuccess()) {
                        callback.onSuccess2(postDetailResult);
                        return;
                    } else {
                        callback.onFailure(postDetailResult.getCode(), postDetailResult.getMsg());
                        return;
                    }
                } else {
                    // Code 502 with a fixed message is produced locally whenever the api call
                    // returned null; it is not a status read from any server reply.
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Same delivery as getPostDetail, but through api.postDetailByUser, which takes userId ahead
     * of postId, type and isSync.
     */
    @Override
    public void getPostDetailByUser(final long postId, final int type, final boolean isSync, final long userId, final ValueCallback2<ApiResponse<PostDetail>> callback) {
        AsyncTask<Void, Void, ApiResponse<PostDetail>> task = new AsyncTask<Void, Void, ApiResponse<PostDetail>>() {
            @Override
            protected ApiResponse<PostDetail> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postDetailByUser(getCookies(), userId, postId, type, isSync);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostDetail> postDetailResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postDetailResult != null) {
                    if (postDetailResult.isSuccess()) {
                        callback.onSuccess2(postDetailResult);
                        return;
                    } else {
                        callback.onFailure(postDetailResult.getCode(), postDetailResult.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads post information through api.postInfo using only the post id. The full response is
     * delivered on success, the server's code on failure, and 502 when the response is null.
     */
    @Override
    public void getPost(final long postId, final ValueCallback2<ApiResponse<PostDetail>> callback) {

        AsyncTask<Void, Void, ApiResponse<PostDetail>> task = new AsyncTask<Void, Void, ApiResponse<PostDetail>>() {
            @Override
            protected ApiResponse<PostDetail> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postInfo(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostDetail> postDetailResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postDetailResult != null) {
                    if (postDetailResult.isSuccess()) {
                        callback.onSuccess2(postDetailResult);
                        return;
                    } else {
                        callback.onFailure(postDetailResult.getCode(), postDetailResult.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Queries api.postCanComment with forumId then postId. The full ApiResponse is delivered, so
     * the caller reads the PostCanComment from it; a null response becomes onFailure with code
     * 502.
     */
    @Override
    public void getPostCanComment(final long forumId, final long postId, final ValueCallback2<ApiResponse<PostCanComment>> callback) {

        AsyncTask<Void, Void, ApiResponse<PostCanComment>> task = new AsyncTask<Void, Void, ApiResponse<PostCanComment>>() {
            @Override
            protected ApiResponse<PostCanComment> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.postCanComment(getCookies(), forumId, postId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostCanComment> postCanCommentResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postCanCommentResult != null) {
                    if (postCanCommentResult.isSuccess()) {
                        callback.onSuccess2(postCanCommentResult);
                        return;
                    } else {
                        callback.onFailure(postCanCommentResult.getCode(), postCanCommentResult.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Publishes a comment through api.addTieComment, which takes type before the cookie map, then
     * replyPostId, content, source, the image list and atUserIds. The list and the varargs array
     * are the caller's own objects and are read later on the worker thread. The whole response,
     * carrying the CommentId, is delivered on success.
     */
    @Override
    public void publishComment(final int type, final long replyPostId, final String content, final String source, final List<ContributeImageItem> uploadImages, final ValueCallback2<ApiResponse<CommentId>> callback, final long... atUserIds) {
        AsyncTask<Void, Void, ApiResponse<CommentId>> task = new AsyncTask<Void, Void, ApiResponse<CommentId>>() {
            @Override
            protected ApiResponse<CommentId> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.addTieComment(type, getCookies(), replyPostId, content, source, uploadImages, atUserIds);
            }

            @Override
            protected void onPostExecute(ApiResponse<CommentId> postAddCommentResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postAddCommentResult != null) {
                    if (postAddCommentResult.isSuccess()) {
                        callback.onSuccess2(postAddCommentResult);
                        return;
                    } else {
                        callback.onFailure(postAddCommentResult.getCode(), postAddCommentResult.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends the post id and the keyIds varargs to api.lightPost and delivers the raw, untyped
     * ApiResponse. A null response becomes onFailure with 502.
     */
    @Override
    public void getCommentsByIds(final long postId, final ValueCallback2<ApiResponse> callback, final long... keyIds) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.lightPost(getCookies(), postId, keyIds);
            }

            @Override
            protected void onPostExecute(ApiResponse postDetailResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postDetailResult != null) {
                    if (postDetailResult.isSuccess()) {
                        callback.onSuccess2(postDetailResult);
                        return;
                    } else {
                        callback.onFailure(postDetailResult.getCode(), postDetailResult.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends postId to api.collectPost and delivers the raw ApiResponse on success, the server's
     * code on failure, or 502 when the response is null.
     */
    @Override
    public void getRecommendedList(final long postId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.collectPost(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends postId to api.uncollectPost; delivery and null handling are the same as
     * getRecommendedList.
     */
    @Override
    public void getFavorites(final long postId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.uncollectPost(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends postId to api.deletePost and delivers the raw response, the server's failure, or 502
     * for a null response.
     */
    @Override
    public void getFollowers(final long postId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.deletePost(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends the given id to api.deletePostReply; the parameter is named postId, but it is passed
     * as the only id of that call. Delivery matches getFollowers.
     */
    @Override
    public void getFollowing(final long postId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.deletePostReply(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends postId to api.deletePostByModerator; delivery matches getFollowers.
     */
    @Override
    public void getLikes(final long postId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.deletePostByModerator(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends postId to api.deletePostReplyByModerator; delivery matches getFollowers.
     */
    @Override
    public void getBlocked(final long postId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.deletePostReplyByModerator(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Queries api.getManagerUserRole with userId, postOrGroupId and busType, in that order. The
     * whole response holding a ForumOperationList is delivered, and a null response becomes
     * onFailure with 502.
     */
    @Override
    public void getManagerUserRole(final long userId, final long postOrGroupId, final int busType, final ValueCallback2<ApiResponse<ForumOperationList>> callback) {
        AsyncTask<Void, Void, ApiResponse<ForumOperationList>> task = new AsyncTask<Void, Void, ApiResponse<ForumOperationList>>() {
            @Override
            protected ApiResponse<ForumOperationList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getManagerUserRole(getCookies(), userId, postOrGroupId, busType);
            }

            @Override
            protected void onPostExecute(ApiResponse<ForumOperationList> apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Reports content through api.informPost. The request uses a cookie map whose session entry is
     * replaced by udbSession, followed by type, groupId, busId and the postId varargs. Delivery
     * uses the strict style with the 502 fallback.
     */
    @Override
    public void informPost(final long type, final String udbSession, final String groupId, final String busId, final ValueCallback2<ApiResponse> callback, final long... postId) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                // remove is called directly on the map from getCookies, so this relies on that
                // method returning a map rather than null.
                Map<String, String> map = getCookies();
                // Any stored session cookie is dropped first and the caller's value put in its
                // place, so this request carries exactly the udbSession passed in.
                map.remove("UDBSESSIONID");
                map.put("UDBSESSIONID", udbSession);
                return api.informPost(map, type, groupId, busId, postId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                        return;
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists the user's posts through api.getMyPostList with dictGroupId, type and userId. Success
     * still delivers the unwrapped PostList, but unlike the earlier list methods, a null response
     * here produces onFailure with 502.
     */
    @Override
    public void getMyPostList(final long dictGroupId, final int type, final long userId, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getMyPostList(getCookies(), dictGroupId, type, userId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists the user's replies through api.getMyReplyList with userId, type and dictGroupId, in
     * that order. It delivers the unwrapped PostReplyList, the server's failure, or 502 for a null
     * response.
     */
    @Override
    public void getMyReplyList(final long userId, final int type, final long dictGroupId, final ValueCallback2<PostReplyList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostReplyList>> task = new AsyncTask<Void, Void, ApiResponse<PostReplyList>>() {
            @Override
            protected ApiResponse<PostReplyList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getMyReplyList(getCookies(), userId, type, dictGroupId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostReplyList> postReplyListApiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postReplyListApiResponse != null) {
                    if (postReplyListApiResponse.isSuccess()) {
                        callback.onSuccess2(postReplyListApiResponse.getResult());
                    } else {
                        callback.onFailure(postReplyListApiResponse.getCode(), postReplyListApiResponse.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists favourite posts through api.getMyFavoritePostList with userId and type. It delivers
     * the unwrapped PostList, or onFailure with 502 when nothing came back.
     */
    @Override
    public void getMyFavoritePostList(final long userId, final int type, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getMyFavoritePostList(getCookies(), userId, type);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> favoritesPostListResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (favoritesPostListResult != null) {
                    if (favoritesPostListResult.isSuccess()) {
                        callback.onSuccess2(favoritesPostListResult.getResult());
                    } else {
                        callback.onFailure(favoritesPostListResult.getCode(), favoritesPostListResult.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Hands the whole upload to ImageUploadTask: forever becomes its temporary flag, and type2 its
     * water type. The handler receives progress messages, while the callback gets the unwrapped
     * upload result. The task is launched here with the same API 11 branch as the other methods.
     */
    @Override
    public void uploadImages(final int forever, final int type, final int type2, final ArrayList<String> resFiles, final Handler handler, final ValueCallback2<ContributeUploadImagesResult> callback) {
        ImageUploadTask task = new ImageUploadTask(this, callback, forever, type, type2, resFiles, handler);
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Asks api.canSubmitPost with userId and roleId. It delivers the unwrapped PostCanComment, the
     * server's failure, or 502 for a null response.
     */
    @Override
    public void canSubmitPost(final long userId, final long roleId, final ValueCallback2<PostCanComment> callback) {
        AsyncTask<Void, Void, ApiResponse<PostCanComment>> task = new AsyncTask<Void, Void, ApiResponse<PostCanComment>>() {
            @Override
            protected ApiResponse<PostCanComment> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.canSubmitPost(getCookies(), userId, roleId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostCanComment> postCanCommentResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postCanCommentResult != null) {
                    if (postCanCommentResult.isSuccess()) {
                        callback.onSuccess2(postCanCommentResult.getResult());
                    } else {
                        callback.onFailure(postCanCommentResult.getCode(), postCanCommentResult.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Creates a post through api.addPost, passing every argument through in declaration order
     * after the cookie map. The whole response is delivered, so the caller reads the Map<String,
     * Long> result from it; a null response becomes 502.
     */
    @Override
    public void submitPost(final String cls, final boolean creationMode, final long postId, final int sellMode, final String title, final String desc, final List<ContributeImageItem> images, final List<McResources> sendRes, final ValueCallback2<ApiResponse<Map<String, Long>>> callback) {
        AsyncTask<Void, Void, ApiResponse<Map<String, Long>>> task = new AsyncTask<Void, Void, ApiResponse<Map<String, Long>>>() {
            @Override
            protected ApiResponse<Map<String, Long>> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.addPost(getCookies(), cls, creationMode, postId, sellMode, title, desc, images, sendRes);
            }

            @Override
            protected void onPostExecute(ApiResponse<Map<String, Long>> postCanCommentResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postCanCommentResult != null) {
                    if (postCanCommentResult.isSuccess()) {
                        callback.onSuccess2(postCanCommentResult);
                    } else {
                        callback.onFailure(postCanCommentResult.getCode(), postCanCommentResult.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Edits a post through api.editPost, which receives both the additions (images, sendRes) and
     * the removals (removeImages, removeRes) in a single request. It delivers the raw response,
     * the server's failure, or 502 for a null response.
     */
    @Override
    public void editPost(final String cls, final long forumId, final long postId, final int sellMode, final String title, final String desc, final List<ContributeImageItem> images, final List<McResources> sendRes, final List<Integer> removeImages, final List<McResources> removeRes, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.editPost(getCookies(), cls, forumId, postId, sellMode, title, desc, images, sendRes, removeImages, removeRes);
            }

            @Override
            protected void onPostExecute(ApiResponse postCanCommentResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postCanCommentResult != null) {
                    if (postCanCommentResult.isSuccess()) {
                        callback.onSuccess2(postCanCommentResult);
                    } else {
                        callback.onFailure(postCanCommentResult.getCode(), postCanCommentResult.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Checks replies through api.checkPostReply with userId and postId. It delivers the unwrapped
     * CommentCheckEntity, or 502 when the response is null.
     */
    @Override
    public void checkPostReply(final long userId, final long postId, final ValueCallback2<CommentCheckEntity> callback) {
        AsyncTask<Void, Void, ApiResponse<CommentCheckEntity>> task = new AsyncTask<Void, Void, ApiResponse<CommentCheckEntity>>() {

            @Override
            protected ApiResponse<CommentCheckEntity> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.checkPostReply(getCookies(), userId, postId);
            }

            @Override
            protected void onPostExecute(ApiResponse<CommentCheckEntity> apiResponse) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse.getResult());
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads the resources a post refers to through api.getPostRefResources. This returns to the
     * lenient style: the unwrapped RefResourceList on success, the server's failure otherwise, and
     * no callback for a null response.
     */
    @Override
    public void getPostRefResources(final long postId, final ValueCallback2<RefResourceList> callback) {
        AsyncTask<Void, Void, ApiResponse<RefResourceList>> task = new AsyncTask<Void, Void, ApiResponse<RefResourceList>>() {
            @Override
            protected ApiResponse<RefResourceList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getPostRefResources(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse<RefResourceList> resourceListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && resourceListApiResponse != null) {
                    if (resourceListApiResponse.isSuccess()) {
                        callback.onSuccess2(resourceListApiResponse.getResult());
                    } else {
                        callback.onFailure(resourceListApiResponse.getCode(), resourceListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists a group owner's posts through api.getGroupOwnerPostList with page, pageSize and
     * groupId. It delivers the unwrapped PostList, and drops a null response.
     */
    @Override
    public void getGroupOwnerPostList(final int page, final int pageSize, final long groupId, final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupOwnerPostList(getCookies(), page, pageSize, groupId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Loads works through api.getGroupWorks with page, pageSize and groupId. The whole response
     * containing the VfansWorkResult is delivered, and a null response produces no callback.
     */
    @Override
    public void getGroupWorks(final int page, final int pageSize, final long groupId, final ValueCallback2<ApiResponse<VfansWorkResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<VfansWorkResult>> task = new AsyncTask<Void, Void, ApiResponse<VfansWorkResult>>() {
            @Override
            protected ApiResponse<VfansWorkResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupWorks(getCookies(), page, pageSize, groupId);
            }

            @Override
            protected void onPostExecute(ApiResponse<VfansWorkResult> apiListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiListApiResponse != null) {
                    if (apiListApiResponse.isSuccess()) {
                        callback.onSuccess2(apiListApiResponse);
                    } else {
                        callback.onFailure(apiListApiResponse.getCode(), apiListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Passes its single id, named postId, to api.getGroupMember and delivers the unwrapped
     * GroupMember. A null response produces no callback.
     */
    @Override
    public void getGroupMember(final long postId, final ValueCallback2<GroupMember> callback) {

        AsyncTask<Void, Void, ApiResponse<GroupMember>> task = new AsyncTask<Void, Void, ApiResponse<GroupMember>>() {
            @Override
            protected ApiResponse<GroupMember> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupMember(getCookies(), postId);
            }

            @Override
            protected void onPostExecute(ApiResponse<GroupMember> postDirectGroupMemberResultApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postDirectGroupMemberResultApiResponse != null) {
                    if (postDirectGroupMemberResultApiResponse.isSuccess()) {
                        callback.onSuccess2(postDirectGroupMemberResultApiResponse.getResult());
                    } else {
                        callback.onFailure(postDirectGroupMemberResultApiResponse.getCode(), postDirectGroupMemberResultApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Pages through members with api.getGroupActivityMember. Note that here groupId comes before
     * page and pageSize, unlike getGroupWorks. The whole VfansMemberResult response is delivered,
     * and a null response is dropped.
     */
    @Override
    public void getGroupActivityMember(final long groupId, final int page, final int pageSize, final ValueCallback2<ApiResponse<VfansMemberResult>> callback) {

        AsyncTask<Void, Void, ApiResponse<VfansMemberResult>> task = new AsyncTask<Void, Void, ApiResponse<VfansMemberResult>>() {
            @Override
            protected ApiResponse<VfansMemberResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupActivityMember(getCookies(), groupId, page, pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse<VfansMemberResult> postDirectGroupMemberResultApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postDirectGroupMemberResultApiResponse != null) {
                    if (postDirectGroupMemberResultApiResponse.isSuccess()) {
                        callback.onSuccess2(postDirectGroupMemberResultApiResponse);
                    } else {
                        callback.onFailure(postDirectGroupMemberResultApiResponse.getCode(), postDirectGroupMemberResultApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId to api.joinGroup and delivers the raw ApiResponse on success or the server's
     * failure. A null response produces no callback.
     */
    @Override
    public void getJoinedGroups(final long userId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.joinGroup(getCookies(), userId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId to api.existGroup; delivery matches getJoinedGroups, including silence on a
     * null response.
     */
    @Override
    public void getUserMessages(final long userId, final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.existGroup(getCookies(), userId);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId to api.getGroupManagers and delivers the unwrapped UserInfoItems. A null
     * response is dropped.
     */
    @Override
    public void getUserInfo(final long userId, final ValueCallback2<UserInfoItems> callback) {
        AsyncTask<Void, Void, ApiResponse<UserInfoItems>> task = new AsyncTask<Void, Void, ApiResponse<UserInfoItems>>() {
            @Override
            protected ApiResponse<UserInfoItems> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupManagers(getCookies(), userId);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserInfoItems> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse.getResult());
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Pages through api.getGroupBlackList with groupId, page and pageSize. It delivers the
     * unwrapped UserInfoItems, and drops a null response.
     */
    @Override
    public void getGroupBlackList(final long groupId, final int page, final int pageSize, final ValueCallback2<UserInfoItems> callback) {
        AsyncTask<Void, Void, ApiResponse<UserInfoItems>> task = new AsyncTask<Void, Void, ApiResponse<UserInfoItems>>() {
            @Override
            protected ApiResponse<UserInfoItems> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupBlackList(getCookies(), groupId, page, pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserInfoItems> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse.getResult());
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Asks api.canEditGroup with userId and groupId; groupId is an int here, although the other
     * group ids in this class are long. It uses the strict style: the unwrapped PostCanComment,
     * the server's failure, or 502 for a null response.
     */
    @Override
    public void canEditGroup(final long userId, final int groupId, final ValueCallback2<PostCanComment> callback) {

        AsyncTask<Void, Void, ApiResponse<PostCanComment>> task = new AsyncTask<Void, Void, ApiResponse<PostCanComment>>() {
            @Override
            protected ApiResponse<PostCanComment> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.canEditGroup(getCookies(), userId, groupId);
            }

            @Override
            protected void onPostExecute(ApiResponse<PostCanComment> postCanCommentResult) {
                if (callback == null || callback.isCancelled()) {
                    return;
                }
                if (postCanCommentResult != null) {
                    if (postCanCommentResult.isSuccess()) {
                        callback.onSuccess2(postCanCommentResult.getResult());
                        return;
                    } else {
                        callback.onFailure(postCanCommentResult.getCode(), postCanCommentResult.getMsg());
                        return;
                    }
                } else {
                    callback.onFailure(502, "连接服务器失败");
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Edits a group through api.editGroup with userId, title, type and summary. The whole
     * ForumResult response is delivered, and a null response produces no callback.
     */
    @Override
    public void editGroup(final long userId, final String title, final int type, final String summary, final ValueCallback2<ApiResponse<ForumResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<ForumResult>> task = new AsyncTask<Void, Void, ApiResponse<ForumResult>>() {
            @Override
            protected ApiResponse<ForumResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.editGroup(getCookies(), userId, title, type, summary);
            }

            @Override
            protected void onPostExecute(ApiResponse<ForumResult> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends dictGroupId to api.getGroupInfo and delivers the whole VfansInfoResult response. A
     * null response is dropped.
     */
    @Override
    public void getVfansInfo(final long dictGroupId, final ValueCallback2<ApiResponse<VfansInfoResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<VfansInfoResult>> task = new AsyncTask<Void, Void, ApiResponse<VfansInfoResult>>() {
            @Override
            protected ApiResponse<VfansInfoResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getGroupInfo(getCookies(), dictGroupId);
            }

            @Override
            protected void onPostExecute(ApiResponse<VfansInfoResult> apiListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiListApiResponse != null) {
                    if (apiListApiResponse.isSuccess()) {
                        callback.onSuccess2(apiListApiResponse);
                    } else {
                        callback.onFailure(apiListApiResponse.getCode(), apiListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sent without cookies, one of four requests here that carry none, the others being
     * getTopicList, getTopicDetail and getRecentPosts. It delivers the raw ApiResponse on success
     * or the server's failure, and stays silent on null.
     */
    @Override
    public void getCommentsForbidReason(final ValueCallback2<ApiResponse> callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getCommentsForbidReason();
            }

            @Override
            protected void onPostExecute(ApiResponse vfansInfoResultApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && vfansInfoResultApiResponse != null) {
                    if (vfansInfoResultApiResponse.isSuccess()) {
                        callback.onSuccess2(vfansInfoResultApiResponse);
                    } else {
                        callback.onFailure(vfansInfoResultApiResponse.getCode(), vfansInfoResultApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Results of type BaseRespone are never inspected: any non-null response goes to onSuccess2,
     * so the caller must read the outcome from the object itself, and only a null response becomes
     * onFailure with 502. api.forbidComments takes userId before postReplyId, then ifTrue and
     * reasonName, with the cookie map last.
     */
    @Override
    public void forbidComments(final long postReplyId, final long userId, final int ifTrue, final String reasonName, final ValueCallback2<BaseRespone> callback) {
        AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {
            @Override
            protected BaseRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.forbidComments(userId, postReplyId, ifTrue, reasonName, getCookies());
            }

            @Override
            protected void onPostExecute(BaseRespone respone) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (respone != null) {
                        callback.onSuccess2(respone);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId to api.lockComments with the cookie map last. As in forbidComments, every
     * non-null BaseRespone counts as success.
     */
    @Override
    public void lockComments(final String userId, final ValueCallback2<BaseRespone> callback) {
        AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {
            @Override
            protected BaseRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.lockComments(userId, getCookies());
            }

            @Override
            protected void onPostExecute(BaseRespone respone) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (respone != null) {
                        callback.onSuccess2(respone);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }


    /**
     * Sends userId to api.topComments with the cookie map last. Any non-null response is delivered
     * as success, and null becomes 502.
     */
    @Override
    public void topComments(final String userId, final ValueCallback2<BaseRespone> callback) {
        AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {
            @Override
            protected BaseRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.topComments(userId, getCookies());
            }

            @Override
            protected void onPostExecute(BaseRespone respone) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (respone != null) {
                        callback.onSuccess2(respone);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId to api.bestComments with the cookie map last, using the same BaseRespone
     * delivery as forbidComments.
     */
    @Override
    public void bestComments(final String userId, final ValueCallback2<BaseRespone> callback) {
        AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {
            @Override
            protected BaseRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.bestComments(userId, getCookies());
            }

            @Override
            protected void onPostExecute(BaseRespone respone) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (respone != null) {
                        callback.onSuccess2(respone);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Pages topics through api.getTopicList without cookies. isSuccess is not consulted here, so
     * unsuccessful responses also arrive through onSuccess2 and must be checked by the caller;
     * only a null response becomes onFailure with 502.
     */
    @Override
    public void getTopicList(final int page, final int size, final ValueCallback2<ApiResponse<MTopicResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<MTopicResult>> task = new AsyncTask<Void, Void, ApiResponse<MTopicResult>>() {
            @Override
            protected ApiResponse<MTopicResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getTopicList(page, size);
            }

            @Override
            protected void onPostExecute(ApiResponse<MTopicResult> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (apiResponse != null) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Calls api.getTopicDetail without cookies, passing IfHot through unchanged with page and
     * size. Like getTopicList, it forwards any non-null response to onSuccess2 without checking
     * isSuccess, and turns null into 502.
     */
    @Override
    public void getTopicDetail(final long topicId, final int IfHot, final int page, final int size, final ValueCallback2<ApiResponse<MPostResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<MPostResult>> task = new AsyncTask<Void, Void, ApiResponse<MPostResult>>() {
            @Override
            protected ApiResponse<MPostResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getTopicDetail(topicId, IfHot, page, size);
            }

            @Override
            protected void onPostExecute(ApiResponse<MPostResult> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (apiResponse != null) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Lists a forum's topics through api.getForumTopics with cookies, page, size and forumId.
     * Unlike getTopicList, it checks isSuccess, routing failures to onFailure, and it drops a null
     * response.
     */
    @Override
    public void getForumTopics(final int page, final int size, final long forumId, final ValueCallback2<ApiResponse<MTopicResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<MTopicResult>> task = new AsyncTask<Void, Void, ApiResponse<MTopicResult>>() {
            @Override
            protected ApiResponse<MTopicResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getForumTopics(getCookies(), page, size, forumId);
            }

            @Override
            protected void onPostExecute(ApiResponse<MTopicResult> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Searches topics through api.searchTopics with page, size, keyword and forumId. The whole
     * MTopicResult response is delivered on success, and a null response produces no callback.
     */
    @Override
    public void searchTopics(final int page, final int size, final String keyword, final long forumId, final ValueCallback2<ApiResponse<MTopicResult>> callback) {
        AsyncTask<Void, Void, ApiResponse<MTopicResult>> task = new AsyncTask<Void, Void, ApiResponse<MTopicResult>>() {
            @Override
            protected ApiResponse<MTopicResult> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.searchTopics(getCookies(), page, size, keyword, forumId);
            }

            @Override
            protected void onPostExecute(ApiResponse<MTopicResult> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && apiResponse != null) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Fetches counters through api.getAttentionCounts using only the cookies. The whole
     * MessageGlobalCounts response is delivered, and a null response is dropped.
     */
    @Override
    public void getMessageGlobalCounts(final ValueCallback2<ApiResponse<MessageGlobalCounts>> callback) {
        AsyncTask<Void, Void, ApiResponse<MessageGlobalCounts>> task = new AsyncTask<Void, Void, ApiResponse<MessageGlobalCounts>>() {
            @Override
            protected ApiResponse<MessageGlobalCounts> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getAttentionCounts(getCookies());
            }

            @Override
            protected void onPostExecute(ApiResponse<MessageGlobalCounts> apiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && (apiResponse != null)) {
                    if (apiResponse.isSuccess()) {
                        callback.onSuccess2(apiResponse);
                    } else {
                        callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Sends userId to api.recommendPost with the cookie map last. Any non-null BaseRespone is
     * delivered as success, and null becomes onFailure with 502.
     */
    @Override
    public void unlikeUser(final String userId, final ValueCallback2<BaseRespone> callback) {
        AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {
            @Override
            protected BaseRespone doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.recommendPost(userId, getCookies());
            }

            @Override
            protected void onPostExecute(BaseRespone respone) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null) {
                    if (respone != null) {
                        callback.onSuccess2(respone);
                    } else {
                        callback.onFailure(502, "连接服务器失败");
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Fetches posts through api.getRandomPosts, sent without cookies or paging. It delivers the
     * unwrapped PostList, and drops a null response.
     */
    @Override
    public void getRecentPosts(final ValueCallback2<PostList> callback) {
        AsyncTask<Void, Void, ApiResponse<PostList>> task = new AsyncTask<Void, Void, ApiResponse<PostList>>() {
            @Override
            protected ApiResponse<PostList> doInBackground(Void... params) {
                if (callback != null && callback.isCancelled()) {
                    return null;
                }
                return api.getRandomPosts();
            }

            @Override
            protected void onPostExecute(ApiResponse<PostList> postListApiResponse) {
                if (callback != null && callback.isCancelled()) {
                    return;
                }
                if (callback != null && postListApiResponse != null) {
                    if (postListApiResponse.isSuccess()) {
                        callback.onSuccess2(postListApiResponse.getResult());
                    } else {
                        callback.onFailure(postListApiResponse.getCode(), postListApiResponse.getMsg());
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }
}
