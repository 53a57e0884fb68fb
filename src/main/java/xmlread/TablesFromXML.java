/*
 * Renders each PDF page to a PNG and outlines in green the regions that the same-named XML file
 * lists for that page. main pairs each PDF with its XML and unmarshals the XML with JAXB.
 * getTablesFromXML then walks the regions in page order, matching every initializeImageGraphics
 * call with a finalizeImageGraphics call. Pages are written in order into a marked subfolder.
 */
package xmlread;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

public class TablesFromXML {

    private final PDDocument document;
    private final Document xmlDocument;
    /**
     * Current page's image and drawing context. initializeImageGraphics sets them, and
     * finalizeImageGraphics disposes the context and writes the image.
     */
    protected BufferedImage image;
    protected PDFRenderer pdfRenderer;
    protected Graphics2D g2d;
    /**
     * Media-box height in PDF points, truncated to int, used to flip y coordinates.
     */
    protected int pageHeight;
    protected int pageWidth;
    private String directory;
    private String baseFileName;




    public TablesFromXML(PDDocument document, Document xmlDocument, String directory, String baseFileName) {
        this.document = document;
        this.xmlDocument = xmlDocument;
        this.directory = directory;
        this.baseFileName = baseFileName;
    }

    public static void main(String[] args) throws JAXBException, IOException {



        // usage exits the JVM, so args[0] is reached only with exactly one argument.
        if (args.length != 1) {
            usage();
        }

        File argsFile = new File(args[0]);
        File[] pdfFiles;

        if (argsFile.isDirectory()) {
            pdfFiles = argsFile.listFiles();
        } else {
            pdfFiles = new File[] {argsFile};
        }

        for (File pdfFile : pdfFiles) {

            // split the path at the last dot into base name and extension
            String[] fileNameTokens = pdfFile.getPath().split("\\.(?=[^\\.]+$)");

            // Example: reports/q1.v2.pdf splits into reports/q1.v2 and pdf. Names with no dot or
            // another extension are skipped.
            if (fileNameTokens.length < 2 || !fileNameTokens[1].equalsIgnoreCase("pdf")) {
                continue;
            }

            // The XML must sit beside the PDF with the same base name.
            String xmlFileName = fileNameTokens[0] + ".xml";
            File xmlFile = new File(xmlFileName);

            String directory = pdfFile.getAbsoluteFile().getParent();

            String[] baseFileNameTokens = pdfFile.getName().split("\\.(?=[^\\.]+$)");



        JAXBContext jaxbContext = JAXBContext.newInstance(Document.class);

        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        Document xmlDocument = (Document) jaxbUnmarshaller.unmarshal(xmlFile);

        try (PDDocument document = PDDocument.load(pdfFile)) {

            TablesFromXML tablesFromXML = new TablesFromXML(document, xmlDocument, directory, baseFileNameTokens[0]);
            tablesFromXML.getTablesFromXML();
        }
        }
    }

    private static void usage() {
        System.err.println("Usage: java " + TablesFromXML.class.getName() + " <input-pdf | directory>");
        System.exit(1);
    }

    private void getTablesFromXML() throws IOException {


        List<Region> regions = xmlDocument.getRegions();
        // Sorting by page lets the loop finish one page before opening the next. The list from
        // getRegions is sorted in place.
        regions.sort(Comparator.comparingInt(Region::getPage));

        int pdPageNumber = 1;
        // pdPageNumber is the next page not yet written. page is the page open for drawing, which
        // is 1 when there are no regions.
        int page = regions.isEmpty() ? 1 : regions.get(0).getPage();

        pdfRenderer = new PDFRenderer(document);


        while (pdPageNumber < page) {
            initializeImageGraphics(pdPageNumber);
            finalizeImageGraphics(pdPageNumber);

            pdPageNumber++;
        }

        initializeImageGraphics(page);
        pdPageNumber = page + 1;


        // Example with regions on pages 2, 2 and 5 of a 6-page PDF: page 1 is written plain and
        // page 2 gets two boxes. Pages 3 and 4 are written plain when the page-5 region arrives,
        // and page 6 is written after the loop.
        for (Region region : regions) {

            if (region.getPage() != page) {
                finalizeImageGraphics(page);
                page = region.getPage();

                while (pdPageNumber < page) {
                    initializeImageGraphics(pdPageNumber);
                    finalizeImageGraphics(pdPageNumber);

                    pdPageNumber++;
                }

                initializeImageGraphics(page);
                pdPageNumber = page + 1;



            }


            BoundingBox box = region.getBoundingBox();

            int x1 = box.getX1();
            int x2 = box.getX2();
            int y1 = box.getY1();
            int y2 = box.getY2();


            // PDF coordinates start at the bottom, image coordinates at the top
            g2d.drawRect(x1, pageHeight - y2, x2 - x1, y2 - y1);
        }

        finalizeImageGraphics(page);
        // Writes the pages after the last region page unmarked.
        while (pdPageNumber <= document.getNumberOfPages()) {
            initializeImageGraphics(pdPageNumber);
            finalizeImageGraphics(pdPageNumber);

            pdPageNumber++;
        }

    }



    private void finalizeImageGraphics(int page) throws IOException {
        g2d.dispose();
        // mkdirs runs on every call and does nothing once marked exists. Files are named
        // base--page.png.
        File dirFile = new File(directory, "marked");
        dirFile.mkdirs();
        File imageFile = new File(dirFile, baseFileName + "--" + page + ".png");
        ImageIO.write(image, "png", imageFile);
    }

    protected void initializeImageGraphics(int page) throws IOException {

        // PDFBox page indexes are zero-based, hence page - 1. Scale 4 gives four pixels per point.
        image = pdfRenderer.renderImage(page - 1, 4.0F);
        PDPage pdPage = document.getPage(page - 1);
        g2d = image.createGraphics();
        g2d.setStroke(new BasicStroke(3.0F));
        // Scaling the graphics to match lets boxes be drawn in PDF points, so the 3-unit stroke
        // becomes 12 pixels wide.
        g2d.scale(4.0, 4.0);
        g2d.setColor(Color.GREEN);

        pageHeight = (int) pdPage.getMediaBox().getHeight();
        pageWidth = (int) pdPage.getMediaBox().getWidth();
    }


}
