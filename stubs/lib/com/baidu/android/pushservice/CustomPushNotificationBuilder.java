// Stand-in of the Baidu push client's CustomPushNotificationBuilder (com.baidu.android.pushservice), own code written from the app's callers.
package com.baidu.android.pushservice;

/** The look of a push notification (layout and view ids, flags, icons, sound); it only keeps them. */
public class CustomPushNotificationBuilder {
    private final int layoutId;
    private final int iconId;
    private final int titleId;
    private final int textId;
    private int flags;
    private int defaults;
    private int statusbarIcon;
    private int layoutDrawable;
    private String sound;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        layoutDrawable = drawable;
    }

    public void setNotificationSound(String sound) {
        this.sound = sound;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
