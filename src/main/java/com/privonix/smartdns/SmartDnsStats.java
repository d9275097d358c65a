/*
 * Collects per-request DNS statistics keyed by request id, then uploads each record once it is
 * older than 30 seconds. insertRequest opens a DnsReqStats record and widens the id range scanned
 * by the timer. setRequestRes and setRequestDetai fill that record in later. insertRequestInfo and
 * setRequestInfo keep a parallel DnsReqInfo per id about the first server to answer.
 * onDelayWorkTimer scans ids from mBegin up to mEnd, takes expired records out of both maps, and
 * passes each one's JSON to two HttpUtil calls. The mStoped flag, set by start and stop, cuts both
 * the scan and the sending short.
 */
package com.privonix.smartdns;

import android.annotation.SuppressLint;
import android.util.Log;

import com.privonix.smartdns.util.HttpUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class SmartDnsStats {

    /**
     * Target of the first upload in onDelayWorkTimer, sent with the text "stats=" followed by the
     * record's JSON.
     */
    public final String  StatSrv = "http://stats.example/dns.jpg";

    /**
     * Mutable record of one request. setRequestRes writes it, and onDelayWorkTimer reads it, under
     * the record's own monitor. uuid is copied from SDnsCommon.mUUid once, when the record is
     * built.
     */
    public static class DnsReqStats
    {
        public int     rid = 0;
        public String  host = ""; 
        public int     rtmout = 0;
        public String  result = "";
        public String  platform = "android"; 
        public String  uuid = SDnsCommon.mUUid.get();
        public int     nettype = 1;
        public String  version = SmartDnsVersion.sdkVersion;
        public long    beginMs = 0;
        public String  resPath = "";  
        public long    req_cost = 0;
        public String  fstSrv = null;
        public long    fstSrvRtt = 0;
        public long    networkCost = 0;
        public JSONArray  reqs_detail =  new JSONArray ();

        /**
         * Returns the platform field itself as a monitor object; while it holds the default
         * literal, every record returns the same interned String.
         */
        public Object getLock()
        {
            return platform;
        }

        /**
         * Builds a JSON string of the record; uuid and fstSrv are left out when null, and beginMs
         * is never written. A JSONException is only printed, so the keys added before the failure
         * are still returned.
         */
        public String serilize ()
        {
            JSONObject jsonDnsStats = new JSONObject();
            try
            {
                jsonDnsStats.put("rid" , rid);
                jsonDnsStats.put("host" , host);
                jsonDnsStats.put("rtmout" , rtmout);
                jsonDnsStats.put("result" , result);
                jsonDnsStats.put("platform" , platform);
                if ( uuid != null )
                {
                    jsonDnsStats.put("uuid" , uuid);
                }
                jsonDnsStats.put("nettype", nettype);
                jsonDnsStats.put("version", version);
                jsonDnsStats.put("resPath", resPath);
                jsonDnsStats.put("req_cost", req_cost);
                if ( fstSrv != null )
                {
                jsonDnsStats.put("fstSrv", fstSrv);
                }
                jsonDnsStats.put("fstSrvRtt", fstSrvRtt);
                jsonDnsStats.put("networkCost", networkCost);
                // Taken under the same lock that putReqDetail uses, so a detail being appended is
                // not seen half-written.
                synchronized ( reqs_detail )
                {
                    jsonDnsStats.put("reqs_detail", reqs_detail);
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }

            return  jsonDnsStats.toString();
        }

        /**
         * A null detail is ignored; otherwise its JSONObject form is appended while holding the
         * array's lock, which also guards concurrent appenders.
         */
        public void putReqDetail ( DnsReqDetaiStats stat )
        {
            if ( stat == null )
                return;
            synchronized ( reqs_detail )
            {
                reqs_detail.put(stat.serialize());
            }
        }
    }

    /**
     * Describes one attempt within a request; it is turned into a JSONObject when passed to
     * putReqDetail.
     */
    public  static class DnsReqDetaiStats
    {
        public DnsReqDetaiStats (){}

        public String reqType = "";
        public String srv = null;    
        public String res  = null;     //res_http  res_getApi  res_cdn_kw  res_cdn_ws
        public String msg = null;
        public long   cost = 0; 
        public int    retryCnt = 0;

        /**
         * srv, res and msg are written only when non-null; cost is always written.
         */
        public JSONObject serialize ()
        {
            JSONObject req_detail = new JSONObject();
            try {
                req_detail.put("reqType", reqType);
                if ( srv != null )
                    req_detail.put("srv", srv);
                if ( res != null )
                    req_detail.put("res", res);
                if ( msg != null )
                    req_detail.put("msg", msg);
                req_detail.put("cost", cost);
                // retryCnt is emitted only for this one request type and omitted for every other.
                if ( reqType.equals("yyudp") )
                    req_detail.put("retryCnt", retryCnt);
            }catch (JSONException e) {
                e.printStackTrace();
            }

            return req_detail;
        }
    }

    /**
     * Records the first response for a request; mFlag makes setReqInfo take effect at most once
     * per object.
     */
    public static class DnsReqInfo
    {
        public String mFastestSrv = "";
        public long   mNetWorkBeginTS = 0; 
        public long   mFristResRtt = 0;  // First Response arrive Time
        public long   mNetworkCost = 0; // Fastest Response arrive Time - NetWorkBeginTS , Cost time by first response;
        public String mResPath = "unknown";
        public boolean  mFlag = false;
        public int mProto = 0;
        /**
         * Used by insertRequestInfo; a non-zero start time lets setReqInfo compute mNetworkCost
         * later.
         */
        public DnsReqInfo ( long begintime )
        {
            mNetWorkBeginTS = begintime;
        }

        /**
         * mNetWorkBeginTS stays 0 here, so setReqInfo skips the network cost and it remains 0.
         */
        public DnsReqInfo ( String FastestSrv, long FristResRtt, String ResPath, int proto )
        {
            setReqInfo(FastestSrv, FristResRtt, ResPath, proto);
        }

        /**
         * Only the first call stores anything. Example: start time 1000 ms and call at 1250 ms
         * give mNetworkCost 250; any later call changes nothing.
         */
        public void setReqInfo ( String FastestSrv, long FristResRtt, String ResPath, int proto )
        {
            if ( mFlag == false )
            {
                mFlag = true;
                mFastestSrv = FastestSrv;
                mFristResRtt = FristResRtt;
                mResPath = ResPath;
                mProto = proto;
                if (mNetWorkBeginTS != 0)
                    mNetworkCost = System.currentTimeMillis() - mNetWorkBeginTS;
            }
        }
    }

    /**
     * Both maps are keyed by rid; onDelayWorkTimer removes an id from both at the same time.
     */
    ConcurrentHashMap<Integer, DnsReqStats> mStats ;
    ConcurrentHashMap<Integer, DnsReqInfo > mReqInfos ;

    /**
     * mBegin starts at 0 and becomes 1 on the first insertRequest; mEnd starts at 1 and grows by
     * one per insert. The scan covers [mBegin, mEnd), so it lines up with ids only when they are
     * handed out as 1, 2, 3 and so on.
     */
    private AtomicInteger mBegin ;
    private AtomicInteger mEnd ;
    boolean  mStoped ;

    SmartDnsImpl m_SmartDns;


    /**
     * With mBegin at 0 the timer loop's i>0 test fails, so nothing is scanned until the first
     * insertRequest.
     */
    SmartDnsStats( SmartDnsImpl SmartDns ) 
    {
        this.mBegin  = new AtomicInteger ( 0 );
        this.mEnd = new AtomicInteger ( 1   );
        this.mStoped = false;
        this.m_SmartDns = SmartDns;

        mStats = new ConcurrentHashMap<Integer, DnsReqStats>();
        mReqInfos = new ConcurrentHashMap<Integer, DnsReqInfo>();
    }

    public void start ( ) 
    {
        mStoped = false;
    }

    /**
     * The timer stops at its next check of the flag; records still in the maps stay there.
     */
    public void stop(  )
    {
        mStoped = true;
    }

    /**
     * An existing entry is kept, so a repeated call does not reset the start time.
     */
    public void insertRequestInfo ( int rid ){
        if (!mReqInfos.containsKey(rid))
            mReqInfos.put( rid , new DnsReqInfo(System.currentTimeMillis()));
    }

    /**
     * With no entry yet, a new one is created with start time 0, so its network cost stays 0.
     * Otherwise the existing entry is updated under this object's lock, and its write-once rule
     * keeps the first result.
     */
    public void setRequestInfo( int rid, String FastestSrv, long FristResRtt, String ResPath, int proto )
    {
        if (!mReqInfos.containsKey(rid))
        {
            mReqInfos.put( rid , new DnsReqInfo(FastestSrv, FristResRtt, ResPath, proto));
        }
        else
        {
            synchronized ( this )
            {
                mReqInfos.get(rid).setReqInfo(FastestSrv, FristResRtt, ResPath, proto);
            }
        }
    }  

    /**
     * Returns null for an id that was never inserted or was already flushed by the timer.
     */
    public DnsReqInfo getRequestInfo ( int rid )
    {
        return  mReqInfos.get (rid);
    }

    /**
     * A second call with the same rid replaces the earlier record, but it still advances mEnd.
     */
    public void insertRequest ( int rid, int rtmout, String host, int nettype  )
    {
        DnsReqStats one = new DnsReqStats( );
        one.rid = rid;
        one.rtmout = rtmout;
        one.host = host;
        one.beginMs = System.currentTimeMillis();
        one.nettype = nettype;
        mStats.put( rid , one );
        mEnd.addAndGet(1);
        // Succeeds only while mBegin is 0, that is, on the first insert; this opens the timer's
        // scan range.
        mBegin.compareAndSet( 0 , 1);
    }

    /**
     * Unknown or already flushed ids are ignored. req_cost is measured from beginMs to now rather
     * than taken from reqCost.
     */
    public void setRequestRes( int rid, String result, String resPath, long reqCost, String fstSrv, long fstSrvRtt, long networkCost )
    {
        DnsReqStats req =  mStats.get(rid);
        if ( req == null )
            return;
        synchronized ( req )
        {
            req.result = result;
            req.resPath = resPath;
            req.req_cost  = System.currentTimeMillis() - req.beginMs;
            req.fstSrv = fstSrv;
            req.fstSrvRtt = fstSrvRtt;
            req.networkCost = networkCost;
        }
    }

    /**
     * Does nothing for an unknown id or for one the timer has already sent.
     */
    public void setRequestDetai ( int rid, DnsReqDetaiStats reqDetail )
    {
        DnsReqStats req =  mStats.get(rid);
        if ( req == null )
            return;
        req.putReqDetail(reqDetail);
    }

    //Timer cron check 
    public void onDelayWorkTimer ()
    {
        // Expired records are collected under their locks first and sent afterwards, so no network
        // call runs while a record's lock is held. Example: begin 1, end 4, ids 1 and 2 older than
        // 30 s and id 3 younger; ids 1 and 2 are removed, mBegin moves to 3, and the next run
        // starts at id 3.
        ArrayList<DnsReqStats> sendcache = new ArrayList<DnsReqStats>();
        long time_now = System.currentTimeMillis();

        int begin = mBegin.get();
        int end = mEnd.get();
        int last_begin_id = begin;
        for ( int i = begin; i <end && i>0 && mStoped == false ; i++ )
        {
            DnsReqStats req =  mStats.get(i);
            // Ids that are missing, whether removed or never inserted, are skipped.
            if ( req  == null )
                continue;

            synchronized ( req )
            {
                if ( req.beginMs == 0 )
                    continue;
                // 30 * 1000 ms is the age after which a record is final and can be sent.
                if ( ( time_now - req.beginMs) > 30 * 1000 ) //older than 30s
                {
                    sendcache.add(req);
                    mStats.remove(i);
                    mReqInfos.remove(i);
                    // The compareAndSet succeeds only if mBegin still holds the value this loop
                    // last saw, moving the lower bound one id past the record just removed.
                    mBegin.compareAndSet(last_begin_id, last_begin_id+1);
                    last_begin_id = mBegin.get();
                }
            }
        }

        // If stop is called mid-way, the remaining records have already left the maps and are not
        // sent later.
        for ( DnsReqStats req :  sendcache )
        {
            if ( mStoped == true )
                break;
            String json = req.serilize();
            HttpUtil.getHttpURLConnectionXXX( StatSrv, "stats="+json );
            Log.i( SDnsCommon.TAG, "Send HTTP Statistic, beginRid="+last_begin_id+"endRid="+ end + "json = "+ json);

            // Second upload: the request id becomes _seq and the record's uuid becomes _client;
            // the URL carries the parameters and the JSON is the content.
            YYMetricStats.statMsg msg = new YYMetricStats.statMsg();
            msg._seq = req.rid;
            msg._dnsJsonStr = json;
            msg._client = req.uuid;
            HttpUtil.postHttpURLConnectionXXX( msg.getUrl(), msg.getContent() );
        }
    }

    /**
     * Holds the metric endpoint, a public static field that getUrl reads each time it is called,
     * and the message built for it.
     */
    public static class YYMetricStats{
        public static String metriSrvAddr = "http://metrics.example/n";

        /**
         * _ts is stamped when the message is built, not when it is sent.
         */
        public static class statMsg{
            public String _client;
            public String _caller = "1";
            public String _called = "2";
            public long   _ts;
            public int    _seq;
            public String _dnsJsonStr;
            public String _fmt = "0";

            public statMsg()
            {
                super();
                _ts = System.currentTimeMillis();
            }

            /**
             * Same key/value pairs as getUrl without the base address, plus "&stats=" and the
             * JSON; a null _client is replaced by a fixed placeholder.
             */
            public String toString()
            {
                StringBuilder sbuilder = new StringBuilder();
                sbuilder.append("_client=");
                if (_client == null) {
                    sbuilder.append("noimei");
                } else {
                    sbuilder.append(_client);
                }

                sbuilder.append("&_caller=");
                sbuilder.append(_caller);

                sbuilder.append("&_called=");
                sbuilder.append(_called);

                sbuilder.append("&_seq=");
                sbuilder.append(_seq);

                sbuilder.append("&_ts=");
                sbuilder.append(_ts);

                sbuilder.append("&_fmt=");
                sbuilder.append(_fmt);

                sbuilder.append("&stats=");
                sbuilder.append(_dnsJsonStr);

                return sbuilder.toString();
            }

            /**
             * Joins metriSrvAddr, "?" and the _client, _caller, _called, _seq, _ts and _fmt pairs
             * with "&". The JSON is not part of it, since getContent supplies that separately.
             */
            public String getUrl()
            {
                StringBuilder sb = new StringBuilder();

                sb.append(metriSrvAddr);
                sb.append("?");
                sb.append("_client=");
                if (_client == null) {
                    sb.append("noimei");
                } else {
                    sb.append(_client);
                }

                sb.append("&_caller=");
                sb.append(_caller);

                sb.append("&_called=");
                sb.append(_called);

                sb.append("&_seq=");
                sb.append(_seq);

                sb.append("&_ts=");
                sb.append(_ts);

                sb.append("&_fmt=");
                sb.append(_fmt);
                return sb.toString();
            }

            public String getContent()
            {
                return _dnsJsonStr;
            }
        }
    }
}
