/*
 * Pairs a poster's identity (id, type, md5) with a loaded Project. The bean counts as valid only
 * when that Project is present and itself valid, whatever the identity fields hold.
 */
package com.fenlazo.module.bean.poster;

import app.drawing.project.Project;

public class PosterContentBean extends PosterInfoBean {
    private Project data;

    public PosterContentBean() { 
    }
 

    public Project getData() {
        return data;
    }

    @Override
    public boolean isValid() {
        return data != null && data.isValid();
    }

    public void setData(Project data) {
        this.data = data;
    }

    /**
     * Identity is copied only from a non-null, valid info bean, otherwise id, type and md5 keep
     * their defaults; the Project is stored in either case.
     */
    public PosterContentBean(PosterInfoBean info,Project data) {
        if(null != info && info.isValid()){
            setId(info.getId());
            setType(info.getType());
            setMd5(info.getMd5());
        }
        this.data = data;
    }
}
