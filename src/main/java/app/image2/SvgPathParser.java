/*
 * Reads the path elements of an SVG document into a PathFrame of Android paths with fill colours.
 * parseFromUri opens a content URI and passes the stream to parseSvg. parseSvg parses the XML with
 * external entities turned off where the parser allows it, takes width and height from the root
 * viewBox, and adds one entry for each path that has non-empty data and a fill that
 * Color.parseColor accepts. Errors are printed rather than thrown, and null is returned when the
 * URI cannot be opened or the resulting frame is not valid.
 */
package app.image2;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import app.shape.PathFrame;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An SVG parser
 */
public class SvgPathParser {

    /**
     * Returns capture group 1 of the first case-insensitive match, or defaultColor when either
     * input is null, nothing matches or the pattern has no group. For "fill:#FFF" with the fill
     * pattern it returns "FFF".
     */
    private String extractGroup(String content, String reg, String defaultColor){
        String color = defaultColor;
        if(content != null && reg != null) {
            Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find() && matcher.groupCount() > 0) {
                color = matcher.group(1);
            }
        }
        return color;
    }

    /**
     * Returns 0 for null or for anything Integer.parseInt rejects, including decimals such as
     * "24.5".
     */
    private int parseIntSafe(String v){
        int r = 0;
        try{
            r = Integer.parseInt(v);
        }catch (Exception e){

        }
        return r;
    }

    public PathFrame parseFromUri(Context context, Uri svgUri) {
        PathFrame result = null;
        if(context != null && svgUri != null){
            // The stream is closed by try-with-resources; open failures are printed and leave the
            // result null.
            try (InputStream in = context.getContentResolver().openInputStream(svgUri)) {
                result = parseSvg(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public PathFrame parseSvg(InputStream inputSteam) {
        PathFrame result = new PathFrame();
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // 不解析外部实体；解析器不支持这些设置时忽略
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document svgXml = builder.parse(inputSteam);
            Element element = svgXml.getDocumentElement();
            String viewBox = element.getAttribute("viewBox");
            if(!TextUtils.isEmpty(viewBox)){
                // The viewBox is split on single spaces, and the third and fourth tokens are read
                // as width and height. Comma-separated values give fewer tokens and leave the size
                // unset, while repeated spaces produce empty tokens that parse as 0.
                String[] wh = viewBox.split(" ");
                if(wh.length >= 4){
                    result.setWidth(parseIntSafe(wh[2]));
                    result.setHeight(parseIntSafe(wh[3]));
                }
            }
            // getElementsByTagName searches all descendants, so paths nested inside groups are
            // included, in document order.
            NodeList nodeList = element.getElementsByTagName("path");
            for (int i = 0, len = nodeList.getLength(); i < len; i++) {
                Node node = nodeList.item(i);
                NamedNodeMap att = node.getAttributes();
                Node dNode = att.getNamedItem("d");
                if (dNode != null) {
                    String path = dNode.getNodeValue();
                    if(!TextUtils.isEmpty(path)){
                        String color = "";
                        Node colorNode = att.getNamedItem("fill");
                        if(colorNode != null){
                            color = colorNode.getNodeValue();
                        }
                        // With no fill attribute, the style attribute is searched for a hex fill,
                        // and when neither gives one the colour falls back to #555555. A fill
                        // attribute such as "red" or "none" is kept as is and passed to
                        // parseColor.
                        if(TextUtils.isEmpty(color)){
                            colorNode = att.getNamedItem("style");
                            if (colorNode != null) {
                                color = colorNode.getNodeValue();
                            }
                            color = "#" + extractGroup(color, "fill:#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})", "555555");
                        }
                        // The short form "#abc", from either source, is widened to "#aabbcc".
                        if (color.length() == 4 && color.charAt(0) == '#') {
                            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
                        }
                        // A fill that Color.parseColor cannot read, such as "none", leaves this
                        // path unfilled, so it is skipped and the paths after it are still read.
                        int fill;
                        try {
                            fill = Color.parseColor(color);
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        // Path data is converted by androidx PathParser. Malformed data throws,
                        // and the outer catch then ends the loop, keeping the paths already added.
                        result.addPath(new PathFrame.PathEntry(PathParser.createPathFromPathData(path), fill));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here as well, so callers of parseSvg need not close it.
            if (inputSteam != null) {
                try {
                    inputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A frame that PathFrame does not report as valid is returned as null.
        return result.isValid() ? result : null;
    }

}
