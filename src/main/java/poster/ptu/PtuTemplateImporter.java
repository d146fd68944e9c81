/*
 * Imports design templates from a folder the user picked through the storage access framework,
 * turning each numbered subfolder into a saved work. apply checks the tree URI and passes every
 * readable subfolder with an all-digit name to importTemplate. importTemplate reads the
 * subfolder's JSON file and builds a Project from the first layout: a background, then fixed
 * images, free images and text layers, in that order. It copies each referenced file into the app
 * cache through cacheResource. After a successful save it records the folder's id so later runs
 * skip it, and deletes the folder.
 */
package poster.ptu;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;

import app.cache.CacheStore;
import app.core.AppContext;
import app.drawing.project.Project;
import app.style.CropRect;
import app.design.layer.BackgroundElement;
import app.design.layer.ImageElement;
import app.design.layer.TextElement;
import app.device.util.StorageDirs;
import app.log.Logger;
import data.cache.CacheDatabase;
import app.upload.UploadFileUtils;

import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.poster.db.PosterDatabase;

public class PtuTemplateImporter implements Function<String, Integer> {

    /**
     * Returns false without changes when this id was already imported, when the JSON file is
     * missing, or when the first layout lacks an id of at least 1. It returns true only when
     * saveWork returns a positive row id.
     */
    private boolean importTemplate(DocumentFile dir) {

        String id = dir.getName();
        if (CacheDatabase.getInstance().hasEntry("gather_ptu_" + id)) return false;

        DocumentFile file = dir.findFile(id + ".json");
        if (file == null) {
            Logger.warn("获取模版配置失败!", id);
            return false;
        }
        String json = readTextFromUri(file.getUri());
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            JSONObject data = obj.optJSONObject("data");
            JSONArray layouts = data != null ? data.optJSONArray("layouts") : null;
            // Only the first entry of data.layouts is used; if any level is missing, obj becomes
            // null and the template is rejected below.
            obj = layouts != null ? layouts.optJSONObject(0) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null || obj.optInt("id", -1) < 1) {
            Logger.warn("解析清单文件失败!", id);
            return false;
        }

        Project project = new Project();
        project.setWidth(obj.optInt("width", 0));
        project.setHeight(obj.optInt("height", 0));

        BackgroundElement background = new BackgroundElement(project.getWidth(), project.getHeight());
        String bgpic = cacheResource(dir, id, obj.optString("bgpic", ""));
        if (!TextUtils.isEmpty(bgpic)) {
            background.setUri(bgpic);
            background.setCrop(new CropRect(0, 0, 1, 1));
        }
        // A missing bgcolor falls back to white, while an unparsable one becomes black through
        // parseColor.
        background.setBackground(parseColor(obj.optString("bgcolor", "#FFFFFF")));
        project.setBackground(background);
        JSONArray jsonArray;

