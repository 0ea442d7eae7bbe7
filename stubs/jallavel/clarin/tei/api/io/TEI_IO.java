// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.io;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import jallavel.clarin.tei.api.entities.AnnotationLayer;
import jallavel.clarin.tei.api.entities.TEICorpusText;
import jallavel.clarin.tei.api.entities.TEIDerivation;
import jallavel.clarin.tei.api.entities.TEIEntity;
import jallavel.clarin.tei.api.entities.TEIGroup;
import jallavel.clarin.tei.api.entities.TEIInterpretation;
import jallavel.clarin.tei.api.entities.TEIMorph;
import jallavel.clarin.tei.api.entities.TEINamedEntity;
import jallavel.clarin.tei.api.entities.TEINamedEntityChild;
import jallavel.clarin.tei.api.entities.TEIParagraph;
import jallavel.clarin.tei.api.entities.TEISentence;
import jallavel.clarin.tei.api.entities.TEISyntacticEntity;
import jallavel.clarin.tei.api.entities.TEIWord;
import jallavel.clarin.tei.api.entities.TEIWordChild;
import jallavel.clarin.tei.api.exceptions.TEIException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TEI_IO {

    private static final TEI_IO instance = new TEI_IO();

    public static TEI_IO getInstance() {
        return instance;
    }

    public TEICorpusText readFromNKJPDirectory(File dir) throws TEIException {
        return new TextReader().read(dir);
    }

    /**
     * The state of one text's read: the elements of every file read, by xml:id, and the entity
     * made from each seg element.
     */
    private static class TextReader {

        private final Map<String, Element> elements = Maps.newHashMap();

        private final Map<Element, Object> objects = Maps.newHashMap();

        /**
         * Keyed by the morphosyntax sentence: its id in each layer, and the top-level entities of
         * each layer.
         */
        private final Map<Element, Map<AnnotationLayer, String>> sentenceIds = Maps.newHashMap();

        private final Map<Element, List<TEINamedEntity>> names = Maps.newHashMap();

        private final Map<Element, List<TEIWord>> words = Maps.newHashMap();

        private final Map<Element, List<TEIGroup>> groups = Maps.newHashMap();

        TEICorpusText read(File dir) throws TEIException {
            File morphFile = new File(dir, "ann_morphosyntax.xml");
            Element morphRoot = parse(morphFile);
            for (Element seg : descendants(morphRoot, "seg")) {
                objects.put(seg, readMorph(seg, morphFile));
            }
            Set<AnnotationLayer> layers = EnumSet.of(AnnotationLayer.MORPHOSYNTAX);
            File namesFile = new File(dir, "ann_named.xml");
            if (namesFile.isFile()) {
                layers.add(AnnotationLayer.NAMES);
                readLayer(namesFile, AnnotationLayer.NAMES, TEINamedEntity.class, names);
            }
            File wordsFile = new File(dir, "ann_words.xml");
            File groupsFile = new File(dir, "ann_groups.xml");
            if (wordsFile.isFile() && groupsFile.isFile()) {
                layers.add(AnnotationLayer.GROUPS);
                // Words first: the groups file names their sentences and words.
                readLayer(wordsFile, AnnotationLayer.GROUPS, TEIWord.class, words);
                readLayer(groupsFile, AnnotationLayer.GROUPS, TEIGroup.class, groups);
            }

            List<TEIParagraph> pars = Lists.newArrayList();
            for (Element p : descendants(morphRoot, "p")) {
                List<TEISentence> sents = Lists.newArrayList();
                for (Element s : descendants(p, "s")) {
                    List<TEIMorph> morphs = Lists.newArrayList();
                    for (Element seg : descendants(s, "seg")) {
                        morphs.add((TEIMorph) objects.get(seg));
                    }
                    Map<AnnotationLayer, String> ids = sentenceIds(s);
                    ids.put(AnnotationLayer.MORPHOSYNTAX, id(s));
                    sents.add(new TEISentence(ids, morphs, names.get(s), groups.getOrDefault(s, Collections.emptyList()), words.getOrDefault(s, Collections.emptyList())));
                }
                pars.add(new TEIParagraph(ImmutableMap.of(AnnotationLayer.MORPHOSYNTAX, id(p)), sents));
            }
            return new TEICorpusText(pars, layers);
        }

        /**
         * Reads the entities of one layer file. An entity's children are the targets of its ptr
         * elements, in order; the top-level entities of a sentence are those of its s element
         * that no other entity of the file points at.
         */
        private <T> void readLayer(File file, AnnotationLayer layer, Class<T> type, Map<Element, List<T>> topLevel) throws TEIException {
            Element root = parse(file);
            List<Element> segs = descendants(root, "seg");
            for (Element seg : segs) {
                objects.put(seg, readEntity(seg, file));
            }
            Set<Object> pointedAt = Sets.newHashSet();
            for (Element seg : segs) {
                for (Element ptr : children(seg, "ptr")) {
                    Object child = objects.get(element(ptr.getAttribute("target"), file));
                    addChild(objects.get(seg), child, file, ptr.getAttribute("target"));
                    pointedAt.add(child);
                }
            }
            for (Element s : descendants(root, "s")) {
                // corresp leads, through the words sentence for groups, to the morphosyntax one.
                Element morphSent = s;
                while (morphSent.hasAttribute("corresp")) {
                    morphSent = element(morphSent.getAttribute("corresp"), file);
                }
                sentenceIds(morphSent).put(layer, id(s));
                List<T> entities = topLevel.computeIfAbsent(morphSent, k -> Lists.newArrayList());
                for (Element seg : descendants(s, "seg")) {
                    if (!pointedAt.contains(objects.get(seg))) {
                        entities.add(type.cast(objects.get(seg)));
                    }
                }
            }
        }

        private Object readEntity(Element seg, File file) throws TEIException {
            Element fs = child(seg, "fs");
            String type = fs.getAttribute("type");
            if ("named".equals(type)) {
                Element derived = child(f(fs, "derived"), "fs");
                TEIDerivation derivation = derived == null ? null : new TEIDerivation(value(derived, "derivType"), value(derived, "derivedFrom"));
                String base = value(fs, "base");
                return new TEINamedEntity(id(seg), value(fs, "type"), value(fs, "subtype"), value(fs, "orth"), base != null ? base : value(fs, "when"), derivation, value(fs, "certainty"), value(fs, "comment"));
            } else if ("words".equals(type)) {
                return new TEIWord(id(seg), value(fs, "orth"), new TEIInterpretation(value(fs, "base"), value(fs, "ctag"), value(fs, "msd")));
            } else {
                return new TEIGroup(id(seg), value(fs, "type"), headIndex(seg, fs, "synh", file), headIndex(seg, fs, "semh", file));
            }
        }

        /**
         * The index among the seg's ptr elements of the one that the feature names, or -1 where
         * there is no such feature.
         */
        private int headIndex(Element seg, Element fs, String name, File file) throws TEIException {
            Element f = f(fs, name);
            return f == null ? -1 : children(seg, "ptr").indexOf(element(f.getAttribute("fVal"), file));
        }

        private void addChild(Object parent, Object child, File file, String target) throws TEIException {
            if (parent instanceof TEINamedEntity && child instanceof TEINamedEntityChild) {
                ((TEINamedEntity) parent).getChildren().add((TEINamedEntityChild) child);
            } else if (parent instanceof TEIWord && child instanceof TEIWordChild) {
                ((TEIWord) parent).getChildren().add((TEIWordChild) child);
            } else if (parent instanceof TEIGroup && child instanceof TEISyntacticEntity) {
                ((TEIGroup) parent).getChildren().add((TEISyntacticEntity) child);
            } else {
                throw new TEIException(file + ": " + target + " cannot be a child of " + ((TEIEntity) parent).getId());
            }
        }

        private Map<AnnotationLayer, String> sentenceIds(Element morphSent) {
            return sentenceIds.computeIfAbsent(morphSent, k -> new EnumMap<>(AnnotationLayer.class));
        }

        private TEIMorph readMorph(Element seg, File file) throws TEIException {
            Element fs = child(seg, "fs");
            // The choice names the msd symbol; the lex fs around it gives base and ctag.
            Element choice = f(child(f(fs, "disamb"), "fs"), "choice");
            Element msd = element(choice == null ? "" : choice.getAttribute("fVal"), file);
            Element lex = msd;
            while (!"fs".equals(lex.getLocalName())) {
                lex = (Element) lex.getParentNode();
            }
            return new TEIMorph(id(seg), value(fs, "orth"), "true".equals(value(fs, "nps")),
                    new TEIInterpretation(value(lex, "base"), value(lex, "ctag"), msd.getAttribute("value")));
        }

        /**
         * Parses the file and indexes its elements by xml:id.
         */
        private Element parse(File file) throws TEIException {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Errors end the read in an exception rather than printed messages.
                builder.setErrorHandler(new DefaultHandler());
                Element root = builder.parse(file).getDocumentElement();
                for (Element e : descendants(root, "*")) {
                    if (e.hasAttributeNS(XMLConstants.XML_NS_URI, "id")) {
                        elements.put(id(e), e);
                    }
                }
                return root;
            } catch (ParserConfigurationException | SAXException | IOException ex) {
                throw new TEIException("Cannot read " + file + ": " + ex.getMessage(), ex);
            }
        }

        /**
         * The element that a reference "file.xml#ID", "#ID" or "ID" names.
         */
        private Element element(String ref, File file) throws TEIException {
            Element res = elements.get(ref.substring(ref.indexOf('#') + 1));
            if (res == null) {
                throw new TEIException(file + ": no element has the id " + ref);
            }
            return res;
        }
    }

    private static String id(Element e) {
        return e.getAttributeNS(XMLConstants.XML_NS_URI, "id");
    }

    private static List<Element> descendants(Element root, String tag) {
        List<Element> res = Lists.newArrayList();
        NodeList nodes = root.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            res.add((Element) nodes.item(i));
        }
        return res;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> res = Lists.newArrayList();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(n.getLocalName()))) {
                res.add((Element) n);
            }
        }
        return res;
    }

    /**
     * The first child element with that tag, or null.
     */
    private static Element child(Element parent, String tag) {
        List<Element> res = children(parent, tag);
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * The feature of that name in the feature structure, or null.
     */
    private static Element f(Element fs, String name) {
        for (Element f : children(fs, "f")) {
            if (name.equals(f.getAttribute("name"))) {
                return f;
            }
        }
        return null;
    }

    /**
     * A feature's value: the text of its string, or the value of its symbol or binary; null
     * where there is no such feature.
     */
    private static String value(Element fs, String name) {
        Element v = child(f(fs, name), null);
        if (v == null) {
            return null;
        }
        return "string".equals(v.getLocalName()) ? v.getTextContent() : v.getAttribute("value");
    }
}
