/*
 * Builds and prints a small JSON document with javax.json. main creates two instances, and each
 * one adds its own object holding an empty "lines" array to the shared static pages array. The
 * array is then wrapped under "pages" and printed as {"pages":[{"lines":[]},{"lines":[]}]}.
 * Because the builders are static, every processJson call writes into the same output.
 */
package pdfread;

import java.util.ArrayList;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

public class JsonWork
{

    private static ArrayList<ArrayList<String>> linesInPage = new ArrayList<ArrayList<String>>();
    private static JsonObjectBuilder pagesObject = Json.createObjectBuilder();
    private static JsonArrayBuilder  pagesArray = Json.createArrayBuilder();
    
    private String rawData;
    private ArrayList<String> line1 = new ArrayList<String>();
    private ArrayList<String> line2 = new ArrayList<String>();
    private ArrayList<String> line3 = new ArrayList<String>();
    
    private JsonObjectBuilder linesObject;
    private JsonArrayBuilder linesArray;
    
    public JsonWork()
    {
        linesObject = Json.createObjectBuilder();
        linesArray = Json.createArrayBuilder();
        // The array builder is built into the object at this call, so entries added to linesArray
        // later do not appear under "lines".
        linesObject.add("lines", linesArray);
        line1.add("w");
        line1.add("h");
        line1.add("a");
        line1.add("t");
        line2.add("i");
        line2.add("s");
        line3.add("i");
        line3.add("t");
        linesInPage.add(line1);
        linesInPage.add(line2);
        linesInPage.add(line3);
    }
        
    
    public static void main( String[] args )
    {
        JsonWork jsonWork;
        jsonWork = new JsonWork();
        jsonWork.processJson();
        jsonWork = new JsonWork();
        jsonWork.processJson();
        pagesObject.add("pages", pagesArray);
        System.out.println(pagesObject.build().toString());
    }
    
    private void processJson()
    {
        pagesArray.add(linesObject);
    }

}