        //固定组件
        jsonArray = obj.optJSONArray("fixeds");
        if (jsonArray != null) {
            final int jsonArrayLen = jsonArray.length();
            for (int i = 0; i < jsonArrayLen; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null || !jsonObject.has("url")) continue;
                String uri = cacheResource(dir, id, jsonObject.optString("url", ""));
                if (TextUtils.isEmpty(uri)) continue;
                ImageElement element = new ImageElement();
                element.setUri(uri);
                element.setCrop(new CropRect(0f, 0f, 1f, 1f));
                element.setRotation(jsonObject.optInt("angle", 0));
                // Opacity is a percentage mapped to 0..1; for example, 80 becomes 0.8, and a
                // missing value gives 1.0.
                element.setAlpha(jsonObject.optInt("opacity", 100) * 1.0f / 100);
                // Fixed images are locked in position and in scale, while images from the images
                // array below only lock scale.
                element.setLock(true);
                element.setLockScale(true);

                // A rect such as "10px,20px,30px,40px" becomes the four ints 10, 20, 30 and 40,
                // passed to resize in that order. Any other count of parts skips the layer
                // entirely.
                String[] rect = jsonObject.optString("rect", "").replace("px", "").split(",");
                if (rect.length != 4) {
                    continue;
                }
                element.resize(parseIntSafe(rect[0]), parseIntSafe(rect[1]), parseIntSafe(rect[2]), parseIntSafe(rect[3]));
                project.getLayers().add(element);
            }
        }

        //添加图片
        jsonArray = obj.optJSONArray("images");
        if (jsonArray != null) {
            final int jsonArrayLen = jsonArray.length();
            for (int i = 0; i < jsonArrayLen; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null || !jsonObject.has("imgurl")) continue;
                String uri = cacheResource(dir, id, jsonObject.optString("imgurl", ""));
                if (TextUtils.isEmpty(uri)) continue;
                ImageElement element = new ImageElement();
                element.setUri(uri);
                element.setCrop(new CropRect(0f, 0f, 1f, 1f));
                element.setRotation(jsonObject.optInt("angle", 0));
                element.setAlpha(jsonObject.optInt("opacity", 100) * 1.0f / 100);
                element.setLockScale(true);

                String[] rect = jsonObject.optString("rect", "").replace("px", "").split(",");
                if (rect.length != 4) {
                    continue;
                }
                element.resize(parseIntSafe(rect[0]), parseIntSafe(rect[1]), parseIntSafe(rect[2]), parseIntSafe(rect[3]));
                project.getLayers().add(element);
            }
        }

        //添加文字
        jsonArray = obj.optJSONArray("texts");
        if (jsonArray != null) {
            final int jsonArrayLen = jsonArray.length();
            for (int i = 0; i < jsonArrayLen; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null || !jsonObject.has("content")) continue;
                String content = jsonObject.optString("content", "");
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                TextElement element = new TextElement();
                element.setVal(content);

                String[] rect = jsonObject.optString("rect", "").replace("px", "").split(",");
                if (rect.length != 4) {
                    continue;
                }
                element.resize(parseIntSafe(rect[0]), parseIntSafe(rect[1]), parseIntSafe(rect[2]), parseIntSafe(rect[3]));
                element.setRotation(jsonObject.optInt("angle", 0));
                // A missing or unparsable fontcolor falls back to black.
                element.setColor(parseColor(jsonObject.optString("fontcolor", "")));
                element.setSize(jsonObject.optInt("fontsize", 0));

                // 0 = left, 1 = center, 2 = right
                String textalign = jsonObject.optString("textalign", "");
                // Any value other than "left" or "right", including an empty one, gives center
                // alignment.
                element.setAlign("left".equals(textalign) ? 0 :
                        ("right".equals(textalign) ? 2 : 1));

                element.setAlpha(jsonObject.optInt("opacity", 100) * 1.0f / 100);
                // 0 = top, 1 = center, 2 = bottom
                String valign = jsonObject.optString("valign", "");
                // Any value other than "top" or "bottom" gives vertical centering.
                element.setLineAlign(("top".equals(valign) ? 0 :
                        ("bottom".equals(valign) ? 2 : 1)));

                element.setLetterSpacing((float) jsonObject.optDouble("letterspacing", 1));
                element.setLineSpacing((float) jsonObject.optDouble("linespacing", 0));
                project.getLayers().add(element);
            }
        }

        // Every layer and the canvas are scaled by 1.44 on both axes, so a 500-wide template
        // becomes 720 wide.
        project.scale(1.44f, 1.44f);

        String thumb = cacheResource(dir, id, "thumbs" + id + ".png");
        // The ratio passed is width over height after scaling; for example, 720 by 1440 gives 0.5.
        // The project is stored as Gson JSON, with the folder id attached.
        long i = PosterDatabase.getInstance().saveWork(-1, 0, -1, project.getWidth() * 1f / project.getHeight(), thumb, new Gson().toJson(project), id, true);
        boolean result = i > 0;
        if (result) {
            //用于去重
            CacheDatabase.getInstance().putData("gather_ptu_" + id, "ok", 0L);
            dir.delete();
        }
        return result;
    }

    /**
     * Anything after a '?' is dropped, and the file is looked up as name plus id. For example,
     * "bg.png?v=2" with id 42 looks for "bg.png42" and copies it to "ptu_42_bg.png" in the gather
     * cache directory. It returns the copy's URI string, or null when the id or name is empty, the
     * file is missing, or the copy fails. A '?' at index 0 is not stripped, because pos must be
     * greater than 0.
     */
    private String cacheResource(DocumentFile dir, String id, String file) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(file)) return null;

        int pos = file.indexOf("?");
        DocumentFile resource = dir.findFile((pos > 0 ? file.substring(0, pos) : file) + id);
        if (resource == null) return null;

        File cacheDir = CacheStore.getByClass(StorageDirs.class).getCacheDir(AppContext.getContext(), "gather");
        File dest = new File(
                cacheDir,
                "ptu_" + id + "_" + (pos > 0 ? file.substring(0, pos) : file)
        );
        try {
            // The destination must resolve to a path inside the cache directory, or nothing is
            // copied and null is returned.
            if (!dest.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) return null;
        } catch (IOException e) {
            return null;
        }
        File temp = UploadFileUtils.copyUriToFile(resource.getUri(), dest);
        return temp != null ? AppContext.getUriForFile(temp).toString() : null;
    }

    private int parseColor(String color) {
        int result = Color.BLACK;
        try {
            result = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 for anything Integer.parseInt rejects; for example, the " 20" from "10, 20" has a
     * leading space and becomes 0.
     */
    private int parseIntSafe(String num) {
        int result = 0;
        try {
            result = Integer.parseInt(num);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Each line is trimmed and joined with no separator. On a read error the text gathered so far
     * is returned, often "", which then fails JSON parsing in importTemplate.
     */
    private String readTextFromUri(Uri uri) {
        StringBuilder fileContent = new StringBuilder();
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        try {
            streamReader = new InputStreamReader(AppContext.getContext().getContentResolver().openInputStream(uri));
            reader = new BufferedReader(streamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line.trim());
            }
        } catch (Exception e) {
            Logger.error("加载失败:" + e.getMessage());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception err) {
            }
            try {
                if (streamReader != null) streamReader.close();
            } catch (Exception err) {
            }
        }
        return fileContent.toString();
    }

    @Override
    public Integer apply(@io.reactivex.annotations.NonNull String s) throws Exception {
        //判断路径名称
        if (!s.toLowerCase().contains("posterv3")) {
            throw new Exception("获取目录失败!");
        }

        DocumentFile parent = DocumentFile.fromTreeUri(AppContext.getContext(), Uri.parse(s));
        if (!parent.isDirectory() || !parent.canRead()) {
            throw new Exception("目录无读取权限!");
        }

        DocumentFile[] files = parent.listFiles();
        int successCount = 0;
        for (DocumentFile f : files) {
            // Only readable subfolders whose names are all digits are tried, and the count
            // returned includes only templates that saved successfully.
            if (f.isDirectory() && f.canRead() && f.getName().matches("[0-9]+")) {
                if (importTemplate(f)) {
                    successCount++;
                }
            }
        }

        return successCount;
    }
}
