package com.hk1949.jkhypat.im.data.model;

/**
 * The body of a chat text message between the app and doctors, as JSON: type 0 is plain text in
 * data; 4 a link, 5 colourful cloud, 6 a questionnaire, 7 health information, 8 a favourite and 9 a
 * follow-up plan carry a UrlMessage in data.
 */
public class ChatMessage<T> {

    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
