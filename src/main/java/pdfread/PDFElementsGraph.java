/*
 * Declares an empty class in the pdfread package with no members.
 */
package pdfread;

public class PDFElementsGraph {
}
