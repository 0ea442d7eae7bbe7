// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

/**
 * A base form with its part of speech (ctag) and morphosyntactic description (msd).
 */
public class TEIInterpretation {

    private final String base;

    private final String ctag;

    private final String morph;

    public TEIInterpretation(String base, String ctag, String morph) {
        this.base = base;
        this.ctag = ctag;
        this.morph = morph;
    }

    public String getBase() {
        return base;
    }

    public String getCtag() {
        return ctag;
    }

    public String getMorph() {
        return morph;
    }
}
