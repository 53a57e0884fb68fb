/*
 * Maps a JAXB root element named document, with a filename attribute and repeated region elements;
 * the region list starts empty and its getter returns the live list, so regions are added to it
 * directly.
 */
package xmlread;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="document")
public class Document {
    private String filename;
    private List<Region> regions = new ArrayList<>();

    public String getFilename() {
        return filename;
    }

    @XmlAttribute(name="filename")
    public void setFilename(String filename) {
        this.filename = filename;
    }

    @XmlElement(name="region")
    public List<Region> getRegions() {
        return regions;
    }
}
