/*
 * Holds a rectangle's corners as four integers, which JAXB fills from the x1, x2, y1 and y2 XML
 * attributes through the annotated setters. The drawing code reads y2 as the upper edge, measured
 * from the page bottom.
 */
package xmlread;

import javax.xml.bind.annotation.XmlAttribute;

public class BoundingBox {
    private int x1;
    private int x2;
    private int y1;
    private int y2;

    public int getX1() {
        return x1;
    }

    @XmlAttribute(name="x1")
    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getX2() {
        return x2;
    }

    @XmlAttribute(name="x2")
    public void setX2(int x2) {
        this.x2 = x2;
    }

    public int getY1() {
        return y1;
    }

    @XmlAttribute(name="y1")
    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getY2() {
        return y2;
    }

    @XmlAttribute(name="y2")
    public void setY2(int y2) {
        this.y2 = y2;
    }


}
