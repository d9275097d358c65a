/*
 * Callback that reports the remaining card count and pack count after a gift is used.
 */
package com.duowan.groundhog.mctools.activity.mine;

/**
 * 使用了礼包/卡券后的通知，带剩余的卡券数和礼包数。
 */
public interface GiftUsedListener {
    void onGiftUsed(long cardCount, int packCount);
}
