/*
 * Base for per-platform converters that turn ShareContent into a platform object T. convert
 * rejects null or invalid content, then dispatches on the runtime type to the matching abstract
 * method and falls back to convertContent. ContentMapper calls it inside ShareHandler.doShare's
 * background stream.
 */
package app.share.convert;

import android.content.Context;

import app.core.AppContext;
import app.share.content.AudioContent;
import app.share.content.ImageContent;
import app.share.content.LinkContent;
import app.share.content.ShareContent;
import app.share.content.TextContent;
import app.share.content.VideoContent;
import app.share.content.WebContent;

public abstract class ContentConverter<T> {

    public abstract T convertImage(ImageContent content);

    public abstract T convertVideo(VideoContent content);

    public abstract T convertAudio(AudioContent content);

    public abstract T convertLink(LinkContent content);

    public abstract T convertText(TextContent content);

    public abstract T convertWeb(WebContent content);

    public abstract T convertContent(ShareContent content);

    /**
     * Target name passed to ShareHandler.createConverter; it is only read back through getName.
     */
    private final String name;

    public ContentConverter(String name){
        this.name = name;
    }

    /**
     * 执行数据转换，内容为空或无效时返回null
     * @param content   需要转换的内容对象
     * @return T 在指定平台的内容对象
     */
    public T convert(ShareContent content){
        // A null result here makes the map step in ShareHandler.doShare fail, and the share is
        // then reported as CODE_ERROR.
        if(content == null || !content.isValid()){
            return null;
        }

        if(content instanceof TextContent){
            return this.convertText((TextContent) content);
        }else if(content instanceof ImageContent){
            return this.convertImage((ImageContent) content);
        }else if(content instanceof VideoContent){
            return this.convertVideo((VideoContent) content);
        }else if(content instanceof AudioContent){
            return this.convertAudio((AudioContent) content);
        }else if(content instanceof LinkContent){
            return this.convertLink((LinkContent) content);
        }else if(content instanceof WebContent){
            return this.convertWeb((WebContent) content);
        }
        // Reached for plain ShareContent, FileContent and any other subtype not tested above.
        return this.convertContent(content);
    }

    public Context getContext(){
        return AppContext.getContext();
    }

    public String getName() {
        return name;
    }
}
