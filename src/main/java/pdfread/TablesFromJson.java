/*
 * Draws table blocks onto rendered PDF pages and saves them as PNG images. For each PDF given (a
 * file, or the files directly in a directory), it reads "<base>_blocks_features.json" and walks
 * its "blocks" array. For each block flagged "in_table", it fills a half-transparent red rectangle
 * on a rendering of that block's page. The static image, graphics, renderer and document fields
 * hold the page being drawn; initializeImageGraphics replaces them and needs document and
 * pdfRenderer already set for the current file.
 */
package pdfread;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class TablesFromJson
{

    private static BufferedImage image;
    private static PDFRenderer pdfRenderer;
    private static Graphics2D g2d;
    private static PDDocument document;
    /**
     * Used both to render the page and to scale the drawing, so block coordinates are drawn in the
     * units the page was rendered at; 1 gives one pixel per PDF unit.
     */
    private static final int SCALE = 1;
    public static void main( String[] args ) throws IOException
    {
        if( args.length != 1 ) {
            usage();
            // usage only prints, so this exit stops main before args[0] is read.
            System.exit(1);
        }
        
        File argsFile = new File(args[0]);
        File[] fileList;
        if (argsFile.isDirectory())
        {
            fileList = argsFile.listFiles();
        } else
        {
            fileList = new File[] {argsFile};
        }
        for (File fileItem : fileList) {
            String[] fileNameTokens = fileItem.getPath().split("\\.(?=[^\\.]+$)");
            if ( fileNameTokens.length >= 2 && fileNameTokens[1].equalsIgnoreCase("pdf"))
            {
                System.out.println("Processing file " + fileItem.getName());
                String jsonFileName = fileNameTokens[0] + "_blocks_features.json";
                JsonObject documentObj;
                JsonArray blocks;
                try (JsonReader reader = Json.createReader(new FileInputStream(new File(jsonFileName)))) 
                {
                    documentObj = reader.readObject();
                }
                blocks = documentObj.getJsonArray("blocks");
                try ( PDDocument document = PDDocument.load(fileItem))
                {
                    TablesFromJson.document = document;
                    pdfRenderer = new PDFRenderer(document);
                    // -1 means no page image is open yet. A block with a different page_number
                    // saves the open image as "<base>-pageN.png" (N one-based) and renders the new
                    // page. Blocks are therefore expected to be grouped by page; a page seen again
                    // later is re-rendered and its PNG overwritten.
                    int old_page_number = -1;                
                    for (JsonValue block: blocks)
                    {
                        JsonObject blockObj = (JsonObject) block;
                        int page_number = blockObj.getInt("page_number");
                        if (page_number!= old_page_number)
                        {
                            if (old_page_number != -1)
                            {
                               //save image to file
                                String imageFileName = fileNameTokens[0] + "-page" + 
                                        Integer.toString(old_page_number+1) + ".png";
                                g2d.dispose();
                                ImageIO.write(image, "png", new File(imageFileName));
                            }
                            old_page_number = page_number;
                            initializeImageGraphics(page_number);
                        }
                        boolean inTable = blockObj.getBoolean("in_table");
                        if (inTable)
                        {
                            int x = blockObj.getInt("x");
                            int y = blockObj.getInt("y");
                            int width = blockObj.getInt("width");
                            int height = blockObj.getInt("height");
                            // y is taken as the block's bottom edge, and the box grows by 2 on
                            // every side. For example, x=100, y=200, width=50, height=10 fills
                            // from (98, 188) to (152, 202).
                            g2d.fillRect(x-2, y-height-2, width+4, height+4); 
                        }
                    }
                    // Writes the last page's image; when blocks is empty, no page was opened and
                    // nothing is written.
                    if (old_page_number != -1)
                    {
                        String imageFileName = fileNameTokens[0] + "-page" + 
                          Integer.toString(old_page_number+1) + ".png";
                        g2d.dispose();
                        ImageIO.write(image, "png", new File(imageFileName));
                    }
                }
            }
        }
    }
    private static void usage()
    {
        System.err.println("Usage: java " + TablesFromJson.class.getName() +   " <input-pdf | directory>");
    }
    
    private static void initializeImageGraphics(int page) throws IOException
    {
        image = pdfRenderer.renderImage(page, SCALE);
        document.getPage(page);
        g2d = image.createGraphics();
        g2d.setStroke(new BasicStroke(.4f));
        g2d.scale(SCALE, SCALE);
        g2d.setColor( new Color( 255, 0, 0, 127 ) );

    }

}
