/*
 * Serializable bean holding one recharge card's fields; RechargeCardRequester serializes it as a
 * request body and parses query replies into it.
 */
package com.hk1949.jkhypat.recharge.data.model;

import java.io.Serializable;

public class RechargeCard implements Serializable {

    /**
     * The getters and setters below do no checks; each value is stored exactly as given.
     */
    private String cardId;
    private String cardKey;
    /**
     * Because these fields use boxed types, any field that is never set stays null rather than
     * zero.
     */
    private Integer cardValue;
    private Long cardDeadline;
    private String cardPicURL;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardKey() {
        return cardKey;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    public Integer getCardValue() {
        return cardValue;
    }

    public void setCardValue(Integer cardValue) {
        this.cardValue = cardValue;
    }

    public Long getCardDeadline() {
        return cardDeadline;
    }

    public void setCardDeadline(Long cardDeadline) {
        this.cardDeadline = cardDeadline;
    }

    public String getCardPicURL() {
        return cardPicURL;
    }

    public void setCardPicURL(String cardPicURL) {
        this.cardPicURL = cardPicURL;
    }
}
