// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

/**
 * One segment of the morphosyntax layer, with the interpretation its disamb chose.
 */
public class TEIMorph implements TEINamedEntityChild, TEIWordChild {

    private final String id;

    private final String orth;

    private final boolean nps;

    private final TEIInterpretation chosenInterpretation;

    public TEIMorph(String id, String orth, boolean nps, TEIInterpretation chosenInterpretation) {
        this.id = id;
        this.orth = orth;
        this.nps = nps;
        this.chosenInterpretation = chosenInterpretation;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getOrth() {
        return orth;
    }

    /**
     * True when no space stands before this segment.
     */
    public boolean hasNps() {
        return nps;
    }

    public TEIInterpretation getChosenInterpretation() {
        return chosenInterpretation;
    }

    @Override
    public boolean isMorph() {
        return true;
    }

    @Override
    public boolean isNamedEntity() {
        return false;
    }

    @Override
    public boolean isWord() {
        return false;
    }

    @Override
    public TEIMorph asMorph() {
        return this;
    }

    @Override
    public TEIWord asWord() {
        throw new ClassCastException(id + " is a morph, not a word");
    }
}
