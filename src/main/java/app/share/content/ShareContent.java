package app.share.content;

import android.text.TextUtils;

import java.io.Serializable;

public class ShareContent implements Serializable {

    /**
     * 分享内容的标题
     */
    private String title;

    /**
     * 判断内容是否有效
     * @return 是否有效
     */
    public boolean isValid(){
        // Base rule is a non-empty title. TextContent, ImageContent and FileContent replace this
        // rule and do not check the title.
        return !TextUtils.isEmpty(title);
    }

    /**
     * 获取分享内容的标题
     * @return 分享内容的标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置分享内容的标题
     * @param title 分享内容的标题
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
