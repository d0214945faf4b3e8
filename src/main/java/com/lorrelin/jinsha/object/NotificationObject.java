/*
 * Holds one notification; three constructors cover a user-only notice and a guide-plus-user
 * notice, and the last two take the same values in either argument order.
 */
package com.lorrelin.jinsha.object;

/**
 * A community notification about a user, a guide, or both.
 */
public class NotificationObject {
    private long id;
    private int type, updateStatus;
    private ArGame guideObject;
    private UserObject userObject;

    public NotificationObject(long notification_id, int notification_type, int update_status, UserObject user) {
        this.id = notification_id;
        this.type = notification_type;
        this.updateStatus = update_status;
        this.userObject = user;
    }

    /**
     * Chains to the user-only constructor and then adds the guide; an object built by the
     * user-only constructor keeps guideObject null.
     */
    public NotificationObject(long notification_id, int notification_type, int update_status, ArGame guide, UserObject user) {
        this(notification_id, notification_type, update_status, user);
        this.guideObject = guide;
    }

    /**
     * Only swaps the argument order and delegates, so both guide constructors build the same
     * object.
     */
    public NotificationObject(long notification_id, int notification_type, int update_status, UserObject user, ArGame guide) {
        this(notification_id, notification_type, update_status, guide, user);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public ArGame getGuideObject() {
        return guideObject;
    }

    public UserObject getUserObject() {
        return userObject;
    }
}
