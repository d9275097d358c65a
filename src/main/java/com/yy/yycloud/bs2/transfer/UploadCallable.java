/*
 * Runs one upload to a bucket key, either as a single request or as a multipart upload that can
 * resume from a given upload id. call picks the path, and each step then checks the shared cancel
 * flag, fires progress events to the listener and records timings into a stats record. That record
 * is reported once the call ends, whatever the outcome. State, bytes sent and the last exception
 * live in fields that another thread can poll through the getters, and cancel hands back the
 * resume record built once an upload id exists for a file source.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.GetLastPartRequest;
import com.yy.yycloud.bs2.model.GetLastPartResult;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.model.UploadPartResult;
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.TxUploadStat;
import com.yy.yycloud.bs2.transfer.model.UploadResult;
import com.yy.yycloud.bs2.utility.Logger;
import com.yy.yycloud.bs2.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

class UploadCallable implements Callable<UploadResult> {

    private static Logger log = Logger.getLogger(UploadCallable.class);

    /**
     * Part size used when none is given; whatever size is chosen is then clamped between
     * MIN_BLOCK_SIZE and MAX_BLOCK_SIZE.
     */
    private static final long DEFAULT_BLOCK_SIZE = 512 * 1024;//512KB
    private static final long MIN_BLOCK_SIZE = 100 * 1024;//100KB
    private static final long MAX_BLOCK_SIZE = 4 * 1024 * 1024;//4MB 

    private BS2 bs2Client;
    private String bucket;
    private String key;
    /**
     * Null for a new upload; when given, the multipart path resumes it. Either way it is replaced
     * by the id the server reports or creates.
     */
    private String uploadId;
    private InputStream input;
    /**
     * Only used to build the resume record; the bytes themselves are always read from input.
     */
    private File file;
    /**
     * Declared total length, or -1 when unknown. For a new upload, -1 forces the multipart path
     * and turns off the length checks.
     */
    private volatile long size = 0;
    private boolean forceOnceUpload;

    private BS2SessionCredentials requestCredentials;
    private Integer retryTimes;
    private Integer retryInterval;
    private Integer connectTimeout;
    private Integer readTimeout;
    private Integer writeTimeout;
    private Map<String, String> customQueryParameters;
    private Map<String, String> customRequestHeaders;
    private DnsResolver dnsResolver;
    private ProgressListener progressListener;

    private Long blockSize;
    /**
     * Set by abort or cancel and acted on only at checkCanceled calls, so a request already sent
     * runs to its end before the cancel takes effect.
     */
    private boolean isCanceled = false;

    /**
     * Bytes accepted so far. On resume it starts from the server's current size, and every
     * progress event carries it.
     */
    private volatile long bytesCompleted = 0;
    private Transfer.TransferState state = Transfer.TransferState.Waiting;

    private BS2ClientException exception;

    /**
     * Stays null until handleGetUploadId runs with a file source.
     */
    private PersistableUpload persistUpload = null;

    /**
     * Generated once per callable and sent as the txrequestid query parameter on every request of
     * this upload.
     */
    private String requestId;
    
    private TxUploadStat txStat;
            
    public UploadCallable(BS2 bs2Client, String bucket, String key, String uploadId, InputStream input, File file, long size, Long partSize,
            boolean forceOnceUpload, BS2SessionCredentials requestCredentials, Integer retryTimes, Integer retryInterval, Integer connectTimeout, Integer readTimeout, Integer writeTimeout,
            Map<String, String> customQueryParameters, Map<String, String> customRequestHeaders, DnsResolver dnsResolver, ProgressListener progressListener) {
        this.bs2Client = bs2Client;
        this.bucket = bucket;
        this.key = key;
        this.uploadId = uploadId;
        this.input = input;
        this.file = file;
        this.size = size;
        this.forceOnceUpload = forceOnceUpload;
        this.requestCredentials = requestCredentials;
        this.retryTimes = retryTimes;
        this.retryInterval = retryInterval;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.customQueryParameters = customQueryParameters;
        this.customRequestHeaders = customRequestHeaders;
        this.dnsResolver = dnsResolver;
        this.progressListener = progressListener;
        // Clamp example: null gives 512KB, 50KB is raised to 100KB and 10MB is lowered to 4MB.
        this.blockSize = (partSize != null) ? partSize : DEFAULT_BLOCK_SIZE;
        this.blockSize = Math.max(blockSize, MIN_BLOCK_SIZE);
        this.blockSize = Math.min(blockSize, MAX_BLOCK_SIZE);

        this.requestId = Utility.generateRequestId();
        
        this.txStat = new TxUploadStat();
        this.txStat.calledTick = System.currentTimeMillis();
        this.txStat.txRequestId = this.requestId;
        this.txStat.bucketName = bucket;
        this.txStat.keyName = key;
        this.txStat.uploadId = uploadId;
        this.txStat.forceOnceUpload = forceOnceUpload ? 1 : 0;
        this.txStat.confPartSize = this.blockSize;
        this.txStat.confRetryTimes = retryTimes;
        this.txStat.confRetryInterval = retryInterval;
        this.txStat.confConnectTimeout = connectTimeout;
        this.txStat.confReadTimeout = readTimeout;
        this.txStat.confWriteTimeout = writeTimeout;
        
        this.txStat.totalUploadParts = 0;
        this.txStat.totalUploadBytes = 0L;
        // An unknown length (-1) is recorded as null.
        this.txStat.fileSize = (size == -1) ? null : size;
    }
    
    private void info(String msg, Object ... args) {
        // The hash code prefix tells apart the log lines of uploads running at the same time.
        log.info(String.format("[%d] ", this.hashCode()) + String.format(msg, args));
    }
    
    private void warn(String msg, Object ... args) {
        log.warn(String.format("[%d] ", this.hashCode()) + String.format(msg, args));
    }
    
    /**
     * The cancel check comes before the state change, so an upload canceled before it ran never
     * reports a start.
     */
    private void handleStart() throws InterruptedException {
        checkCanceled();
        state = Transfer.TransferState.InProgress;
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_STARTED_EVENT, bytesCompleted));
    }

    /**
     * Builds the resume record only for file sources, with Windows separators turned into forward
     * slashes, and hands it to the listener. It must run after uploadId is known, because the
     * record captures it.
     */
    private void handleGetUploadId() throws InterruptedException {
        checkCanceled();
        if (file == null) {
            return;
        }
        persistUpload = new PersistableUpload(bucket, key, file.getPath().replace("\\", "/"), uploadId, blockSize);
        progressListener.onPersistableTransfer(persistUpload);
    }

    private void handlePartStart() throws InterruptedException {
        checkCanceled();
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_PART_STARTED_EVENT, bytesCompleted));
    }

    private void handlePartComplete() throws InterruptedException {
        checkCanceled();
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_PART_COMPLETED_EVENT, bytesCompleted));
    }

    /**
     * The cancel check comes before the Completed state, so a cancel that arrives after the last
     * server call still ends as Canceled.
     */
    private void handleComplete() throws InterruptedException {
        checkCanceled();
        state = Transfer.TransferState.Completed;
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_COMPLETED_EVENT, bytesCompleted));
    }

    /**
     * An exception raised while a cancel is pending is reported as a cancel rather than a failure.
     */
    private void handleFailed() {
        if (isCanceled()) {
            handleCanceled();
            return;
        }
        state = Transfer.TransferState.Failed;
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_FAILED_EVENT, bytesCompleted));
    }

    private void handleCanceled() {
        state = Transfer.TransferState.Canceled;
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_CANCELED_EVENT, bytesCompleted));
    }

    /**
     * Copies the caller's extra headers and query parameters and adds the transfer request id
     * after them. Retry and timeout settings are applied only when given, so the request keeps its
     * own defaults otherwise. Credentials and the DNS resolver are passed through as they are.
     */
    private void setCommonParam(BS2WebServiceRequest<? extends BS2WebServiceRequest> request) {
        if (customRequestHeaders != null) {
            for (Map.Entry<String, String> entry : customRequestHeaders.entrySet()) {
                request.putCustomRequestHeader(entry.getKey(), entry.getValue());
            }
        }

        if (customQueryParameters != null) {
            for (Map.Entry<String, String> entry : customQueryParameters.entrySet()) {
                request.putCustomQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        request.putCustomQueryParameter("txrequestid", requestId);

        if (retryTimes != null) {
            request.withRetryTimes(retryTimes);
        }
        if (retryInterval != null) {
            request.withRetryInterval(retryInterval);
        }
        if (connectTimeout != null) {
            request.withConnectTimeout(connectTimeout);
        }
        if (readTimeout != null) {
            request.withReadTimeout(readTimeout);
        }
        if (writeTimeout != null) {
            request.withWriteTimeout(writeTimeout);
        }

        request.withRequestCredentials(requestCredentials)
                .withDnsResolver(dnsResolver);
    }

    /**
     * Keeps the failure for getException, wrapping anything that is not already a
     * BS2ClientException.
     */
    private void setException(Exception ex) {
        if (ex instanceof BS2ClientException) {
            exception = (BS2ClientException) ex;
        } else {
            exception = new BS2ClientException(ex.toString(), ex);
        }
    }

    @Override
    public UploadResult call() throws InterruptedException {
        info("bucket :%s, key :%s, uploadId :%s , size :%d , blockSize :%d, retryTimes : %d, retryInterval : %d, connectTimeout :%d, readTimeout :%d, writeTimeout :%d, forceOnceUpload : %b",
                bucket, key, uploadId, size, blockSize, retryTimes, retryInterval, connectTimeout, readTimeout, writeTimeout, forceOnceUpload);
        try {
            this.txStat.startTick = System.currentTimeMillis();
            
            // A single request is used only for a new upload whose known size fits in one block,
            // or when forced. For example, 300KB with a 512KB block goes in one request, while an
            // unknown size (-1) or a resume goes multipart.
            if ((uploadId == null && size != -1 && size <= blockSize) || this.forceOnceUpload) {
                return OnceUpload();
            } else {
                return MultipartUpload();
            }
        } catch (InterruptedException ie) {
            warn("uploadcallable canceled, e :%s", ie.toString());
            this.txStat.canceled = 1;
            handleCanceled();
            throw ie;
        } catch (Exception ex) {
            warn("uploadcallable throws exception, e :%s", ex.toString());
            this.txStat.exception = Utility.getStackTrace(ex);
            setException(ex);
            handleFailed();
            throw ex;
        } finally {
            // Runs on every exit path, so each call reports its stats record exactly once.
            this.txStat.endTick = System.currentTimeMillis();
            StatReporter.report(this.txStat);
        }
    }

    /**
     * Sends the whole stream in one request with the declared size, counts the bytes the server
     * reports, and builds the result from its etag and download URL.
     */
    private UploadResult OnceUpload() throws InterruptedException {
        handleStart();
        info("once upload starts");
        checkCanceled();
        
        this.txStat.onceUploadTick = System.currentTimeMillis();
        UploadOnceRequest request = new UploadOnceRequest();
        setCommonParam(request);
        request.withBucketName(bucket)
                .withKeyName(key)
                .withInput(input)
                .withSize(size);

        // Blocks until the request finishes; the cancel flag is not looked at during it.
        UploadOnceResult uploadOnceResult = bs2Client.uploadOnce(request);

        info("once upload complete, etag :%s, bytesTransfered :%d", uploadOnceResult.getETag(), uploadOnceResult.getBytesTransfered());
        bytesCompleted += uploadOnceResult.getBytesTransfered();
        
        this.txStat.totalUploadParts = 1;
        this.txStat.totalUploadBytes = bytesCompleted;
        
        handleComplete();
        UploadResult result = new UploadResult();
        result.setETag(uploadOnceResult.getETag());
        result.setDownloadUrl(uploadOnceResult.getDownloadUrl());
        return result;
    }

    /**
     * Obtains an upload id (resumed or new) and moves the stream past the bytes already stored. It
     * then uploads numbered parts of blockSize until one comes back empty, and finally commits the
     * part count.
     */
    private UploadResult MultipartUpload() throws InterruptedException {
        int start = 0;
        handleStart();

        if (uploadId != null) {
            handleGetUploadId();
            info("upload is continue upload, get last part");
            checkCanceled();
            this.txStat.getLastPartTick = System.currentTimeMillis();
            
            GetLastPartRequest request = new GetLastPartRequest();
            setCommonParam(request);

            request.withBucketName(bucket)
                    .withKeyName(key)
                    .withUploadId(uploadId);

            GetLastPartResult getLastPartResult = bs2Client.getLastPart(request);

            uploadId = getLastPartResult.getUploadId();
            // Resume example: a last part of 4 with 2.5MB stored gives a start of 5 and skips
            // 2.5MB of input.
            start = getLastPartResult.getPartNumber() + 1;
            // Overwritten rather than added to, because the server's size already covers every
            // earlier part.
            bytesCompleted = getLastPartResult.getCurrentSize();
            info(String.format("get last part succ, uploadId %s, partnumber %s, bytesCompleted %d", uploadId, start, bytesCompleted));
            
            this.txStat.lastUploadParts = start;
            this.txStat.lastUploadBytes = bytesCompleted;
            this.txStat.totalUploadParts = start;
            this.txStat.totalUploadBytes = bytesCompleted;
        } else {
            info("uploadtype is new, init multipart upload");
            checkCanceled();
            this.txStat.initUploadTick = System.currentTimeMillis();
            
            InitMultiPartUploadRequest request = new InitMultiPartUploadRequest();
            setCommonParam(request);

            request.withBucketName(bucket)
                    .withKeyName(key);

            uploadId = bs2Client.initMultiPartUpload(request).getUploadId();
            info("init multipart upload succ, uploadId %s", uploadId);
            handleGetUploadId();
        }
        
        this.txStat.uploadId = uploadId;

        // The stream must be advanced past the bytes the server already holds. InputStream.skip
        // may skip fewer bytes than asked, so a short skip fails the upload.
        if (bytesCompleted > 0) {
            try {
                long skipResult = input.skip(bytesCompleted);
                if (skipResult != bytesCompleted) {
                    throw new BS2ClientException("continue upload , unable to seek to last position");
                }
            } catch (IOException io) {
                io.printStackTrace();
                throw new BS2ClientException(io.toString(), io);
            }
        }
        
        this.txStat.uploadPartsTick = System.currentTimeMillis();
        
        // Every part reads from the same stream, so parts are sent one after another in stream
        // order, numbered from start.
        for (int partNumber = start;; ++partNumber) {
            handlePartStart();
            info("upload part, partSize :%d,  partNumber: %d", blockSize, partNumber);
            checkCanceled();

            UploadPartRequest request = new UploadPartRequest();
            setCommonParam(request);

            request.withBucketName(bucket)
                    .withKeyName(key)
                    .withUploadId(uploadId)
                    .withPartNumber(partNumber)
                    .withPartSize(blockSize)
                    .withInput(input);

            // The byte count the server reports for this part drives both the progress total and
            // the end-of-input test below.
            UploadPartResult uploadPartResult = bs2Client.uploadPart(request);
            info("multipart upload succ , bytesTransfered: %d", uploadPartResult.getBytesTransfered());

            bytesCompleted += uploadPartResult.getBytesTransfered();
            handlePartComplete();

            // an empty part means the input is exhausted
            if (uploadPartResult.getBytesTransfered() == 0) {
                // An empty stream, or a known size that the bytes sent do not match, fails instead
                // of being committed.
                if (bytesCompleted == 0) {
                    throw new BS2ClientException("input stream is empty");
                }
                if (size != -1 && bytesCompleted != size) {
                    throw new BS2ClientException("input stream size not equals to size param");
                }
                info("complete multipart upload , bytesCompleted: %d", bytesCompleted);
                checkCanceled();

                this.txStat.completeUploadTick = System.currentTimeMillis();
                
                CompleteMultiPartUploadRequest completeMultiPartUploadRequest = new CompleteMultiPartUploadRequest();
                setCommonParam(completeMultiPartUploadRequest);

                // The empty part is not counted: parts 0 to 3 with data and an empty part 4 commit
                // a count of 4.
                completeMultiPartUploadRequest.withBucketName(bucket)
                        .withKeyName(key)
                        .withUploadId(uploadId)
                        .withPartCount(partNumber);

                CompleteMultiPartUploadResult completeMultiPartUploadResult = bs2Client.completeMultiPartUpload(completeMultiPartUploadRequest);
                info("complete multipart upload upload succ , etag %s", completeMultiPartUploadResult.getETag());

                handleComplete();

                UploadResult result = new UploadResult();
                result.setETag(completeMultiPartUploadResult.getETag());
                result.setDownloadUrl(completeMultiPartUploadResult.getDownloadUrl());
                return result;
            }
            
            // Stats count parts as partNumber + 1 because numbering starts at 0.
            this.txStat.totalUploadParts = partNumber + 1;
            this.txStat.totalUploadBytes = bytesCompleted;
            // Once more bytes than the declared size have been sent, the upload fails at once
            // without waiting for the stream to end.
            if ((size != -1 && bytesCompleted > size)) {
                throw new BS2ClientException("input stream size not equals to size param");
            }
        }
    }

    /**
     * Only raises the flag; the running call notices it at its next checkCanceled.
     */
    public void abort() {
        isCanceled = true;
    }

    /**
     * Same as abort, but also returns the resume record, which is null for stream sources or
     * before an upload id is known.
     */
    public PersistableUpload cancel() {
        isCanceled = true;
        return persistUpload;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Cancellation is signalled by this InterruptedException, which call turns into the Canceled
     * state.
     */
    public void checkCanceled() throws InterruptedException {
        if (isCanceled()) {
            throw new InterruptedException("upload is interrupted");
        }
    }

    public Transfer.TransferState getState() {
        return state;
    }

    public long getBytesTransferred() {
        return bytesCompleted;
    }

    /**
     * -1 when the length is unknown.
     */
    public long getTotalBytesToTransfer() {
        return size;
    }

    public BS2ClientException getException() {
        return exception;
    }
}
