// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

import com.google.common.collect.Lists;

import java.util.List;

public class TEIWord implements TEISyntacticEntity, TEIWordChild {

    private final String id;

    private final String orth;

    private final TEIInterpretation interpretation;

    private final List<TEIWordChild> children = Lists.newArrayList();

    public TEIWord(String id, String orth, TEIInterpretation interpretation) {
        this.id = id;
        this.orth = orth;
        this.interpretation = interpretation;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getOrth() {
        return orth;
    }

    public TEIInterpretation getInterpretation() {
        return interpretation;
    }

    /**
     * Morphs and words in the order the word points at them. The reader fills this list.
     */
    public List<TEIWordChild> getChildren() {
        return children;
    }

    /**
     * The morphs below this word through every level, in order.
     */
    public List<TEIMorph> getLeaves() {
        List<TEIMorph> res = Lists.newArrayList();
        for (TEIWordChild child : children) {
            if (child.isMorph()) {
                res.add(child.asMorph());
            } else {
                res.addAll(child.asWord().getLeaves());
            }
        }
        return res;
    }

    @Override
    public boolean isMorph() {
        return false;
    }

    @Override
    public boolean isWord() {
        return true;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public TEIMorph asMorph() {
        throw new ClassCastException(id + " is a word, not a morph");
    }

    @Override
    public TEIGroup asGroup() {
        throw new ClassCastException(id + " is a word, not a group");
    }

    @Override
    public TEIWord asWord() {
        return this;
    }
}
