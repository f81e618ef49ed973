/*
 * Copies a parsed DOM tree into a plain tree of MyXML nodes, each holding its tag name, its text
 * content, its attributes and its element children in document order. The public constructor
 * parses the whole reader and passes the root element to the private constructor, which calls
 * itself for each child. Callers then walk the tree with size and getElement, search it with
 * findElement, or drop direct children with removeElement.
 */
package scouter;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML文書の要素。文書から作ったオブジェクトはルート要素を表す
 */
public class MyXML {

    private String tag = "";
    private String value = "";
    private ArrayList<MyXML> elements = new ArrayList<MyXML>();

    /**
     * この要素の属性
     */
    public Attribute attribute = new Attribute();

    /**
     * 文書全体を読み込む。XMLとして読めない場合は例外
     */
    public MyXML(BufferedReader br) throws Exception {
        // A default DocumentBuilderFactory is not namespace-aware, so getTagName keeps any prefix
        // as written, e.g. "ns:item".
        this(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(br)).getDocumentElement());
    }

    private MyXML(Element element) {
        tag = element.getTagName();
        // getTextContent joins the text of all descendants, so for <a>x<b>y</b></a> the value of a
        // is "xy", not "x".
        value = element.getTextContent();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            attribute.map.put(attr.getNodeName(), attr.getNodeValue());
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, comment and other non-element nodes are skipped; only nested elements become
            // children.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add(new MyXML((Element) children.item(i)));
            }
        }
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    /**
     * 子要素の数
     */
    public int size() {
        return elements.size();
    }

    public MyXML getElement(int i) {
        return elements.get(i);
    }

    /**
     * タグ名が一致する要素(自身を含め深さ優先で最初のもの)。無ければnull
     */
    public MyXML findElement(String findTag) {
        // The search is pre-order: the node itself first, then each child's whole subtree before
        // the next sibling.
        if (tag.equals(findTag)) {
            return this;
        }
        for (MyXML element : elements) {
            MyXML found = element.findElement(findTag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void removeElement(MyXML element) {
        // MyXML does not override equals, so this removes by identity, only among direct children,
        // and only the first match.
        elements.remove(element);
    }

    /**
     * 要素の属性一覧
     */
    public static class Attribute {

        /**
         * Filled only by the enclosing class's constructor, which reaches this private map
         * directly; names map to attribute values.
         */
        private HashMap<String, String> map = new HashMap<String, String>();

        /**
         * 属性値。無ければnull
         */
        public String find(String name) {
            return map.get(name);
        }
    }
}
