/*
 * Runs the command-line tools end to end. Each test builds PDFs with makePdf in a JUnit temporary
 * directory, calls a tool's main with a file or directory path, and checks the files the tool
 * writes beside its input. Some tools depend on others: TablesFromXML runs only after
 * ReadAnnotation has written the XML it reads. Results are checked by parsing the JSON and XML
 * outputs, or by sampling pixels of the rendered PNGs at points derived from the annotation
 * geometry scaled by four. The JsonWork test swaps System.out to capture what it prints.
 */
package pdfread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlread.TablesFromXML;

class ToolsTest
{
    /**
     * JUnit supplies a fresh temporary directory for each test, and the tools write their outputs
     * next to their input, so every expected path below resolves against it.
     */
    @TempDir
    Path dir;

    /** Letter pages with "Page N black" and, in red bold, "Red bold"; a Square annotation
     *  at (50N, 100, 50N+100, 160) on the square pages, a Text annotation on the others. */
    private File makePdf(String name, int pages, Integer... squarePages) throws Exception
    {
        File file = dir.resolve(name).toFile();
        try (PDDocument document = new PDDocument())
        {
            for (int n = 1; n <= pages; n++)
            {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page))
                {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 700);
                    content.showText("Page " + n + " black");
                    content.newLineAtOffset(0, -20);
                    // The colour and bold font change only after the first line is shown, so the
                    // first line should be read as black Helvetica and the second as red
                    // Helvetica-Bold.
                    content.setNonStrokingColor(1f, 0f, 0f);
                    content.setFont(PDType1Font.HELVETICA_BOLD, 14);
                    content.showText("Red bold");
                    content.endText();
                }
                // squarePages is Integer varargs so Arrays.asList yields a List<Integer> that
                // contains(n) can match after boxing; with int... it would be a one-element
                // List<int[]> and never match.
                PDAnnotation annotation = Arrays.asList(squarePages).contains(n)
                        ? new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE)
                        : new PDAnnotationText();
                // Arguments are x, y, width and height, so page 2 gives lower left (100, 100) and
                // upper right (200, 160).
                annotation.setRectangle(new PDRectangle(50 * n, 100, 100, 60));
                page.getAnnotations().add(annotation);
            }
            document.save(file);
        }
        return file;
    }

    @Test
    void extractorWritesCharactersWithFontAndColourByPageAndLine() throws Exception
    {
        File pdf = makePdf("text.pdf", 2);
        TextPositionFontColorExtractor.main(new String[] {pdf.getPath()});

        JsonArray pages;
        try (JsonReader reader = Json.createReader(new FileReader(dir.resolve("text.json").toFile())))
        {
            pages = reader.readObject().getJsonArray("pages");
        }
        assertEquals(2, pages.size());
        for (int n = 1; n <= 2; n++)
        {
            JsonObject page = pages.getJsonObject(n - 1);
            assertEquals(792, page.getInt("height"));
            assertEquals(612, page.getInt("width"));
            JsonArray lines = page.getJsonArray("lines");
            assertEquals(2, lines.size());
            // Black comes out as one component because the default PDF fill colour is DeviceGray,
            // while the explicit RGB red gives three; 612 by 792 above is US Letter in points.
            assertLine(lines.getJsonObject(0), "Page " + n + " black", "Normal", "0.0");
            assertLine(lines.getJsonObject(1), "Red bold", "Bold", "1.0, 0.0, 0.0");
        }
    }

    /**
     * Joins each character's unicode to rebuild the line text, and requires every character to
     * carry the same font and colour labels.
     */
    private static void assertLine(JsonObject line, String text, String font, String color)
    {
        StringBuilder unicode = new StringBuilder();
        for (JsonValue value : line.getJsonArray("chars"))
        {
            JsonObject character = (JsonObject) value;
            unicode.append(character.getString("unicode"));
            assertEquals(font, character.getString("font"));
            assertEquals(color, character.getString("color"));
        }
        assertEquals(text, unicode.toString());
    }

    @Test
    void readAnnotationWritesSquareAnnotationsAsRegions() throws Exception
    {
        File pdf = makePdf("annotated.pdf", 3, 1, 3);
        ReadAnnotation.main(new String[] {pdf.getPath()});

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(dir.resolve("annotated.xml").toFile()).getDocumentElement();
        assertEquals("document", root.getTagName());
        assertEquals("annotated.pdf", root.getAttribute("filename"));
        NodeList regions = root.getElementsByTagName("region");
        // Page 2 carries a Text annotation, so only the Square annotations on pages 1 and 3 become
        // regions, in page order.
        assertEquals(2, regions.getLength());
        int[] expectedPages = {1, 3};
        for (int i = 0; i < 2; i++)
        {
            Element region = (Element) regions.item(i);
            int page = expectedPages[i];
            assertEquals(String.valueOf(page), region.getAttribute("page"));
            Element box = (Element) region.getElementsByTagName("bounding-box").item(0);
            // Attributes are compared as strings, so coordinates must be written without a decimal
            // part; page 3 expects 150, 100, 250, 160.
            assertEquals(List.of("" + 50 * page, "100", "" + (50 * page + 100), "160"),
                    List.of(box.getAttribute("x1"), box.getAttribute("y1"),
                            box.getAttribute("x2"), box.getAttribute("y2")));
        }
    }

    @Test
    void directoryArgumentProcessesItsPdfsAndSkipsOtherFiles() throws Exception
    {
        makePdf("one.pdf", 1, 1);
        Files.writeString(dir.resolve("notes.txt"), "not a pdf");
        Files.writeString(dir.resolve("README"), "no extension");
        // Passing the directory makes the tool scan it, and only one.pdf should yield an XML file.
        ReadAnnotation.main(new String[] {dir.toString()});

        assertTrue(Files.exists(dir.resolve("one.xml")));
        assertFalse(Files.exists(dir.resolve("notes.xml")));
    }

    @Test
    void tablesFromXmlMarksTheRegionsOnEveryPageWrittenOnce() throws Exception
    {
        File pdf = makePdf("marked.pdf", 5, 2, 4);
        ReadAnnotation.main(new String[] {pdf.getPath()});
        // TablesFromXML reads the marked.xml that ReadAnnotation has just written, so these two
        // calls must stay in this order.
        TablesFromXML.main(new String[] {pdf.getPath()});

        for (int n = 1; n <= 5; n++)
        {
            BufferedImage image = ImageIO.read(dir.resolve("marked/marked--" + n + ".png").toFile());
            // 2448 by 3168 is 612 by 792 at four pixels per point.
            assertEquals(2448, image.getWidth());
            assertEquals(3168, image.getHeight());
            boolean regionPage = n == 2 || n == 4;
            // left and right edges of the box, at 4 times (x, pageHeight - y)
            int middle = (792 - 130) * 4;
            // For page 2, the left edge is at x 100*4 = 400 and the right edge at 200*4 = 800,
            // both on row (792 - 130)*4 = 2648, where 130 lies midway between y 100 and 160.
            assertEquals(regionPage, isGreen(image.getRGB(50 * n * 4, middle)), "page " + n);
            assertEquals(regionPage, isGreen(image.getRGB((50 * n + 100) * 4, middle)), "page " + n);
            if (!regionPage)
            {
                // On pages without a region, no pixel may be pure green, so the marks for pages 2
                // and 4 must not reach any other page.
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++)
                        assertFalse(isGreen(image.getRGB(x, y)), "page " + n);
            }
        }

        // a PDF without Square annotations: an XML without regions, every page still written
        File plain = makePdf("plain.pdf", 2);
        ReadAnnotation.main(new String[] {plain.getPath()});
        TablesFromXML.main(new String[] {plain.getPath()});
        assertTrue(Files.exists(dir.resolve("marked/plain--1.png")));
        assertTrue(Files.exists(dir.resolve("marked/plain--2.png")));
    }

    private static boolean isGreen(int rgb)
    {
        // Masks off the alpha byte and accepts only exact pure green.
        return (rgb & 0xFFFFFF) == 0x00FF00;
    }

    @Test
    void tablesFromJsonPaintsTheBlocksInATable() throws Exception
    {
        File pdf = makePdf("blocks.pdf", 3);
        // page_number is zero-based, so blocks on 0 and 2 land in the page1 and page3 images; the
        // second block is not in a table.
        Files.writeString(dir.resolve("blocks_blocks_features.json"), "{\"blocks\":["
                + "{\"page_number\":0,\"x\":300,\"y\":500,\"width\":100,\"height\":50,\"in_table\":true},"
                + "{\"page_number\":0,\"x\":300,\"y\":700,\"width\":100,\"height\":50,\"in_table\":false},"
                + "{\"page_number\":2,\"x\":300,\"y\":500,\"width\":100,\"height\":50,\"in_table\":true}]}");
        TablesFromJson.main(new String[] {pdf.getPath()});

        BufferedImage page1 = ImageIO.read(dir.resolve("blocks-page1.png").toFile());
        BufferedImage page3 = ImageIO.read(dir.resolve("blocks-page3.png").toFile());
        // Page 2 has no table block, so no image is written for it.
        assertFalse(Files.exists(dir.resolve("blocks-page2.png")));
        assertTrue(isRedOverWhite(page1.getRGB(350, 475)));
        assertTrue(isRedOverWhite(page3.getRGB(350, 475)));
        assertEquals(0xFFFFFF, page1.getRGB(350, 675) & 0xFFFFFF);
    }

    private static boolean isRedOverWhite(int rgb)
    {
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        // Accepts full red with equal, mid-range green and blue, as a partly opaque red fill over
        // white gives; about half opacity yields roughly (255, 128, 128).
        return red == 255 && green > 100 && green < 160 && blue == green;
    }

    @Test
    void jsonWorkPrintsTwoEmptyPages()
    {
        // System.out is replaced to capture the printed JSON, and it is restored in finally so a
        // failing main cannot leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try
        {
            JsonWork.main(new String[0]);
        } finally
        {
            System.setOut(out);
        }
        // trim drops surrounding whitespace such as a line end, so only the JSON text is compared.
        assertEquals("{\"pages\":[{\"lines\":[]},{\"lines\":[]}]}", printed.toString().trim());
    }
}
