/*
 * Writes the syntactic groups and words of each sentence as an NKJP_groups document. For a
 * sentence it first builds a map from each entity id to its parent ids. It then walks the
 * sentence's morphs in order and, for each morph, writes the top-level groups or words that cover
 * it, going down through groups, words and morphs. The parents map decides where a shared node is
 * written in full (under its first parent) and where it appears only as a ref. An OrdHelper
 * numbers the morphs as they are written.
 */
package jallavel.nkjp.tei2pml;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import jallavel.clarin.tei.api.entities.AnnotationLayer;
import jallavel.clarin.tei.api.entities.TEIGroup;
import jallavel.clarin.tei.api.entities.TEIMorph;
import jallavel.clarin.tei.api.entities.TEISentence;
import jallavel.clarin.tei.api.entities.TEISyntacticEntity;
import jallavel.clarin.tei.api.entities.TEIWord;
import jallavel.clarin.tei.api.entities.TEIWordChild;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class GroupsConverter extends Converter {

    private static final Logger logger = Logger.getLogger(GroupsConverter.class);

    public GroupsConverter(String id, int subId, File outFile) throws IOException, XMLStreamException {
        super(id, subId, outFile);
    }

    @Override
    public void writePrologue() throws XMLStreamException {
        // The root NKJP_groups element stays open until writeEpilogue ends it. Each sentence
        // element is written inside it.
        out.rootStart("NKJP_groups");
        out.start("head");
        out.attrElem("schema", "href", "nkjp_groups_schema.xml");
        out.end();
        out.start("meta");
        out.textElem("id", id);
        out.textElem("subId", Integer.toString(subId));
        out.end();
    }

    @Override
    protected void convert(TEISentence sent, String parId, int sentOrd) throws XMLStreamException {
        // The map is complete before any output is written. The ord counter is new for each
        // sentence and skips the sentence's own ordinal, so sentOrd 3 gives morph ords 1, 2, 4, 5.
        Map<String, List<String>> id2ParentIds = getParentsMap(sent);
        OrdHelper ordHelper = new OrdHelper(sentOrd);

        logger.debug(id2ParentIds);
        logger.debug("===========");

        out.start("sent");
        out.attr("id", sent.getId(AnnotationLayer.MORPHOSYNTAX));
        out.attr("pid", parId);
        out.attr("ord", Integer.toString(sentOrd));
        // A root covering several morphs turns up again at each of them, and this set keeps it
        // from being written more than once.
        Set<TEISyntacticEntity> writtenEnts = Sets.newHashSet();
        for (TEIMorph morph : sent.getMorphs()) {
            for (TEISyntacticEntity root : getRootEntities(sent, morph, id2ParentIds)) {
                if (root == null) {
                    writeMorph(morph, ordHelper.getNext(), Collections.EMPTY_LIST);
                } else if (!writtenEnts.contains(root)) {
                    writeSyntacticEntity(root, ordHelper, id2ParentIds);
                    writtenEnts.add(root);
                }
            }
        }
        out.end();
    }

    @Override
    public void writeEpilogue() throws XMLStreamException {
        out.end();
    }

    private void writeSyntacticEntity(TEISyntacticEntity entity, OrdHelper ordHelper, Map<String, List<String>> id2ParentIds) throws XMLStreamException {
        if (entity.isGroup()) {
            writeGroup(entity.asGroup(), ordHelper, id2ParentIds);
        } else {
            writeWord(entity.asWord(), ordHelper, id2ParentIds);
        }
    }

    private void writeWordChild(TEIWordChild child, OrdHelper ordHelper, Map<String, List<String>> id2ParentIds) throws XMLStreamException {
        if (child.isMorph()) {
            writeMorph(child.asMorph(), ordHelper.getNext(), id2ParentIds);
        } else {
            writeWord(child.asWord(), ordHelper, id2ParentIds);
        }
    }

    private void writeGroup(TEIGroup group, OrdHelper ordHelper, Map<String, List<String>> id2ParentIds) throws XMLStreamException {
        out.start("pg");
        // String.replace swaps every occurrence of "groups_" in the id for "morph_".
        out.attr("id", group.getId().replace("groups_", "morph_"));
        out.attr("label", group.getType());
        if (group.getSyntacticHead() != null) {
            out.attr("syntactic_head", group.getSyntacticHead().getId());
        }
        if (group.getSemanticHead() != null) {
            out.attr("semantic_head", group.getSemanticHead().getId());
        }

        // Refs come before the children, so the extra parents of this group open its pg content.
        ForeignEdgesUtils.writeForeignEdges(group, id2ParentIds, out);

        for (TEISyntacticEntity entity : group.getChildren()) {
            // A child whose first parent is another entity is skipped here. It is written under
            // that parent, and its output there lists this group as a ref.
            if (ForeignEdgesUtils.isRealChild(group, entity, id2ParentIds)) {
                writeSyntacticEntity(entity, ordHelper, id2ParentIds);
            }
        }
        out.end();
    }

    /**
     * The first end() closes the children element and the second closes pw. Morph children take
     * the next ord from the shared counter.
     */
    private void writeWord(TEIWord word, OrdHelper ordHelper, Map<String, List<String>> id2ParentIds) throws XMLStreamException {
        out.start("pw");
        out.attr("id", word.getId().replace("words_", "morph_"));
        out.attr("pos", word.getInterpretation().getCtag());
        out.attr("morph", word.getInterpretation().getMorph());
        out.textElem("orth", word.getOrth());
        out.textElem("base", word.getInterpretation().getBase());

        ForeignEdgesUtils.writeForeignEdges(word, id2ParentIds, out);

        out.start("children");
        for (TEIWordChild child : word.getChildren()) {
            if (ForeignEdgesUtils.isRealChild(word, child, id2ParentIds)) {
                writeWordChild(child, ordHelper, id2ParentIds);
            }
        }
        out.end();

        out.end();

    }

    /**
     * Unlike the inherited writeMorph, this one adds pos and morph attributes and takes its refs
     * from the parents map. The morph id is a key there because getParentsMap(TEIWord) records
     * every child of every word.
     */
    private void writeMorph(TEIMorph morph, int ord, Map<String, List<String>> id2ParentIds) throws XMLStreamException {
        out.start("seg");
        out.attr("id", morph.getId());
        out.attr("pos", morph.getChosenInterpretation().getCtag());
        out.attr("morph", morph.getChosenInterpretation().getMorph());
        out.attr("nps", Boolean.toString(morph.hasNps()));
        out.attr("ord", Integer.toString(ord));
        out.textElem("orth", morph.getOrth());
        out.textElem("base", morph.getChosenInterpretation().getBase());

        ForeignEdgesUtils.writeForeignEdges(morph, id2ParentIds, out);

        out.end();
    }

    /**
     * Each top-level group and word is put with the sentence id as its single parent, after its
     * subtree has been merged, so getForeignEdges gives it no refs.
     */
    private Map<String, List<String>> getParentsMap(TEISentence sent) {
        Map<String, List<String>> res = Maps.newHashMap();
        for (TEIGroup group : sent.getTopLevelGroups()) {
            ForeignEdgesUtils.addAllToMap(res, getParentsMap(group));
            res.put(group.getId(), Arrays.asList(sent.getId()));
        }
        for (TEIWord word : sent.getTopLevelWords()) {
            ForeignEdgesUtils.addAllToMap(res, getParentsMap(word));
            res.put(word.getId(), Arrays.asList(sent.getId()));
        }
        return res;
    }

    /**
     * Children are recursed into before being recorded, and siblings are handled in order. If word
     * w is a child of g1 and then of g2 inside one group, the map holds w→[g1, g2], so w is
     * written under g1 with a ref to g2.
     */
    private Map<String, List<String>> getParentsMap(TEIGroup group) {
        Map<String, List<String>> res = Maps.newLinkedHashMap();
        for (TEISyntacticEntity child : group.getChildren()) {
            if (child.isGroup()) {
                ForeignEdgesUtils.addAllToMap(res, getParentsMap(child.asGroup()));
            } else {
                ForeignEdgesUtils.addAllToMap(res, getParentsMap(child.asWord()));
            }
            ForeignEdgesUtils.addToMap(res, child.getId(), group.getId());
        }
        return res;
    }

    /**
     * Only word children are recursed into, but morph children are recorded too, so every morph
     * under a word has an entry.
     */
    private Map<String, List<String>> getParentsMap(TEIWord word) {
        Map<String, List<String>> res = Maps.newLinkedHashMap();
        for (TEIWordChild child : word.getChildren()) {
            if (child.isWord()) {
                ForeignEdgesUtils.addAllToMap(res, getParentsMap(child.asWord()));
            }
            ForeignEdgesUtils.addToMap(res, child.getId(), word.getId());
        }
        return res;
    }

    /**
     * Collects every top-level group whose leaves contain the morph. It then adds every top-level
     * word containing it unless that word lies inside one of those groups, so the word is written
     * only inside the group. A morph that none of them covers gets a single null root, and is
     * written on its own.
     */
    private Iterable<TEISyntacticEntity> getRootEntities(TEISentence sent, TEIMorph morph, Map<String, List<String>> id2ParentIds) {
        List<TEISyntacticEntity> res = Lists.newLinkedList();

        Set<TEIWord> forbiddenWords = Sets.newHashSet();

        for (TEIGroup group : sent.getTopLevelGroups()) {
            if (group.getLeaves().contains(morph)) {
                res.add(group);
                forbiddenWords.addAll(group.getAllDescendingWords());
            }
        }

        for (TEIWord word : sent.getTopLevelWords()) {
            if (word.getLeaves().contains(morph) && !forbiddenWords.contains(word)) {
                res.add(word);
            }
        }

        if (res.isEmpty()) {
            res.add(null);
        }
        return res;
    }
}
