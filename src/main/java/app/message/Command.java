/*
 * Carries a serializable command: a command string, an array of payload objects and an optional
 * param string. Instances come from the static obtain factories, and param can be chained onto
 * them. IndexedData wraps one payload with an integer index and an optional tag.
 */
package app.message;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class Command implements Serializable {

    private static final long serialVersionUID = -2101189870810164864L;

    /**
     * Holds the payload as obtain built it. After the List overload it has exactly one element,
     * which is itself an array or null.
     */
    private Serializable[] datas;
    private String cmd;
    private String param;

    private Command(String cmd, Serializable... datas) {
        this.cmd = cmd;
        this.datas = datas;
    }

    /**
     * The varargs array is stored without copying. Calling obtain(cmd) with no extras yields an
     * empty array.
     */
    public static Command obtain(@NonNull String cmd, Serializable... datas) {
        return new Command(cmd, datas);
    }

    public static Command obtain(@NonNull String cmd, List datas){
        // The whole list becomes one element: for [a, b] datas is {[a, b]}, so readers unwrap
        // getDatas()[0]. A null or empty list gives {null}, and elements that are not Serializable
        // make toArray throw ArrayStoreException.
        return new Command(cmd, new Serializable[]{datas != null && datas.size() >= 1 ? datas.toArray(new Serializable[datas.size()]) : null});
    }

    public String getCmd() {
        return cmd;
    }

    public Serializable[] getDatas() {
        return datas;
    }

    public String getParam() {
        return param;
    }

    /**
     * Returns this so it chains after obtain, e.g. obtain(cmd).param(p).
     */
    public Command param(String param){
        this.param = param;
        return this;
    }

    /**
     * Pairs one payload with its position. The tag is optional and is set through the chained tag
     * call.
     */
    public static class IndexedData implements Serializable{

        private static final long serialVersionUID = 6947262428217754626L;
        private Serializable data;
        private int index;
        private Serializable tag;

        public IndexedData(int index, Serializable data){
            this.index = index;
            this.data = data;
        }

        public Serializable getData() {
            return data;
        }

        public int getIndex() {
            return index;
        }

        public Serializable getTag() {
            return tag;
        }

        public IndexedData tag(Serializable tag){
            this.tag = tag;
            return this;
        }
    }
}
