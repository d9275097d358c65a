/*
 * Contract for scoring a server from round-trip samples, with a settable score.
 */
package com.privonix.smartdns.score;

import com.privonix.smartdns.SDnsCommon;

/**
 * Scores a DNS server from its round-trip times; lower is better.
 */
public interface IScoreCalulator {
	long getScore();

	void addRtt(SDnsCommon.Rtt rtt);

	void setScore(long score);
}
