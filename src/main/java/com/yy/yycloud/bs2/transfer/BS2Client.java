/*
 * Sends blob-store operations over HTTP through OkHttp: single-shot upload, the multipart steps
 * (init, get last part, upload part, complete) and delete. Each public operation checks its
 * request, picks a host, path and base query, and hands off to execute. execute resolves
 * addresses, signs each attempt with a session token, retries on 5xx and I/O errors, and reports
 * timing stats. The multipart calls share state only through the token string
 * "v1/<zone>/<uploadId>" that initMultiPartUpload returns and the later calls parse, and the zone
 * becomes the target host. Every response that execute returns is still open, so the caller must
 * close it.
 */
package com.yy.yycloud.bs2.transfer;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.selbezo.netapi.http.HttpEngine;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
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
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;
import com.yy.yycloud.bs2.stat.model.RequestStat;
import com.yy.yycloud.bs2.utility.Logger;
import com.yy.yycloud.bs2.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Instance-level credentials and resolver are defaults, and each request may override either one;
 * the shared OkHttpClient is only ever used as a template that execute clones.
 */
class BS2Client implements BS2 {
	private static final String BS2FILENAME_HEADER = "x-bs2-filename";
	private static final String ETAG_HEADER = "ETag";
	private static final String AUTH_HEADER = "Authorization";
	private static final String HOST_HEADER = "Host";
	private static final String CONTENTTYPE_HEADER = "Content-Type";
	/**
	 * The value of this response header is copied into the per-attempt stats and into any response
	 * exception.
	 */
	private static final String ERRCODE_HEADER = "error-code";
	/**
	 * Used when the request's custom headers carry no entry under the exact key "Content-Type".
	 */
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";
	private static final String PUT_METHOD = "PUT";
	private static final String DELETE_METHOD = "DELETE";
	private static final String BS2_DOMAIN = ".api.blobstore.example";
	private static final String BS2_UPLOAD_DOMAIN = ".ul.blobstore.example";
	private static final String BS2_DOWNLOAD_DOMAIN = ".dl.blobstore.example";
	/**
	 * Counts extra attempts after the first, so 2 allows up to 3 attempts in total.
	 */
	private static final int DEFAULT_RETRY_TIMES = 2;
	private static final int DEFAULT_RETRY_INTERVAL = 2000; // ms
	private static final int DEFAULT_CONNECT_TIMEOUT = 30000; // ms
	private static final int DEFAULT_READ_TIMEOUT = 120000; // ms
	private static final int DEFAULT_WRITE_TIMEOUT = 120000; // ms

	/**
	 * 16*1024*1024 = 16,777,216 bytes; the whole body is held in one byte array, so this caps
	 * memory per request.
	 */
	private static final long MAX_SIZE_PER_REQUEST = 16*1024*1024;

	private static Logger log = Logger.getLogger(BS2Client.class);

	/**
	 * May stay null when the no-credential constructors are used; execute then rejects the call
	 * unless the request supplies its own credentials.
	 */
	private BS2SessionCredentials credentials;
	/**
	 * Null means no resolution, and requests connect to the hostname itself.
	 */
	private DnsResolver clientResolver;
	private OkHttpClient client;

	public BS2Client() {
		this(null, null);
	}

	public BS2Client(DnsResolver resolver) {
		this(null, resolver);
	}

	public BS2Client(BS2SessionCredentials credentials) {
		this(credentials, null);
	}

	public BS2Client(BS2SessionCredentials credentials, DnsResolver resolver) {
		this.credentials = credentials;
		this.clientResolver = resolver;

		client = new OkHttpClient();
		// Connections go out directly and ignore any system proxy settings.
		client.setProxy(Proxy.NO_PROXY);
	}

	/**
	 * Always throws, so a call to it ends the caller's current path; transport failures surface as
	 * Service-type errors with the cause attached.
	 */
	private void throwHttpClientException(Exception e) {
		log.warn("throw http client exception : %s", e.toString());
		BS2ServiceException se = new BS2ServiceException(e.toString(), e);
		se.setErrorType(BS2ServiceException.ErrorType.Service);
		throw se;
	}

