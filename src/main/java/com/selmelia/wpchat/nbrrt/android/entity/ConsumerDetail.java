/*
 * A plain data holder filled through setters. Only type, amount, content and creationTime can be
 * read back; the id fields are write-only here.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

/**
 * 消费明细, one row of the balance history; type is a QaConsumeEnum value, amount in fen.
 */
public class ConsumerDetail {

    private String id;
    private int type;
    /**
     * Whole fen, so an amount of 250 stands for 2.50 yuan.
     */
    private long amount;
    private String questionId;
    private String content;
    private String sessionId;
    /**
     * Stored as the text received; nothing here parses it into a date.
     */
    private String creationTime;

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }
}
