/*
 * Lists the immediate subdirectories of a DocumentFile tree whose URI string arrives as params,
 * and returns them as the data of a ResultItemsModel with code 0 and hasData false. The offset,
 * count and other arguments are not read, so every call lists the whole folder.
 */
package app.storage.folder;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import cn.quavatro.core.bean.ResultItemsModel;

import app.core.AppContext;
import app.loader.model.ModelLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListLoader extends ModelLoader {
    @Override
    public ResultItemsModel buildModel(boolean isUpdate, String params, int offset, String extra, boolean index, int count) {
        ResultItemsModel result = new ResultItemsModel();

       DocumentFile rootFile = DocumentFile.fromTreeUri(AppContext.getContext(), Uri.parse(params));
        DocumentFile[] allFiles = rootFile.listFiles();

        ArrayList<DocumentFile> directoryList = new ArrayList<>();
       // Non-directory entries are dropped; the order is whatever listFiles() returned.
       for (DocumentFile file : allFiles) {
           if(file.isDirectory()){
               directoryList.add(file);
           }
        }

        result.setCode(0);
        result.setHasData(false);
        result.setData(directoryList);

        return result;
    }
}
