/*
 * Wraps a key and a valid PosterBean in one of three source classes chosen by the poster's type
 * string. It yields null when the inputs or the type don't qualify.
 */
package app.poster.source;

import com.fenlazo.module.bean.PosterBean;

public class PosterSourceFactory {
    public static class PosterSourceBase {
        public String id;
        public PosterBean poster;
        public String getId(){
            return this.id;
        }
        public PosterBean getPoster(){
            return this.poster;
        }
        /**
         * These private constructors are reachable from the three subclasses because all are
         * nested in the same outer class. Outside code can only build the subclasses.
         */
        private PosterSourceBase(){}
        private PosterSourceBase(String id, PosterBean poster){
            this.id=id;
            this.poster=poster;
        }
    }
    public static class UdidSource extends PosterSourceBase {
        public UdidSource(String id, PosterBean poster) {
            super(id, poster);
        }
    }
    public static class RidSource extends PosterSourceBase {
        public RidSource(String id, PosterBean poster) {
            super(id, poster);
        }
    }
    public static class DidSource extends PosterSourceBase {
        public DidSource(String id, PosterBean poster) {
            super(id, poster);
        }
    }
    public static PosterSourceBase create(String key, PosterBean poster){
        PosterSourceBase source=null;
        // An empty key, a null or invalid poster, or a type outside the three exact strings leaves
        // source null. The comparison is case-sensitive, so "UDID" also gives null.
        if(key!=null && !key.isEmpty() && poster!=null && poster.isValid()){
            if("udid".equals(poster.getType())){
                source=new UdidSource(key,poster);
            }else if("rid".equals(poster.getType())){
                source=new RidSource(key,poster);
            }else if("did".equals(poster.getType())){
                source=new DidSource(key,poster);
            }
        }
        return source;
    }
}
