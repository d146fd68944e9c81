/*
 * Runs inside UpdateHelper.requestUpdate's chain on the io scheduler. It hands each reply to
 * processResult, which caches it and may clear its flag, and then passes the same object
 * downstream.
 */
package app.update;

import cn.quavatro.core.bean.ResultModel;

import app.update.model.UpdateInfo;

import io.reactivex.functions.Function;

public final class UpdateCheckMapper implements Function {

    private final boolean force;

    public UpdateCheckMapper(boolean force) {
        this.force = force;
    }

    @Override
    public Object apply(Object objects) throws Exception {
        UpdateHelper.processResult(this.force, (ResultModel<UpdateInfo>) objects);
        return objects;
    }

}
