package com.garmelio.models;

/**
 * A question of the FAQ or terms list; its answers are kept beside it, keyed by this object.
 */
public class FaqModel {
    private String faqQuestion;

    public FaqModel(String faqQuestion) {
        this.faqQuestion = faqQuestion;
    }

    public String getFaqQuestion() {
        return faqQuestion;
    }
}
