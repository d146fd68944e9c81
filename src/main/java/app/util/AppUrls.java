/*
 * Holds the app's fixed web addresses and API endpoints as string constants, plus one exception
 * key and one font family name. Most addresses are built by appending a path to posterBaseUrl, so
 * changing that one constant moves all of them. The few written out in full do not follow it.
 */
package app.util;

public class AppUrls {

    /**
     * resourceParserUrl is built from baseUrl, not posterBaseUrl, so it moves separately if the
     * two values ever differ.
     */
    public static final String baseUrl = "https://poster.example";

    public static final String posterBaseUrl = "https://poster.example";
    public static final String posterApiUrl = posterBaseUrl + "/api/rest/app/poster/";
    public static final String videoApiUrl = posterBaseUrl + "/api/rest/app/video/";

    /**
     * Constants ending in "?id=" or "=" expect the caller to append the id or value directly to
     * the string.
     */
    public static final String shareUrl = posterBaseUrl + "/app/view/share.html?id=";
    public static final String faqUrl = posterBaseUrl + "/app/view/faq.html";

    public static final String downloadUrl = posterBaseUrl + "/app/view/download.html?d=android&s=share";
    public static final String appointmentUrl = posterBaseUrl + "/app/view/appointment.html";

    public static final String declarationUrl = posterBaseUrl + "/app/view/declaration.html";
    public static final String privacyUrl = "https://legal.example/hybrid/scr/app_yinsi.html";
    public static final String sdkUrl = posterBaseUrl + "/app/view/sdk.html";
    public static final String permissionUrl = posterBaseUrl + "/app/view/permission.html";
    public static final String disclaimerUrl = posterBaseUrl + "/app/view/disclaimer.html";
    public static final String widgetUrl = posterBaseUrl + "/app/view/widget";
    public static final String userAgreementUrl = "https://legal.example/hybrid/scr/app_xieyi.html";
    public static final String cancelAgreementUrl = posterBaseUrl + "/app/view/cancel_agreement.html";

    public static final String postsUrl = posterBaseUrl + "/app/view/posts.html?id=";
    public static final String supportUrl = "https://support.qq.com/embed/phone/YOUR_PRODUCT_ID";

    public static final String downloadPageUrl = posterBaseUrl + "/download.html";

    public static final String bannerImageUrl = "https://txc.gtimg.com/data/YOUR_PRODUCT_ID/2022/0223/35a46f5750f7df478ce8613fb2ca48e1.png";


    public static final String resourceParserUrl = baseUrl+"/api/rest/app/resource_parser";
    public static final String fontFamilyName = "font_2547656_w8odfrey35a";

    /**
     * Keys used to tag stored exception records.
     */
    public static class ExceptionKeys {
        public static final String drawingExceptionStorage = "drawing_exception_storage";
    }

}
