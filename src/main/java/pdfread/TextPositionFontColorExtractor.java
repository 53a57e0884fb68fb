/*
 * Extracts every glyph of a PDF with its position, font and fill colour, and writes them as JSON
 * through PDFTextJson. main processes one PDF or each PDF directly inside a directory, stripping
 * page by page and writing "<base>.json". The PDFTextStripper callbacks drive the JSON nesting:
 * stripPage opens the page, startPage opens its first line, writeLineSeparator closes one line and
 * opens the next, endPage closes the last line, and stripPage then closes the page. Glyph colours
 * come from graphics-state snapshots taken during parsing, stored per TextPosition and looked up
 * again when the sorted text is written.
 */
package pdfread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonWriter;

import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceRGBColor;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class TextPositionFontColorExtractor extends PDFTextStripper
{
    private final PDDocument document;
    private PDFTextJson pdfTextJson;
    private boolean startOfLine = true;
    /**
     * Keyed by object identity, so distinct glyphs that compare equal keep separate snapshots; the
     * map is cleared at each page start.
     */
    private final Map<TextPosition, PDGraphicsState> graphicsStates = new IdentityHashMap<>();

    public TextPositionFontColorExtractor(PDDocument document) throws IOException 
    {
        this.document = document;
        pdfTextJson = new PDFTextJson();
        // PDFTextStripper does not register colour operators by default. Adding them makes the
        // graphics state follow colour changes, so the snapshots carry the real fill colour.
        addOperator(new SetStrokingColorSpace());
        addOperator(new SetNonStrokingColorSpace());
        addOperator(new SetStrokingDeviceCMYKColor());
        addOperator(new SetNonStrokingDeviceCMYKColor());
        addOperator(new SetNonStrokingDeviceRGBColor());
        addOperator(new SetStrokingDeviceRGBColor());
        addOperator(new SetNonStrokingDeviceGrayColor());
        addOperator(new SetStrokingDeviceGrayColor());
        addOperator(new SetStrokingColor());
        addOperator(new SetStrokingColorN());
        addOperator(new SetNonStrokingColor());
        addOperator(new SetNonStrokingColorN());
    }

    public static void main( String[] args ) throws IOException, JsonException
    {
        if (args.length != 1) {
            usage();
        } else 
        {
            File argsFile = new File(args[0]);
            File[] pdfFiles;
            if (argsFile.isDirectory())
            {
                pdfFiles = argsFile.listFiles();
            } else
            {
                pdfFiles = new File[] {argsFile};
            }
            for (File eachFile : pdfFiles )
            {
                String[] fileNameTokens = eachFile.getPath().split("\\.(?=[^\\.]+$)");  // option to support file.name.pdf
                if ( fileNameTokens.length < 2) continue;  // ignore filenames without '.' (catch zero)
                if ( fileNameTokens[1].equalsIgnoreCase("pdf"))
                {
                    System.out.println("Processing file " + eachFile.getName() );

                    try (PDDocument document = PDDocument.load(eachFile)) 
                    {
                        TextPositionFontColorExtractor stripper = new TextPositionFontColorExtractor(document);
                        // Sorting by position makes line separators follow visual order rather
                        // than content-stream order, which decides how glyphs are grouped into
                        // lines.
                        stripper.setSortByPosition(true);
                        for (int i = 0; i < document.getNumberOfPages(); i++) {
                            stripper.stripPage(i);
                        } 
                        // Must follow all pages, since it attaches the pages array to the document
                        // object.
                        stripper.pdfTextJson.endJson();
                        String jsonFilename = fileNameTokens[0] + ".json";
                        try (JsonWriter jsonWriter = Json.createWriter
                                (new PrintWriter(new File(jsonFilename)))) 
                        {
                            jsonWriter.writeObject(stripper.pdfTextJson.build());
                        }    //end jsonWriter
                    } // end try-with-resources
                }
            } //end for loop
        }
        
    }

    private static void usage()
    {
        System.err.println("Usage: java " + TextPositionFontColorExtractor.class.getName() + " <input-pdf | directory>");
        System.exit(1);
    }

    /**
     * Restricts the stripper to the single one-based page i+1 and records the media box size
     * truncated to int. It runs writeText into a throwaway in-memory writer because output is
     * collected through the overridden callbacks, not the text.
     */
    private void stripPage(int i) throws IOException {
        setStartPage(i + 1);
        setEndPage(i + 1);

        PDPage page = document.getPage(i);
        pdfTextJson.startPage((int)page.getMediaBox().getHeight(), 
                (int)page.getMediaBox().getWidth());
        Writer output = new OutputStreamWriter(new ByteArrayOutputStream());
        writeText(document, output);
        pdfTextJson.endPage();
    }

    @Override
    protected void processTextPosition(TextPosition text)
    {

        // The state is cloned because the stripper keeps changing the current graphics state as
        // parsing continues; without the copy, every glyph would read the final colour.
        graphicsStates.put(text, getGraphicsState().clone());
        super.processTextPosition(text);
    }

    @Override
    protected void startPage(PDPage page) throws IOException
    {
        startOfLine = true;
        graphicsStates.clear();
        pdfTextJson.startLine();
        super.startPage(page);
    }
    
    @Override
    protected void endPage(PDPage page) throws IOException 
    {
       pdfTextJson.endLine();
       super.endPage(page);
    }
    
    @Override
    protected void writeLineSeparator() throws IOException
    {
        startOfLine = true;
        pdfTextJson.endLine();
        pdfTextJson.startLine();
        super.writeLineSeparator();
    }

    @Override
    protected void writeString(String string, List<TextPosition> textPositions)
            throws IOException
    {
        // Writes each glyph to the JSON instead of calling super, so no text reaches the output
        // writer.
        for (TextPosition text : textPositions)
            pdfTextJson.add( text, graphicsStates.get(text));
        
    }

 }
