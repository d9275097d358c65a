/*
 * The six BS2 service calls, one request each: single upload, delete, and the multipart steps. A
 * multipart upload runs init, then uploadPart for each part, then complete, passing the upload id
 * from init to each step. getLastPart lets a resumed upload find where it stopped.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.DeleteRequest;
import com.yy.yycloud.bs2.model.DeleteResult;
import com.yy.yycloud.bs2.model.GetLastPartRequest;
import com.yy.yycloud.bs2.model.GetLastPartResult;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadResult;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.model.UploadPartResult;

/**
 * The BS2 blob store operations, one HTTP request each.
 */
interface BS2 {
    UploadOnceResult uploadOnce(UploadOnceRequest request);

    InitMultiPartUploadResult initMultiPartUpload(InitMultiPartUploadRequest request);

    GetLastPartResult getLastPart(GetLastPartRequest request);

    UploadPartResult uploadPart(UploadPartRequest request);

    CompleteMultiPartUploadResult completeMultiPartUpload(CompleteMultiPartUploadRequest request);

    DeleteResult delete(DeleteRequest request);
}
