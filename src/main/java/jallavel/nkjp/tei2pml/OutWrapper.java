package jallavel.nkjp.tei2pml;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Wrapper for XMLStreamWriter specialized for generating NKJP fsp/gch files.
 * XMLStreamWriter writes XML linear, without explicit indentation.
 * In order to produce human readable files, their XML structure is explicitly generated.
 * <p>
 *     NOTE: It is crucial that after adding any complex nested node,
 *     it is closed, ie. end() is called.
 * </p>
 *
 */
public class OutWrapper {
    private static final Logger logger = Logger.getLogger(OutWrapper.class);

    /**
     * Default PML namespace, to be used for ALL nodes!
     */
    private static final String defaultNS = "http://ufal.mff.cuni.cz/pdt/pml/";

    /**
     * Map xml namespace prefixes onto URLs
     * (which, when written to XML header, should appear as xmls:prefix="URL").
     */
    private static final Map<String, String> nsMap = new HashMap<String, String>();

    /**
     * Base XML generation machinery.
     */
    private final static XMLOutputFactory factory = XMLOutputFactory.newInstance();
    private final XMLStreamWriter xsw;

    /**
     * Underlying writer, closed together with the XML writer.
     */
    private final Writer writer;

    /**
     * Type of the last event that occurred.
     */
    private int lastEventType;

    /**
     * The depth of current node, ie. level 0 means top (main) node.
     */
    private int depth = 0;

    /**
     * Constructs the main wrapper utility from a given writer.
     * @param writer
     * @throws XMLStreamException
     */
    OutWrapper(Writer writer) throws XMLStreamException {
        // Every wrapper takes its stream writer from one shared factory, but each has its own
        // writer.
        xsw = factory.createXMLStreamWriter(writer);
        this.writer = writer;
    }

    /**
     * Opens the start element, which is meant to be the root element of current document.
     * It is mandatory to invoke this method at the beginning of document generation process
     * (keeping in mind that file header and heading whitespace should be created prior to that).
     * @param name
     * @throws XMLStreamException
     */
    public void rootStart(String name) throws XMLStreamException {
        // The newline after the XML declaration puts the root element on its own line.
        xsw.writeStartDocument();
        xsw.writeCharacters("\n");

        xsw.writeStartElement(name);
        // The default namespace is declared once on the root. Later elements are written in that
        // same namespace URI, so they need no prefix.
        xsw.writeDefaultNamespace(defaultNS);
        for (String prefix : nsMap.keySet()) {
            xsw.writeNamespace(prefix, nsMap.get(prefix));
        }

        // Recording a start makes the first child go one level deeper.
        lastEventType = XMLStreamConstants.START_ELEMENT;
    }

    /**
     * Writes a start of an element with a given name.
     * @param name
     * @throws XMLStreamException
     */
    public void start(String name) throws XMLStreamException {
        spaceBeforeStart();
        this.xsw.writeStartElement(defaultNS, name);
        lastEventType = XMLStreamConstants.START_ELEMENT;
    }

    /**
     * Writes a start, <em>text-only</em> and end of an element
     * with a given name and given text.
     * <p>
     *      WARNING!!! Invoking this method assumes that element CAN have text content!
     * </p>
     * @param name name of the element
     * @param text text content of the given element
     * @throws XMLStreamException
     */
    public void textElem(String name, String text) throws XMLStreamException {
        // end() follows text, so no whitespace is added and the element stays on one line, for
        // example <orth>x</orth>.
        start(name);
        text(text);
        end();
    }

    /**
     * Writes a start, <em>attribute-only</em> (ie. without any text
     * or structural content), and end of an element with given name,
     * attribute key and attribute value.
     * <p>
     *     WARNING!!! Invoking this method assumes that element can have NO text content!
     *     Also, it can have NO inner-element structural content!
     * </p>
     * @param name
     * @param key
     * @param value
     * @throws XMLStreamException
     */
    public void attrElem(String name, String key, String value) throws XMLStreamException {
        start(name);
        attr(key, value);
        end();
    }

    /**
     * Writes an empty element with given name.
     * <p>
     *     NOTE: it is intended to be used in case of an element in which
     *     direct text/inner elem content is prohibited!
     * </p>
     * @param name
     * @throws XMLStreamException
     */
    public void startEmpty(String name) throws XMLStreamException {
        spaceBeforeStart();
        this.xsw.writeEmptyElement(defaultNS, name);
        // Recording an end puts the next sibling on a new line at the same depth, and lets the
        // parent's end() step back one level.
        lastEventType = XMLStreamConstants.END_ELEMENT;
    }

    /**
     * Writes an end of an element, closing the one most recent
     * element in the hierarchy.
     * <p>
     *     NOTE: In the current implementation, neither names nor
     *     namespaces are required by the end method. They should be clear
     *     from the context, when the method is invoked.
     * </p>
     * @throws XMLStreamException
     */
    public void end() throws XMLStreamException {
        // A closing tag gets its own line and one less level of indent only after a child element
        // has closed. Right after a start or text it stays on the same line. Example: root, start
        // a, textElem b "x", end gives "\n  <a>\n    <b>x</b>\n  </a>".
        spaceBeforeEnd();
        this.xsw.writeEndElement();
        lastEventType = XMLStreamConstants.END_ELEMENT;
    }

    /**
     * Sets any attribute of the current element.
     * @param name name of the attribute
     * @param value value of the attribute
     * @throws XMLStreamException
     */
    public void attr(String name, String value) throws XMLStreamException {
        // Must be called right after a start, before any text or child element, as the stream
        // writer requires. The last event is left unchanged.
        this.xsw.writeAttribute(name, value);
    }

    /**
     * Writes a comment of given text.
     * NOTE: No need for \-\- coding!
     * @param text
     * @throws XMLStreamException
     */
    void comment(String text) throws XMLStreamException {
        // The comment goes on a new line at the current depth. The last event is not updated, so
        // spacing after it follows the event before the comment.
        writeSpace();
        // XML comments may not contain "--", so "a--b" is written as "a\-\-b".
        this.xsw.writeComment(" " + text.replace("--", "\\-\\-") + " ");
    }

    /**
     * Close the wrapped writer.
     * @throws XMLStreamException
     * @throws IOException
     */
    void close() throws XMLStreamException, IOException {
        // Closing a stream writer does not close its underlying output, so the writer is closed
        // separately.
        this.xsw.close();
        this.writer.close();
    }

    /**
     * Sets text content of current element.
     * @param text
     * @throws XMLStreamException
     */
    void text(String text) throws XMLStreamException {
        this.xsw.writeCharacters(text);
        // Recording text keeps the following end() on the same line.
        lastEventType = XMLStreamConstants.CHARACTERS;
    }


    private void spaceBeforeStart() throws XMLStreamException {
        // After a start, the new element is the first child and goes one level deeper. After an
        // end it is a sibling at the same depth. After text, no whitespace is added.
        if (lastEventType == XMLStreamConstants.START_ELEMENT) {
            depth++;
            writeSpace();
        } else if (lastEventType == XMLStreamConstants.END_ELEMENT) { // empty element (atm. "text-only")
            writeSpace();
        }
    }

    private void spaceBeforeEnd() throws XMLStreamException {
        if (lastEventType == XMLStreamConstants.END_ELEMENT) {
            depth--;
            writeSpace();
        }
    }

    private void writeSpace() throws XMLStreamException {
        this.xsw.writeCharacters("\n");
        for (int i = 0; i < depth; i++) {
            this.xsw.writeCharacters("  ");
        }
    }
}
