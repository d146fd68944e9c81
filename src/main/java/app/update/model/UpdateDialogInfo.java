/*
 * Serializable bundle of the dialog's title, text, button label, icon, closability and the
 * server's UpdateInfo. It is passed to either the dialog fragment or the dialog activity.
 */
package app.update.model;

import androidx.annotation.DrawableRes;

import java.io.Serializable;

public class UpdateDialogInfo implements Serializable {

    private String title;
    private String desc;

    /**
     * requestUpdate sets this false for flag 3; UpdateDialogHolder reads the flag itself to decide
     * whether close is shown.
     */
    private boolean close;

    /**
     * Zero or negative makes UpdateDialogHolder use its default icon.
     */
    @DrawableRes
    private int res;
    private String button;

    private UpdateInfo data;

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public UpdateInfo getData() {
        return data;
    }

    public void setData(UpdateInfo data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getRes() {
        return res;
    }

    public void setRes(@DrawableRes int res) {
        this.res = res;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
