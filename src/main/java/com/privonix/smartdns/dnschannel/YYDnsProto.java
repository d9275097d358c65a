/*
 * Defines the JSON wire format of the YY DNS query. UDPRequest serializes a sequence id and a list
 * of host names into bytes. YYDnsResponse parses a reply into nested objects: one YYDnsResult per
 * host, one YYDnsIspDataEntry per ISP key, and one YYDnsDataEntry per record. Each parse level
 * hands its sub-object to the next level's parse, so a missing key at any depth makes the
 * top-level parse fail.
 */
package com.privonix.smartdns.dnschannel;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYDnsProto {
	public static class UDPRequest{
		 public long mSeqId;
		 public ArrayList<String> mDnsArray = new ArrayList<String>();
		 
		 public UDPRequest(long id, ArrayList<String> hosts) {
			mSeqId = id;
			// The caller's list is kept by reference and replaces the default empty list.
			mDnsArray = hosts;
		 }
		 
		 /**
		  * Produces {"seq_id":N,"dns_name":[...]}, leaving out dns_name when the list is empty. It
		  * returns null only if a JSONException occurs. The bytes use the platform default
		  * charset.
		  */
		 public byte[] Serialize() {
			 JSONObject jsonAll = new JSONObject();
			 try {
				 jsonAll.put("seq_id", mSeqId);
				 if(mDnsArray.size() > 0) {
				 	JSONArray json_array = new JSONArray();
					for(String host: mDnsArray) {
						json_array.put(host);
					}
					jsonAll.put("dns_name", json_array);
				 }
				 return jsonAll.toString().getBytes();
			 }catch(JSONException e) {
				 e.printStackTrace();
			 }
			 return null;
		 }
		 
	 }
	
	public static class YYDnsResponse {
	    public long mSeqId = -1;
	    public int mStatus;
	    public String muser_ip = null;
	    public String muser_isp = null;
	    public HashMap<String, YYDnsResult> mDns2Results = new HashMap<String, YYDnsResult>();
		/**
		 * Returns false on any missing key or wrong type, logging the error. Fields assigned
		 * before the failure keep their values. Repeated calls on the same object add to
		 * mDns2Results without clearing it first.
		 */
		public boolean parse(String jsonString) {
			try {
				JSONObject jsonAll = new JSONObject(jsonString);
				this.mSeqId = jsonAll.getLong("seq_id");
				this.mStatus = jsonAll.getInt("status");
				this.muser_ip = jsonAll.getString("user_ip");
				this.muser_isp = jsonAll.getString("user_isp");
				// result_set maps each queried host to its own object, which YYDnsResult parses.
				JSONObject resSet = jsonAll.getJSONObject("result_set");
				@SuppressWarnings("unchecked")
				Iterator<String> keys = resSet.keys();
				while(keys.hasNext()) {
			        String key = keys.next();
			        JSONObject entryJson = resSet.getJSONObject(key);
			        YYDnsResult result = new YYDnsResult();
			        result.parse(entryJson);
			        mDns2Results.put(key, result);
			    }
			} catch (JSONException e) {
				Log.i("smartdns", "YYDnsResponse parse error!!, json exception=" + e.toString());
				e.printStackTrace();
				return false;
			}catch(Exception e) {
				Log.i("smartdns", "YYDnsResponse parse error!!, exception=" + e.toString());
				e.printStackTrace();
				return false;
			}
			return true;
		}
	    
	}
	
	public static class YYDnsResult {
	    public int mStatus = 0;
	    public HashMap<String, YYDnsIspDataEntry> mIsp2Datas = new HashMap<String, YYDnsIspDataEntry>();
		/**
		 * Reads status and a data object whose keys are ISP names, each holding an array of
		 * records.
		 */
		public void parse(JSONObject json) throws JSONException {
			mStatus = json.getInt("status");
			JSONObject entryJson = json.getJSONObject("data");
			@SuppressWarnings("unchecked")
			Iterator<String> keys = entryJson.keys();
			while(keys.hasNext()) {
		        String key = keys.next();
		        JSONArray data = entryJson.getJSONArray(key);
		        YYDnsIspDataEntry result = new YYDnsIspDataEntry();
		        result.parse(data);
		        mIsp2Datas.put(key, result);
		    }
		}
	}
	  
	public static class YYDnsIspDataEntry {
		public ArrayList<YYDnsDataEntry> mdatas = new ArrayList<YYDnsDataEntry>();
		public void parse(JSONArray data) throws JSONException {
			for(int i = 0; i < data.length(); i++)
			{
				JSONObject json = data.getJSONObject(i);
				YYDnsDataEntry result = new YYDnsDataEntry();
				result.parse(json);
				mdatas.add(result);
			}
		}
	  }
	  
	public static class YYDnsDataEntry {
		public int mReqType = 0;
	    public String mIp = null;
	    public long ttl = 0;
	    public int weight = 0;
		/**
		 * Each record needs all four keys, rtype, data, ttl and weight, or it throws JSONException
		 * up to YYDnsResponse.parse.
		 */
		public void parse(JSONObject data) throws JSONException {
			mReqType = data.getInt("rtype");
			mIp = data.getString("data");
			ttl = data.getLong("ttl");
			weight = data.getInt("weight");
		}
	  }
}
