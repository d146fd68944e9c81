/*
 * Decodes layer files in the layer folder by reading them as text and parsing the JSON into a
 * Layer with the shared TemplateParser. It does not override createMemoryCache, so each load reads
 * and parses the file again.
 */
package app.cache.resource.impl;

import app.cache.resource.ResourceCache;
import app.drawing.SingletonCache;
import app.parse.TemplateParser;
import app.layer.Layer;
import app.log.Logger;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LayerCache extends ResourceCache<Layer> {
    public LayerCache() {
        super("layer");
    }

    @Override
    public Layer decode(File file) {
        //尝试读取
        if (file != null && file.exists()) {
            BufferedReader br = null;
            FileReader fileReader = null;

            StringBuilder builder = new StringBuilder();
            String line;
            try {
                fileReader = new FileReader(file);
                br = new BufferedReader(fileReader);
                while ((line = br.readLine()) != null) {
                    // Lines are trimmed and joined with no separator, so the JSON text loses its
                    // line breaks and indentation.
                    builder.append(line.trim());
                }
                if (builder.length() < 1) {
                    throw new Exception("数据加载失败!");
                }
                return SingletonCache.get(TemplateParser.class).parseLayer(new JSONObject(builder.toString()), new Gson());
            } catch (Exception e) {
                e.printStackTrace();
                // An empty file, unreadable text or JSON that fails to parse removes the file, so
                // the next load downloads it again.
                file.delete();
                Logger.error("图层加载失败:" + e.getMessage());
            } finally {
                // Both readers are closed and any close error is ignored, so cleanup never
                // replaces the result or the logged failure.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                    }
                }
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return null;
    }
}
