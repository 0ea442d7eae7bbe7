// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

import com.google.common.collect.Lists;

import java.util.List;

public class TEIGroup implements TEISyntacticEntity {

    private final String id;

    private final String type;

    private final int syntacticHeadIndex;

    private final int semanticHeadIndex;

    private final List<TEISyntacticEntity> children = Lists.newArrayList();

    /**
     * A head is given as the index of the child that is the head, or -1 for none.
     */
    public TEIGroup(String id, String type, int syntacticHeadIndex, int semanticHeadIndex) {
        this.id = id;
        this.type = type;
        this.syntacticHeadIndex = syntacticHeadIndex;
        this.semanticHeadIndex = semanticHeadIndex;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public TEISyntacticEntity getSyntacticHead() {
        return syntacticHeadIndex < 0 ? null : children.get(syntacticHeadIndex);
    }

    public TEISyntacticEntity getSemanticHead() {
        return semanticHeadIndex < 0 ? null : children.get(semanticHeadIndex);
    }

    /**
     * Words and groups in the order the group points at them. The reader fills this list.
     */
    public List<TEISyntacticEntity> getChildren() {
        return children;
    }

    /**
     * The morphs below this group through every level, in order.
     */
    public List<TEIMorph> getLeaves() {
        List<TEIMorph> res = Lists.newArrayList();
        for (TEISyntacticEntity child : children) {
            res.addAll(child.isGroup() ? child.asGroup().getLeaves() : child.asWord().getLeaves());
        }
        return res;
    }

    /**
     * Every word below this group, through groups and words.
     */
    public List<TEIWord> getAllDescendingWords() {
        List<TEIWord> res = Lists.newArrayList();
        for (TEISyntacticEntity child : children) {
            if (child.isGroup()) {
                res.addAll(child.asGroup().getAllDescendingWords());
            } else {
                addWithDescendingWords(child.asWord(), res);
            }
        }
        return res;
    }

    private static void addWithDescendingWords(TEIWord word, List<TEIWord> res) {
        res.add(word);
        for (TEIWordChild child : word.getChildren()) {
            if (child.isWord()) {
                addWithDescendingWords(child.asWord(), res);
            }
        }
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public TEIGroup asGroup() {
        return this;
    }

    @Override
    public TEIWord asWord() {
        throw new ClassCastException(id + " is a group, not a word");
    }
}
