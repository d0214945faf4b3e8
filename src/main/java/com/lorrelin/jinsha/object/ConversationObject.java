package com.lorrelin.jinsha.object;

import android.net.Uri;

/**
 * One line of a stage's dialogue: who speaks, what is said, and the speaker's image.
 */
public class ConversationObject {
    public String name;
    public String conversation;
    public Uri imageUri;
    public int id;

    public ConversationObject(String person_name, String person_text, Uri person_uri, int image_id) {
        this.name = person_name;
        this.conversation = person_text;
        this.imageUri = person_uri;
        this.id = image_id;
    }
}
