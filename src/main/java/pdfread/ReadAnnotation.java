/*
 * Reads Square annotations from PDF files and writes their rectangles as XML regions. main takes
 * one PDF or a directory, whose direct children only are checked. For each file ending in .pdf, it
 * calls addSquareRegions once per page to fill a Document, then marshals that Document with JAXB
 * to an .xml file beside the PDF. The loaded PDF and the Document to fill are given at
 * construction and shared by every addSquareRegions call.
 */
package pdfread;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import xmlread.BoundingBox;
import xmlread.Document;
import xmlread.Region;

public class ReadAnnotation
{
    private final PDDocument document;
    private final Document xmlDocument;
    
    public ReadAnnotation(PDDocument document, Document xmlDocument)
    {
        this.document = document;
        this.xmlDocument = xmlDocument;
    }
    
    public static void main( String[] args ) throws IOException, JAXBException
    {
        // usage exits the JVM, so args[0] below is read only when exactly one argument was given.
        if (args.length != 1) usage();
        File argsFile = new File(args[0]);
        File[] pdfFiles;
        if (argsFile.isDirectory())
        {
            pdfFiles = argsFile.listFiles();
        } else
        {
            pdfFiles = new File[] {argsFile};
        }
        for (File eachFile : pdfFiles) 
        {
            // Splits only at the last dot, so "scans/a.b.PDF" gives ["scans/a.b", "PDF"], which
            // passes the case-insensitive check. Names without a dot give one token and are
            // skipped.
            String[] fileNameTokens = eachFile.getPath().split("\\.(?=[^\\.]+$)");
            if ( fileNameTokens.length >= 2 && fileNameTokens[1].equalsIgnoreCase("pdf"))
            {
                String xmlFileName = fileNameTokens[0] + ".xml";
                Document xmlDocument = new Document();
                xmlDocument.setFilename(eachFile.getName());
                try (PDDocument document = PDDocument.load(eachFile))
                {
                    ReadAnnotation annotationReader = new ReadAnnotation(document, xmlDocument);
                    for (int i = 0; i < document.getNumberOfPages(); i++) {
                        annotationReader.addSquareRegions(i);
                    }
                }
                // Marshalling runs after the PDF is closed. The root is wrapped as a "document"
                // element with no namespace, and the output is indented.
                JAXBContext jaxbContext = JAXBContext.newInstance(Document.class);
                Marshaller marshaller = jaxbContext.createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                JAXBElement<Document> jaxbElement = new JAXBElement<>(
                            new QName(null, "document"), Document.class, xmlDocument);
                marshaller.marshal(jaxbElement, new File(xmlFileName));
                            
            }            
                
        }
    }

    private static void usage()
    {
        System.err.println("Usage: java " + ReadAnnotation.class.getName() + " <input-pdf | directory>");
        System.exit(1);
    }
    
    /**
     * Turns each Square annotation on the zero-based page into a Region with a one-based page
     * number, keeping the rectangle in PDF user space with y measured upward. Every annotation
     * subtype and each matched rectangle are also printed to standard output.
     */
    public void addSquareRegions(int pageNumber) throws IOException
    {
        PDPageTree allPages = document.getDocumentCatalog().getPages();
        PDPage page = allPages.get(pageNumber);
        List<PDAnnotation> annotations = page.getAnnotations();
        for (PDAnnotation annotation:annotations){
            System.out.println(annotation.getSubtype());
            if (annotation.getSubtype().equals("Square")) {
                PDRectangle rectangle = annotation.getRectangle();
                BoundingBox boundingBox = new BoundingBox();
                // The int casts truncate toward zero, so a lower-left x of 72.9 is stored as 72.
                boundingBox.setX1((int) rectangle.getLowerLeftX());
                boundingBox.setY1((int) rectangle.getLowerLeftY());
                boundingBox.setX2((int) rectangle.getUpperRightX());
                boundingBox.setY2((int) rectangle.getUpperRightY());
                Region region = new Region();
                region.setPage(pageNumber+1);
                region.setBoundingBox(boundingBox);
                xmlDocument.getRegions().add(region);
                System.out.println (rectangle.toString());
                
            }
        }
    }
    
}
