/*
 * Holds the HTTP status code and body text of one upload request, read by the uploaders' success
 * checks; the no-argument constructor leaves code 0 and body null.
 */
package app.upload.model;

public class UploadResponse {

    private String body;

    private int code;

    public UploadResponse() {
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UploadResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
