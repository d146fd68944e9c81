/*
 * Holds a user token keyed by user id; state is STATE_VALID when a token is given and
 * STATE_INVALID when it is null.
 */
package app.token;

import cn.quavatro.core.bean.user.UserToken;

public class UserTokenHolder extends IdValueHolder<Long, UserToken> {

    public static final int STATE_VALID = 0;
    public static final int STATE_INVALID = -1;

    public UserTokenHolder(long uid) {
        this(uid, null);
    }

    public UserTokenHolder(long uid,UserToken token) {
        super(token == null?STATE_INVALID:STATE_VALID,uid, token);
    }
}
