/*
 * A serializable drawing document holding canvas size, parameters, a background, an optional
 * address group and a list of layers, with short Gson keys for its JSON form. Resizing flows down
 * from the project: scale multiplies its own size and then scales the background, every layer and
 * the address group. clone uses that to fit a copy to a target short side. The background is
 * created on demand and kept matched to the current size by getBackground, setWidth and setHeight.
 */
package app.drawing.project;

import com.google.gson.annotations.SerializedName;

import app.design.layer.BackgroundElement;
import app.image3.ImageUtils;
import app.layer.Layer;
import app.layer.LayerGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Project implements Serializable {
    private static final long serialVersionUID=-563380575829267156L;
    @SerializedName(value = "uid")
    private long uid;
    @SerializedName(value = "id")
    private long id;//图纸ID
    @SerializedName(value = "n")
    private String name;//图纸名称
    @SerializedName(value = "w")
    private int width;
    @SerializedName(value = "h")
    private int height;
    @SerializedName(value = "ver")
    private int version=20220101;//版本号
    @SerializedName(value = "cp")
    private HashMap<String,String> params;//基础参数
    @SerializedName(value = "a")
    private LayerGroup address;
    @SerializedName(value = "b")
    private BackgroundElement background;//背景图片
    @SerializedName(value = "c")
    private HashMap counts;
    @SerializedName(value = "l")
    private ArrayList<Layer> layers;//子图层

    public Project() {
    }

    public Project(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public Project(String name, int width, int height, HashMap<String,String> params) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.params=params;
    }

    public Project clone(int view){
        // The copy is scaled, not this instance, and when its shorter side already equals view the
        // copy comes back unscaled. Example: 800x600 with view 300 gives scale 300/600 = 0.5, so
        // the copy becomes 400x300.
        Project entity=ImageUtils.deepCopy(this);
        int old=Math.min(entity.width,entity.height);
        if(view ==old){
            return entity;
        }
        int width=entity.width;
        int height=entity.height;
        int min=width>=height?height:width;
        float scale = view * 1.0F / min;
        entity.scale(scale,scale);
        return entity;
    }

    public LayerGroup getAddress() {
        return address;
    }

    public BackgroundElement getBackground() {
        // Created lazily and resized on every call, so the returned background covers 0,0 to the
        // current width and height even after the fields changed directly.
        if(null== background){
            background=new BackgroundElement(this.width,this.height);
        }
        background.resize(0,0,this.width,this.height);
        return background;
    }

    public HashMap getCounts() {
        return counts;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public ArrayList<Layer> getLayers() {
        if(null==layers){
            layers=new ArrayList<>();
        }
        return layers;
    }

    /**
     * 获取测量后高度
     * @return 高度
     */
    public int getMeasureHeight(){
        // A present and valid address group adds its height below the drawing; otherwise the
        // stored height is returned as is.
        return null==address || !address.isValid()
                ? height
                : (int) ( height+address.getH());
    }

    public int getMeasureWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public long getUid() {
        return uid;
    }

    public int getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public boolean isValid(){
        return width>0 && height>0;
    }

    public void scale(float scaleWidth, float scaleHeight) {
        // Compound assignment casts the float product back to int, truncating: a width of 333
        // scaled by 0.5 becomes 166, not 167.
        this.width*=scaleWidth;
        this.height*=scaleHeight;
        if(null!=background){
            background.scale(scaleWidth, scaleHeight);
            // Resizing after scaling snaps the background to the truncated integer size of the
            // project.
            background.resize(0,0,this.width,this.height);
        }
        // getLayers creates an empty list when none is set, so a project without layers scales
        // without a null check.
        Iterator<Layer> iterator=getLayers().iterator();
        while (iterator.hasNext()){
            Layer item=iterator.next();
            item.scale(scaleWidth, scaleHeight);
        }
        if(null!=address){
            address.scale(scaleWidth, scaleHeight);
        }
    }

    public void setAddress(LayerGroup address) {
        this.address = address;
    }

    public void setBackground(BackgroundElement background) {
        this.background = background;
    }

    public void setCounts(HashMap counts) {
        this.counts = counts;
    }

    public void setHeight(int height) {
        this.height = height;
        // Goes through getBackground, so setting a size also creates the background if none exists
        // yet.
        getBackground().setH(this.height);

    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWidth(int width) {
        this.width = width;
        getBackground().setW(this.width);
    }

    /**
     * Collects per-element visibility overrides as element id to state strings; null or empty ids
     * are ignored and each method returns this for chaining.
     */
    public static class LayerVisibility{
        private final HashMap<String,String> states=new HashMap<>();
        public HashMap<String, String> getStates() {
            return states;
        }

        public LayerVisibility hide(String elementId){
            if(null!=elementId && !elementId.isEmpty()){
                states.put(elementId, "gone");
            }
            return this;
        }

        /**
         * Removing the entry drops the override entirely, unlike show, which records an explicit
         * visible state.
         */
        public LayerVisibility reset(String elementId){
            if(null!=elementId && !elementId.isEmpty()){
                states.remove(elementId);
            }
            return this;
        }

        public LayerVisibility show(String elementId){
            if(null!=elementId && !elementId.isEmpty()){
                states.put(elementId, "visible");
            }
            return this;
        }
    }
}
