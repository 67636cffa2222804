/*
 * Mutable record of one question: its text, a type number that QuestionAdapter maps to an answer
 * widget, an order and a position, and the answer as a string that the adapter's listeners write
 * back.
 */
package com.evretor.dini.feedback.Models;

public class QuestionModel {
    private int order;
    private String text;
    private int type;
    /**
     * Null until answered; holds free text, a float such as "4.0", "1" or "0" for yes or no, or
     * "3", "2" or "1" for excellent, good or poor.
     */
    private String response;
    private int position;

    public QuestionModel() {
    }

    public QuestionModel(int order, String text, int type, int position) {
        this.order = order;
        this.text = text;
        this.type = type;
        this.position = position;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getText() {
        return text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getResponse() {
        return response;
    }

    public int getPosition() {
        return position;
    }
}
