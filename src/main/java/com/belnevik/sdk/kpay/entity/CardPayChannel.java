/*
 * Card payment channel carrying its selectable face values.
 */
package com.belnevik.sdk.kpay.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡渠道，带可选面值列表
 */
public class CardPayChannel extends PayChannel {
    public enum CardType {
        PHONE_CARD, GAME_CARD
    }

    /**
     * No setter is shown, so this stays PHONE_CARD unless set another way.
     */
    private CardType cardType = CardType.PHONE_CARD;
    private List<Integer> valueList = new ArrayList<Integer>();

    public CardType getCardType() {
        return cardType;
    }

    public List<Integer> getValueList() {
        return valueList;
    }

    /**
     * Stores the given list itself; ValueItemClickListener indexes into it by position.
     */
    public void setValueList(List<Integer> valueList) {
        this.valueList = valueList;
    }
}