	/**
	 * Always throws, carrying the HTTP status, the error-code header (possibly null) and the raw
	 * response body.
	 */
	private void throwHttpReponseException(int statusCode, String errCode, String content) {
		log.warn("throw http response exception : statusCode = %d, errorCode = %s", statusCode, errCode);
		BS2ServiceException se = new BS2ServiceException("server http response code invalid");
		se.setErrorType(BS2ServiceException.ErrorType.Service);
		se.setStatusCode(statusCode);
		se.setErrorCode(errCode);
		se.setRawResponseContent(content);
		throw se;
	}

	/**
	 * A null map adds nothing and entries with empty keys are skipped; execute sets Authorization
	 * and Host after this, and header() replaces earlier values, so custom values for those two
	 * never reach the server.
	 */
	private void addCustomHeaders(Request.Builder builder, Map<String, String> headers) {
		if (headers == null) {
			return;
		}

		for (Map.Entry<String, String> entry : headers.entrySet()) {
			if (entry.getKey().length() == 0) {
				continue;
			}
			builder.header(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Appends the request's custom parameters to a base query, skipping empty keys and any key
	 * that matches a reserved name case-insensitively. For example, base "?uploadid=abc" with
	 * reserved "uploadid|partnumber" and params {UploadId=x, bcrequestid=r1} gives
	 * "?uploadid=abc&bcrequestid=r1".
	 */
	private String addCustomQueryString(String query, Map<String, String> params, String reservedParams) {
		if (params == null) {
			return query;
		}

		// An empty reservedParams yields one empty name, which can never match because empty keys
		// are already skipped.
		String[] reserved = reservedParams.split("\\|");

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey().length() == 0) {
				continue;
			}

			boolean dupReserved = false;
			for (String rp : reserved) {
				if (rp.toLowerCase().equals(entry.getKey().toLowerCase())) {
					dupReserved = true;
					break;
				}
			}

			if (dupReserved) {
				continue;
			}

			// The first appended pair opens the query with "?" when the base is empty, as in
			// uploadOnce and delete; later pairs are joined with "&".
			if (query.length() == 0) {
				query += String.format("?%s=%s",
						URLEncoder.encode(entry.getKey()),
						URLEncoder.encode(entry.getValue())
						);
			}
			else {
				query += String.format("&%s=%s",
						URLEncoder.encode(entry.getKey()),
						URLEncoder.encode(entry.getValue())
						);
			}
		}

		return query;
	}

	/**
	 * Returns null when there is no resolver, which getAddr treats as "use the hostname". A null
	 * or empty result is an error rather than a fallback, and other resolver failures are wrapped
	 * as client exceptions.
	 */
	private List<String> getIpList(String hostname, DnsResolver resolver) {
		if (resolver == null) {
			return null;
		}
		try {
			List<String> list = resolver.resovle(hostname);
			if (list == null || list.size() == 0) {
				throw new BS2ClientException("iplist from dns resolver is empty, check implemention");
			}
			// The shuffle is done in place on the resolver's list, so attempts start at a random
			// address rather than always at the first.
			Collections.shuffle(list);

			return list;
		}
		catch (BS2ClientException e) {
			throw e;
		}
		catch (Exception e) {
			throw new BS2ClientException(e.toString(), e);
		}
	}

	/**
	 * Rotates through the list starting after the last address used. With [a,b,c], last "" gives
	 * indexOf -1 and then index 0 (a); last "c" gives index 3, which wraps to 0 (a).
	 */
	private String getAddr(String host, List<String> ipList, String last) {
		if (ipList == null) {
			return host;
		}

		if (ipList.size() == 1) {
			return ipList.get(0);
		}

		int index = ipList.indexOf(last);
		index++;
		if (index >= ipList.size()) {
			index = 0;
		}
		return ipList.get(index);
	}

	/**
	 * Used only for the pause between retries.
	 */
	private void sleep(int ms) {
		try {
			TimeUnit.MILLISECONDS.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the connection held by a response whose body the caller does not read.
	 */
	private void closeResponse(Response response) {
		try {
			response.body().close();
		} catch (IOException e) {
			log.warn("close response exception %s", e.toString());
		}
	}

	/**
	 * Runs one logical request with retries and returns the first successful response, still open.
	 * Otherwise it throws: a BS2ServiceException for HTTP or transport failures, or a
	 * BS2ClientException for local failures.
	 */
	private Response execute(String bucket, String key, 
			BS2WebServiceRequest<? extends BS2WebServiceRequest> request,
			String method, String host, String path, String query, String reserved, byte[] data) {
		Response response = null;
		String transId = null;
		// txrequestid is only read here for stats; it stays in the custom parameters, so it is
		// also sent in the query.
		if (request.getCustomQueryParameters() != null) {
			transId = request.getCustomQueryParameters().get("txrequestid");
		}
		String txId = transId;
		String requestId = Utility.generateRequestId();
		// A fresh id for each call, placed in the custom parameters so addCustomQueryString sends
		// it to the server.
		request.putCustomQueryParameter("bcrequestid", requestId);
		String reqID = requestId;
		String serverIp = "";
		String serverHost = host;

		// The query is built once, before the retry loop, so every attempt sends the same query
		// and request id.
		query = addCustomQueryString(query, request.getCustomQueryParameters(), reserved);

		// Per-request settings override the instance defaults field by field; any unset value
		// falls back to the constants above.
		BS2SessionCredentials reqCredentials = request.getRequestCredentials() == null ? credentials : request.getRequestCredentials();
		Utility.rejectNull(reqCredentials, "credentials is not setted");
		Integer cfgRetryTimes = request.getRetryTimes() == null ? DEFAULT_RETRY_TIMES : request.getRetryTimes();
		Integer cfgRetryInterval = request.getRetryInterval() == null ? DEFAULT_RETRY_INTERVAL : request.getRetryInterval();
		Integer cfgConnectTimeout =  request.getConnectTimeout() == null ? DEFAULT_CONNECT_TIMEOUT : request.getConnectTimeout();
		Integer cfgReadTimeout = request.getReadTimeout() == null ? DEFAULT_READ_TIMEOUT : request.getReadTimeout();
		Integer cfgWriteTimeout = request.getWriteTimeout() == null ? DEFAULT_WRITE_TIMEOUT : request.getWriteTimeout();
		String contentType = request.getCustomRequestHeaders() == null ? null : request.getCustomRequestHeaders().get(CONTENTTYPE_HEADER);
		if (contentType == null) {
			contentType = DEFAULT_CONTENT_TYPE;
		}

		// This stat covers the whole call, and a RequestStat is created for each attempt.
		BS2ClientStat stat = new BS2ClientStat();
		stat.txRequestId = txId;
		stat.bcRequestId = requestId;
		stat.bucketName = bucket;
		stat.keyName = key;
		stat.host = host;
		stat.method = method;
		stat.path = path;
		stat.queryString = query;
		stat.confRetryTimes = cfgRetryTimes;
		stat.confRetryInterval = cfgRetryInterval;
		stat.confConnectTimeout = cfgConnectTimeout;
		stat.confReadTimeout = cfgReadTimeout;
		stat.confWriteTimeout = cfgWriteTimeout;
		stat.bodyLength = data == null ? null : (long)data.length;

		// Timeouts are set on a clone so that requests with different settings never change the
		// shared client.
		OkHttpClient client = this.client.clone();
		client.setConnectTimeout(cfgConnectTimeout, TimeUnit.MILLISECONDS);
		client.setReadTimeout(cfgReadTimeout, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(cfgWriteTimeout, TimeUnit.MILLISECONDS);

		try {
			stat.startTick = System.currentTimeMillis();

			long tickStart = System.currentTimeMillis();
			DnsResolver resolver = request.getDnsResolver() == null ? clientResolver : request.getDnsResolver();
			// DNS is resolved once per call, not per attempt; retries rotate through this same
			// list.
			List<String> ipList = getIpList(host, resolver);
			stat.dnsTime = System.currentTimeMillis() - tickStart;
			stat.resovledIp = ipList == null ? serverHost : Utility.joinString(",", ipList);

			int triedTimes = 0;
			String url = "";
			// triedTimes is incremented at the start of each attempt, so with cfgRetryTimes = 2
			// the attempts are numbered 1, 2 and 3; after attempt 3, "3 <= 2" fails and the error
			// is thrown instead of retried.
			while(triedTimes <= cfgRetryTimes) {
				// Cleared each attempt so that the call-level stat ends with the outcome of the
				// last attempt only.
				stat.statusCode = null;
				stat.errorCode = null;

				RequestStat reqStat = new RequestStat();
				reqStat.txRequestId = txId;
				reqStat.bcRequestId = reqID;;
				reqStat.bucketName = bucket;
				reqStat.keyName = key;
				reqStat.host = host;
				reqStat.method = method;
				reqStat.path = path;
				reqStat.queryString = query;
				reqStat.bodyLength = data == null ? null : (long)data.length;

				try {
					reqStat.startTick = System.currentTimeMillis();
					triedTimes++;
					stat.triedTimes = triedTimes;

					tickStart = System.currentTimeMillis();
					// A token is requested on every attempt, scoped to bucket, key and method.
					String token = reqCredentials.getSessionToken(bucket, key, method);
					reqStat.tokenTime = System.currentTimeMillis() - tickStart;

					Request.Builder builder = new Request.Builder();
					addCustomHeaders(builder, request.getCustomRequestHeaders());

					// POST and PUT require a body, although an empty array is accepted, as
					// initMultiPartUpload sends. GET and DELETE ignore data, which then only feeds
					// bodyLength.
					if (method.equals(GET_METHOD)) {
						builder.get();
					}
					else if (method.equals(POST_METHOD)) {
						Utility.rejectNull(data, "data is not setted");
						builder.post(RequestBody.create(MediaType.parse(contentType), data));
					}
					else if (method.equals(PUT_METHOD)) {
						Utility.rejectNull(data, "data is not setted");
						builder.put(RequestBody.create(MediaType.parse(contentType), data));
					}
					else if (method.equals(DELETE_METHOD)) {
						builder.delete();
					}
					else {
						throw new IllegalArgumentException("invalid method name");
					}

					// The previous attempt's address is passed in, so each retry moves to the next
					// resolved IP.
					serverIp = getAddr(host, ipList, serverIp);
					reqStat.serverIp = serverIp;

					// When an IP was resolved it becomes the URL authority, and the Host header
					// below still carries the real hostname.
					url = HttpEngine.localize(String.format("http://%s/%s%s", serverIp, path, query));
					Request req = builder.url(url).header(AUTH_HEADER, token).header(HOST_HEADER, host).build();

					log.info("execute request , method:%s, url: %s, host: %s, path: %s , triedTimes: %d , contentType: %s", method, url, host, path, triedTimes, contentType);

					long reqTick = System.currentTimeMillis();
					response = client.newCall(req).execute();
					reqStat.requestTime = System.currentTimeMillis() - reqTick;

					log.info("execute request statuscode:%d , method:%s, url: %s , path : %s ", response.code(), method, url, path);

					reqStat.statusCode = String.valueOf(response.code());
					reqStat.errorCode = response.header(ERRCODE_HEADER);

					stat.statusCode = reqStat.statusCode;
					stat.errorCode = reqStat.errorCode;

					// Only 5xx responses are retried while attempts remain; any other failure
					// status is raised at once with its body.
					if (!response.isSuccessful()) {
						if (response.code() >= 500 && triedTimes <= cfgRetryTimes) {
							log.warn("execute request server internal error,try again. statuscode:%d , method:%s, url: %s , path: %s ",
									response.code(), method, url, path );
							sleep(cfgRetryInterval);
							continue;
						}
						else {
							throwHttpReponseException(response.code(), response.header(ERRCODE_HEADER), response.body().string());
						}
					}
					else {
						reqStat.endTick = System.currentTimeMillis();
						// Returned open; the caller reads or closes the body.
						return response;
					}
				} 
				catch (BS2ClientException e) {
					reqStat.exception = Utility.getStackTrace(e);
					throw e;
				}
				catch (ProtocolException e) {
					reqStat.exception = Utility.getStackTrace(e);
					throwHttpClientException(e);
				}
				catch (IOException e) {
					reqStat.exception = Utility.getStackTrace(e);
					if (triedTimes <= cfgRetryTimes) {
						log.warn("execute request server connect error,try again. exception %s, host: %s , path: %s ",
								e.toString(), host, path );
						sleep(cfgRetryInterval);
						continue;
					}
					else {
						throwHttpClientException(e);
					}
				}
				catch (Exception e) {
					reqStat.exception = Utility.getStackTrace(e);
					e.printStackTrace();
					log.warn("execute request client exception. exception %s, host: %s , path: %s ",
							e.toString(), host, path );
					throw new BS2ClientException(e.toString(), e);
				}
				finally {
					reqStat.endTick = System.currentTimeMillis();
					StatReporter.report(reqStat);
				}
			}
		} catch (BS2ServiceException e) {
			stat.exception = Utility.getStackTrace(e);
			throw e;
		} catch (Exception e) {
			stat.exception = Utility.getStackTrace(e);
			throw new BS2ClientException(e.toString(), e);
		}
		finally {
			stat.endTick = System.currentTimeMillis();
			StatReporter.report(stat);
		}

		// Each iteration returns, continues or throws, and continue only happens while attempts
		// remain, so the loop never exits normally.
		throw new IllegalStateException("unreachable code");
	}

	/**
	 * Reads until the buffer is full or the stream ends, and returns a trimmed copy when it ends
	 * early. For example, size 11 with a 10-byte stream returns 10 bytes.
	 */
	private byte[] readInput(InputStream stream, int size) {
		int readed = 0;
		byte[] buf = new byte[size];
		try {
			while (readed < buf.length) {
				int ret = stream.read(buf, readed, buf.length - readed);
				if (ret != -1) {
					readed += ret;
				}
				else {
					break;
				}
			}

			return readed < size ? Arrays.copyOf(buf, readed) : buf;
		}
		catch (IOException e) {
			log.warn("read inputstream exception %s, uploadId: %d", e.toString(), size);
			throw new BS2ClientException(e.toString(), e);
		}
	}


	/**
	 * Packs zone and uploadId into the single string callers carry between multipart calls, for
	 * example zone z1 and id abc give "v1/z1/abc".
	 */
	private String uploadToken(String zone, String uploadId) {
		return String.format("v1/%s/%s", zone, uploadId);
	}

	private static class UploadToken {
		public String zone;
		public String uploadId;
	};

	/**
	 * Reverses uploadToken: "v1/z1/abc" gives zone z1 and uploadId abc. "v1/z1/" splits to 2 parts
	 * because trailing empty strings are dropped, so it fails the format check, while "v1//abc"
	 * fails the empty-zone check.
	 */
	private UploadToken parseUploadToken(String uploadToken) {
		Utility.rejectNull(uploadToken, "upload token can't be null");
		Utility.rejectEmptyValue(uploadToken, "upload token can't be empty string");

		String[] tokens = uploadToken.split("/");
		if (tokens.length != 3 || !tokens[0].equals("v1")) {
			throw new IllegalArgumentException("upload token format error");
		}

		String zone = tokens[1];
		String uploadId = tokens[2];

		Utility.rejectEmptyValue(uploadId, "uploadId can't be empty string");
		Utility.rejectEmptyValue(zone, "zone can't be empty string");

		UploadToken token = new UploadToken();
		token.zone = zone;
		token.uploadId = uploadId;

		return token;
	}


	/**
	 * Buffers the whole input and sends it in one PUT to the bucket's upload host. An empty key is
	 * allowed here, and the name then comes from the x-bs2-filename response header.
	 */
	public UploadOnceResult uploadOnce(UploadOnceRequest request) {
		Utility.rejectNull(request, "request can't be null");

		String bucket = request.getBucketName();
		String key = request.getKeyName();
		Long size = request.getSize();
		InputStream stream = request.getInput();

		Utility.rejectNull(bucket, "bucketname is not setted");
		Utility.rejectNull(key, "keyname is not setted");
		Utility.rejectNull(size, "size is not setted");
		Utility.rejectNull(stream, "input is not setted");
		Utility.rejectEmptyValue(bucket, "bucketname can't be empty string");
		// rejectEmptyValue is used here to refuse a size of 0.
		Utility.rejectEmptyValue(size, "size can't be 0");

		if (size > MAX_SIZE_PER_REQUEST) {
			throw new IllegalArgumentException("size is too large for one request");
		}

		// One byte more than size is requested so that a stream longer than size is detected. With
		// size 10, a 10-byte stream yields 10 bytes and passes, while a 12-byte stream yields 11
		// bytes and is rejected below.
		byte[] content = readInput(stream, size.intValue() + 1);
		UploadOnceResult result = new UploadOnceResult();

		if (content.length != size) {
			throw new IllegalArgumentException("input stream size not equals to size param");
		}

		String path = key;
		String query = "";
		String reserved = "";
		String host = bucket + BS2_UPLOAD_DOMAIN;

		Response response = execute(bucket, key, request, PUT_METHOD, host, path, query, reserved, content);

		try {
			String etag = response.header(ETAG_HEADER);
			Utility.rejectNull(etag, "etag is null");
			Utility.rejectEmptyValue(etag, "etag is empty");

			String bs2FileName = response.header(BS2FILENAME_HEADER);
			// Only a request with an empty key depends on the server-assigned name, so only then
			// is a missing name an error.
			if (key.length() == 0) {
				Utility.rejectNull(bs2FileName, "bs2filename is null");
				Utility.rejectEmptyValue(bs2FileName, "bs2filename is empty");
			}

			// The download URL uses the bucket's download host, with the key or, for an empty key,
			// the server-assigned name as the path.
			String downloadUrl = String.format("http://%s/%s", bucket + BS2_DOWNLOAD_DOMAIN, key.length() == 0 ? bs2FileName : key);
			log.info("onceupload request response. etag: %s, bs2filename: %s, host: %s , path: %s , downloadUrl: %s ",
					etag, bs2FileName, host, path, downloadUrl);
			result.setBytesTransfered(content.length);
			result.setETag(etag);
			result.setDownloadUrl(downloadUrl);
		}catch(Exception e) {
			e.printStackTrace();
			log.warn("onceupload request result exception. exception %s, host: %s , path: %s ",
					e.toString(), host, path );
			BS2ServiceException se = new BS2ServiceException(e.toString(), e);
			se.setErrorType(BS2ServiceException.ErrorType.Service);
			throw se;
		}

		closeResponse(response);
		return result;
	}

	/**
	 * Starts a multipart upload with an empty-body POST and turns the zone and uploadid from the
	 * JSON reply into a token for the later calls.
	 */
	public InitMultiPartUploadResult initMultiPartUpload(InitMultiPartUploadRequest request) {
		Utility.rejectNull(request, "request can't be null");

		String bucket = request.getBucketName();
		String key = request.getKeyName();

		Utility.rejectNull(bucket, "bucketname is not setted");
		Utility.rejectNull(key, "keyname is not setted");
		Utility.rejectEmptyValue(bucket, "bucketname can't be empty string");
		Utility.rejectEmptyValue(key, "keyname can't be empty string");

		String path = key;
		String query = "?uploads";
		// "uploads" is reserved so that a custom parameter of the same name cannot be added twice.
		String reserved = "uploads";
		String host = bucket + BS2_UPLOAD_DOMAIN;
		byte[] body = "".getBytes();

		Response response = execute(bucket, key, request, POST_METHOD, host, path, query, reserved, body);

		try {
			String strJson = response.body().string();
			log.info("initmultipartupload request response. body: %s, host: %s , path: %s ", strJson, host, path);

			// The body is trimmed before parsing; a missing field or malformed JSON ends up in the
			// catch below as a Service error.
			JSONObject json = new JSONObject(strJson.trim());
			String zone = json.getString("zone");
			String uploadId = json.getString("uploadid");

			Utility.rejectEmptyValue(zone, "zone is empty");
			Utility.rejectEmptyValue(uploadId, "uploadId is empty");

			InitMultiPartUploadResult result = new InitMultiPartUploadResult();
			result.setUploadId(uploadToken(zone, uploadId));

			return result;
		}
		catch(Exception e) {
			e.printStackTrace();
			log.warn("initmultipartupload request result exception. exception %s, host: %s , path: %s ",
					e.toString(), host, path );
			BS2ServiceException se = new BS2ServiceException(e.toString(), e);
			se.setErrorType(BS2ServiceException.ErrorType.Service);
			throw se;
		}
	}

	/**
	 * Asks the upload's zone host for the last stored part, so an interrupted upload can resume
	 * from partNumber and currentSize. The returned token is rebuilt from the zone and uploadid in
	 * the reply.
	 */
	public GetLastPartResult getLastPart(GetLastPartRequest request) {
		Utility.rejectNull(request, "request can't be null");

		String bucket = request.getBucketName();
		String key = request.getKeyName();

		Utility.rejectNull(bucket, "bucketname is not setted");
		Utility.rejectNull(key, "keyname is not setted");
		Utility.rejectEmptyValue(bucket, "bucketname can't be empty string");
		Utility.rejectEmptyValue(key, "keyname can't be empty string");

		UploadToken utoken = parseUploadToken(request.getUploadId());
		String uploadId = utoken.uploadId;
		String zone = utoken.zone;

		String path = key;
		String query = String.format("?getlastpart&uploadid=%s", uploadId);
		// Both fixed query names are reserved, so custom parameters cannot override them.
		String reserved = "getlastpart|uploadid";
		String host = zone;
		byte[] body = "".getBytes();

		Response response = execute(bucket, key, request, GET_METHOD, host, path, query, reserved, body);

		try {
			String strJson = response.body().string();
			log.info("getlastpart request response. body: %s, host: %s , path: %s ", strJson, host, path);

			JSONObject json = new JSONObject(strJson.trim());
			String _zone = json.getString("zone");
			String _uploadId = json.getString("uploadid");
			int partNumber = json.getInt("partnumber");
			long currentSize = json.getLong("currentsize");

			Utility.rejectEmptyValue(_zone, "zone is empty");
			Utility.rejectEmptyValue(_uploadId, "uploadId is empty");

			GetLastPartResult result = new GetLastPartResult();
			result.setUploadId(uploadToken(_zone, _uploadId));
			result.setPartNumber(partNumber);
			result.setCurrentSize(currentSize);

			return result;
		}
		catch(Exception e) {
			e.printStackTrace();
			log.warn("getlastpart request result exception. exception %s, host: %s , path: %s ",
					e.toString(), host, path );
			BS2ServiceException se = new BS2ServiceException(e.toString(), e);
			se.setErrorType(BS2ServiceException.ErrorType.Service);
			throw se;
		}
	}

	/**
	 * Sends one part to the zone host taken from the token. The stream is read up to partSize
	 * bytes, so a shorter stream sends fewer bytes: partSize 100 with 40 bytes left sends 40 and
	 * reports 40.
	 */
	public UploadPartResult uploadPart(UploadPartRequest request) {
		Utility.rejectNull(request, "request can't be null");

		String bucket = request.getBucketName();
		String key = request.getKeyName();
		Integer partNumber = request.getPartNumber();
		Long partSize = request.getPartSize();
		InputStream stream = request.getInput();

		Utility.rejectNull(bucket, "bucketname is not setted");
		Utility.rejectNull(key, "keyname is not setted");
		Utility.rejectNull(partNumber, "partNumber is not setted");
		Utility.rejectNull(partSize, "partSize is not setted");
		Utility.rejectNull(stream, "input is not setted");
		Utility.rejectEmptyValue(bucket, "bucketname can't be empty string");
		Utility.rejectEmptyValue(key, "keyname can't be empty string");
		Utility.rejectEmptyValue(partSize, "partSize can't be 0");

		UploadToken utoken = parseUploadToken(request.getUploadId());
		String uploadId = utoken.uploadId;
		String zone = utoken.zone;

		if (partSize > MAX_SIZE_PER_REQUEST) {
			throw new IllegalArgumentException("size is too large for one request");
		}

		UploadPartResult result = new UploadPartResult();

		// A partSize of 0 was already refused, but an exhausted stream gives an empty array, and
		// then no request is made and 0 bytes are reported.
		byte[] content = readInput(stream, partSize.intValue());

		log.info("partupload . content.length: %d , partSize: %d ", content.length, partSize);
		if (content.length == 0) {
			result.setBytesTransfered(0l);
			return result;
		}

		String path = key;
		String query = String.format("?uploadid=%s&partnumber=%d",
				uploadId, partNumber);
		String reserved = "uploadid|partnumber";
		String host = zone;

		// The part response has no content the caller needs, so it is closed immediately.
		closeResponse(execute(bucket, key, request, PUT_METHOD, host, path, query, reserved, content));

		result.setBytesTransfered(content.length);

		return result;
	}

	/**
	 * Asks the zone host to assemble the uploaded parts, passing the part count as the JSON body,
	 * and builds the download URL from the bucket and key.
	 */
	public CompleteMultiPartUploadResult completeMultiPartUpload(CompleteMultiPartUploadRequest request) {
		Utility.rejectNull(request, "request can't be null");

		String bucket = request.getBucketName();
		String key = request.getKeyName();
		Long partCount = request.getPartCount();

		Utility.rejectNull(bucket, "bucketname is not setted");
		Utility.rejectNull(key, "keyname is not setted");
		Utility.rejectNull(partCount, "partCount is not setted");
		Utility.rejectEmptyValue(bucket, "bucketname can't be empty string");
		Utility.rejectEmptyValue(key, "keyname can't be empty string");
		Utility.rejectEmptyValue(partCount, "partCount can't be 0");

		UploadToken utoken = parseUploadToken(request.getUploadId());
		String uploadId = utoken.uploadId;
		String zone = utoken.zone;

		String path = key;
		String query = String.format("?uploadid=%s", uploadId);
		String reserved = "uploadid";
		String host = zone;
		// For example, partCount 3 sends the body { "partcount": 3 }.
		byte[] body = String.format("{ \"partcount\": %d }", partCount.intValue()).getBytes();

		Response response = execute(bucket, key, request, POST_METHOD, host, path, query, reserved, body);

		try {
			String etag = response.header(ETAG_HEADER);
			Utility.rejectNull(etag, "etag is null");
			Utility.rejectEmptyValue(etag, "etag is empty");

			String downloadUrl = String.format("http://%s/%s", bucket + BS2_DOWNLOAD_DOMAIN, key);
			log.info("completemultipartupload request response. etag: %s, host: %s , path: %s , downloadUrl: %s",
					etag , host, path, downloadUrl);

			CompleteMultiPartUploadResult result = new CompleteMultiPartUploadResult();
			result.setETag(etag);
			result.setDownloadUrl(downloadUrl);

			closeResponse(response);
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			log.warn("completemultipartupload request result exception. exception %s, host: %s , path: %s ",
					e.toString(), host, path );
			BS2ServiceException se = new BS2ServiceException(e.toString(), e);
			se.setErrorType(BS2ServiceException.ErrorType.Service);
			throw se;
		}
	}

	/**
	 * Deletes the key through the bucket's API host; the response content is not used.
	 */
	public DeleteResult delete(DeleteRequest request) {
		Utility.rejectNull(request, "request can't be null");

		String bucket = request.getBucketName();
		String key = request.getKeyName();

		Utility.rejectNull(bucket, "bucketname is not setted");
		Utility.rejectNull(key, "keyname is not setted");
		Utility.rejectEmptyValue(bucket, "bucketname can't be empty string");
		Utility.rejectEmptyValue(key, "keyname can't be empty string");

		String path = key;
		String query = "";
		String reserved = "";
		String host = bucket + BS2_DOMAIN;
		// DELETE ignores the body in execute, so this empty array only sets bodyLength to 0 in the
		// stats.
		byte[] body = "".getBytes();

		closeResponse(execute(bucket, key, request, DELETE_METHOD, host, path, query, reserved, body));

		return new DeleteResult();
	}
}
