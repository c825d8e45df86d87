/*
 * Holds one public question string, assigned by its only constructor.
 */
package com.dradenix.postcard.domian;

public class OrderQuestionEvent {
    public OrderQuestionEvent(String question) {
        this.question = question;
    }

    public String question;
}
