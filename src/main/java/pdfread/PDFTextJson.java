/*
 * Accumulates extracted PDF text as nested JSON: a document object with a "pages" array, where
 * each page holds its height, width and a "lines" array, and each line holds a "chars" array of
 * per-glyph objects. Callers must nest calls as startPage, then startLine, add and endLine for
 * each line, then endPage, and finally endJson before build. Each start call replaces the current
 * builder, and each end call attaches that builder to its parent, fixing its contents at that
 * moment.
 */
package pdfread;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.text.TextPosition;

final class PDFTextJson
{
    private final JsonObjectBuilder documentObject;
    private final JsonArrayBuilder pagesArray;
    private JsonObjectBuilder pageObject;
    private JsonArrayBuilder linesArray;
    private JsonObjectBuilder lineObject;
    private JsonArrayBuilder charsArray;

    PDFTextJson()
    {
        documentObject = Json.createObjectBuilder();
        pagesArray = Json.createArrayBuilder();
    }

    void endJson()
    {
        documentObject.add("pages", pagesArray);
    }

    JsonObject build()
    {
        return documentObject.build();
    }

    void startPage(int height, int width) {
        pageObject = Json.createObjectBuilder();
        pageObject.add("height", height);
        pageObject.add("width", width);
        linesArray = Json.createArrayBuilder();
    }

    void endPage() {
        pageObject.add("lines", linesArray);
        pagesArray.add(pageObject);
    }
    
    void startLine()
    {
        lineObject = Json.createObjectBuilder();
        charsArray = Json.createArrayBuilder();
    }
    
    void endLine()
    {
        lineObject.add("chars", charsArray);
        linesArray.add(lineObject);
    }
    
    /**
     * Records one glyph with its text, direction-adjusted position and size, font size, horizontal
     * scale, space width, a coarse font weight, colour components and full font description.
     * graphicsState must be non-null, since the colour is read from it.
     */
    void add(TextPosition text, PDGraphicsState graphicsState) {
        charsArray.add(Json.createObjectBuilder().
                add("unicode", text.getUnicode()).
                add("x",text.getXDirAdj()).
                add("y",text.getYDirAdj()).
                add("fs", text.getFontSize()).
                add("xscale", text.getXScale()).
                add("height", text.getHeightDir()).
                add("space", text.getWidthOfSpace()).
                add("width",text.getWidthDirAdj()).
                add("font",getSimpleFont(text.getFont())).
                add("color", getSimpleColor(graphicsState)).
                add("full_font",text.getFont().toString())
                );
    }

    /**
     * Reports "Bold" whenever the font's string form contains that word (case-sensitive), and
     * "Normal" otherwise.
     */
    private String getSimpleFont(PDFont font) {
        return (font.toString().contains("Bold"))? "Bold" : "Normal";
    }
    
    private JsonObjectBuilder getColorObject(PDGraphicsState graphicsState)
    {
        return Json.createObjectBuilder().
            add("stroking color", graphicsState.getStrokingColor().toString()).
            add("non-stroking color", graphicsState.getNonStrokingColor().toString()).
            add("rendering mode", graphicsState.getTextState().getRenderingMode().toString());
    }
    
    /**
     * Returns the text between the first '[' and the next ']' in the fill colour's string form;
     * for example, a string containing "[1.0, 0.0, 0.0]" gives "1.0, 0.0, 0.0". If no ']' follows,
     * substring throws.
     */
    private String getSimpleColor(PDGraphicsState graphicsState)
    {
        String nonStrokingColor = graphicsState.getNonStrokingColor().toString();
        int start_pos = nonStrokingColor.indexOf('[');
        int end_pos = nonStrokingColor.indexOf(']', start_pos);
        return nonStrokingColor.substring(start_pos+1, end_pos);
    }

}
