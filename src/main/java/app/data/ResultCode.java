/*
 * Codes compared with ResultModel codes; CODE_EXPIRED ends the login.
 */
package app.data;

public interface ResultCode {

    int CODE_OK = 0;
    int CODE_ERROR = -1;
    int CODE_WARN = 1;

    /**
     * 登录过期
     */
    int CODE_EXPIRED = -3000;

}
