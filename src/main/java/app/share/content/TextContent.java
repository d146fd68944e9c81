/*
 * Plain-text share content.
 */
package app.share.content;

import android.text.TextUtils;

public class TextContent extends ShareContent {

    /**
     * 需要分享的文本内容
     */
    private String text;

    public TextContent(String text){
        this.text = text;
    }
    public TextContent() { }

    @Override
    public boolean isValid() {
        // Replaces the title check in ShareContent, so only the text matters and a TextContent
        // without a title is still valid.
        return !TextUtils.isEmpty(this.text);
    }

    /**
     * 获取分享的内容文本
     * @return 需要分享的内容文本
     */
    public String getText() {
        return text;
    }

    /**
     * 设置需要分享的内容文本
     * @param text 需要分享的内容文本
     */
    public void setText(String text) {
        this.text = text;
    }
}
