/*
 * Keeps maps from child id to parent ids for annotation trees in which a node may hang under
 * several parents, and writes the extra parents as ref elements. The first parent recorded for a
 * child is its real parent, under which the child is written in full. Each later parent becomes a
 * foreign edge, written only as a reference.
 */
package jallavel.nkjp.tei2pml;

import jallavel.clarin.tei.api.entities.TEIEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class ForeignEdgesUtils {

    /**
     * Merges parentsMap into res key by key, keeping the order of each parent list and dropping
     * parents that are already recorded.
     */
    public static void addAllToMap(Map<String, List<String>> res, Map<String, List<String>> parentsMap) {
        for (String childId : parentsMap.keySet()) {
            for (String parentId : parentsMap.get(childId)) {
                addToMap(res, childId, parentId);
            }
        }
    }

    /**
     * Appends parentId only if it is not yet listed, so the first parent ever added stays at index
     * 0.
     */
    public static void addToMap(Map<String, List<String>> res, String childId, String parentId) {
        if (!res.containsKey(childId)) {
            res.put(childId, new LinkedList<>());
        }
        if (!res.get(childId).contains(parentId)) {
            res.get(childId).add(parentId);
        }
    }

    /**
     * The child's id must be a key in the map, otherwise parentIds is null and size() throws. With
     * a single parent the answer is always true.
     */
    public static boolean isRealChild(TEIEntity parent, TEIEntity child, Map<String, List<String>> id2ParentIds) {
        List<String> parentIds = id2ParentIds.get(child.getId());
        if (parentIds.size() == 1) {
            return true;
        }
        return parentIds.indexOf(parent.getId()) == 0;
    }

    /**
     * Returns every parent after the first: [g1, g2, g3] gives [g2, g3]. subList is a view backed
     * by the list in the map.
     */
    public static List<String> getForeignEdges(TEIEntity child, Map<String, List<String>> id2ParentIds) {
        List<String> parentIds = id2ParentIds.get(child.getId());
        if (parentIds.size() > 1) {
            return parentIds.subList(1, parentIds.size());
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * A single id becomes <ref>id</ref>, and several ids become one ref element holding an LM
     * element per id.
     */
    public static void writeForeignEdges(List<String> refIds, OutWrapper out) throws XMLStreamException {
        if (refIds.isEmpty()) {
            return;
        }
        if (refIds.size() == 1) {
            out.textElem("ref", refIds.get(0));
        } else {
            out.start("ref");
            for (String refId : refIds) {
                out.textElem("LM", refId);
            }
            out.end();
        }
    }

    static void writeForeignEdges(TEIEntity child, Map<String, List<String>> id2ParentIds, OutWrapper out) throws XMLStreamException {
        writeForeignEdges(getForeignEdges(child, id2ParentIds), out);
    }
}
