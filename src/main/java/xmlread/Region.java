/*
 * Pairs a bounding box with a one-based page number. JAXB fills the page from the page attribute
 * and the box from a nested bounding-box element.
 */
package xmlread;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Region {
    private BoundingBox boundingBox;
    private int page;

    public int getPage() {
        return page;
    }

    @XmlAttribute(name="page")
    public void setPage(int page) {
        this.page = page;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    @XmlElement(name="bounding-box")
    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }
}
