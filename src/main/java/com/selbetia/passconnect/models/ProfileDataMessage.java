package com.selbetia.passconnect.models;

/**
 * A local prompt, shown in the message list, asking the consumer for a missing profile value.
 */
public class ProfileDataMessage {
    public enum Type {
        EMAIL_ADDRESS, BIRTHDAY;
    }
    private final String sender;
    private final String message;
    private final Type type;

    public ProfileDataMessage(String sender, String message, Type type) {
        this.sender = sender;
        this.message = message;
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }
}
