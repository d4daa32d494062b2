/*
 * Wraps either a consumer message or a profile data message so both can appear in one list; the
 * type records which one is set, and the other field is always null.
 */
package com.selbetia.passconnect.models;

import com.selbetia.passconnect.api.models.PMConsumerMessage;

public class MessageItem {
    public enum Type {
        MESSAGE, PROFILE_DATA;
    }
    private final Type type;
    private final PMConsumerMessage message;
    private final ProfileDataMessage profileData;

    /**
     * Wraps each message in order, one item per element; a null array throws.
     */
    public static MessageItem[] fromMessages(PMConsumerMessage[] messages) {
        MessageItem[] messageItems = new MessageItem[messages.length];
        for (int x = 0 ; x < messages.length ; x++) {
            messageItems[x] = new MessageItem(messages[x]);
        }
        return messageItems;
    }

    public MessageItem(PMConsumerMessage message) {
        this.type = Type.MESSAGE;
        this.message = message;
        this.profileData = null;
    }

    public MessageItem(ProfileDataMessage profileData) {
        this.type = Type.PROFILE_DATA;
        this.message = null;
        this.profileData = profileData;
    }

    public PMConsumerMessage getMessage() {
        return message;
    }

    public ProfileDataMessage getProfileData() {
        return profileData;
    }
}
