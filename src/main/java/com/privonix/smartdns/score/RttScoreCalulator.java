/*
 * Keeps an exponentially smoothed RTT score that starts at 1000, and each added sample pulls the
 * score 30% of the way toward that sample.
 */
package com.privonix.smartdns.score;

import com.privonix.smartdns.SDnsCommon;

public class RttScoreCalulator implements IScoreCalulator {
	public long mScore=1000;
	public float delta = 0.7f;
	@Override
	public long getScore(){
		return mScore;
	}
	 
	@Override
	public void addRtt(SDnsCommon.Rtt mRtt){
		// With delta 0.7 and a score of 1000, a 200 sample gives about 1000*0.7 + 0.3*200 = 760,
		// and the long cast truncates it.
		mScore=(long)(mScore*delta+(1-delta)*mRtt.mRtt );
	}
    
	@Override
	public void setScore(long score){
		mScore=score;
	}
}
