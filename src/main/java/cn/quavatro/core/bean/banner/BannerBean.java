/*
 * Banner holder whose item list is filled from the JSON key "items" by Gson. Its validity depends
 * on that list rather than on the inherited id.
 */
package cn.quavatro.core.bean.banner;

import cn.quavatro.core.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannerBean extends BaseBean {
    private static final long serialVersionUID = -3731707351938508419L;
    /**
     * Gson reads and writes this field under the key "items", so renaming the Java field does not
     * change the JSON format.
     */
    @SerializedName("items")
    public ArrayList<BannerItemBean> mItemBeans;
    public BannerBean() {
    }


    public ArrayList<BannerItemBean> getItemBeans() {
        return mItemBeans;
    }

    /**
     * Replaces the id check. A null list or an empty list is invalid, and one item is enough to be
     * valid.
     */
    @Override
    public boolean isValid(){
        return this.mItemBeans!=null && this.mItemBeans.size()>0;
    }

    public void setItemBeans(ArrayList<BannerItemBean> mItemBeans) {
        this.mItemBeans = mItemBeans;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "mItemBeans=" + mItemBeans +
                '}';
    }
}
