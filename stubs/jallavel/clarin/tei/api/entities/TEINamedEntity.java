// Stand-in for the TEI API library (jallavel.clarin.tei.api), which no registry serves: it reads
// NKJP text directories as ../shared/NKJP-LAYOUT.md lays them out, and has only what tei2pml calls.
package jallavel.clarin.tei.api.entities;

import com.google.common.collect.Lists;

import java.util.List;

public class TEINamedEntity implements TEINamedEntityChild {

    private final String id;

    private final String type;

    private final String subtype;

    private final String orth;

    private final String base;

    private final TEIDerivation derivation;

    private final String certainty;

    private final String comment;

    private final List<TEINamedEntityChild> children = Lists.newArrayList();

    public TEINamedEntity(String id, String type, String subtype, String orth, String base, TEIDerivation derivation, String certainty, String comment) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.orth = orth;
        this.base = base;
        this.derivation = derivation;
        this.certainty = certainty;
        this.comment = comment;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getOrth() {
        return orth;
    }

    public String getBase() {
        return base;
    }

    public TEIDerivation getDerivation() {
        return derivation;
    }

    public String getCertainty() {
        return certainty;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Morphs and names in the order the entity points at them. The reader fills this list.
     */
    public List<TEINamedEntityChild> getChildren() {
        return children;
    }

    /**
     * The morphs below this entity through every level, in order.
     */
    public List<TEIMorph> getLeaves() {
        List<TEIMorph> res = Lists.newArrayList();
        for (TEINamedEntityChild child : children) {
            if (child.isMorph()) {
                res.add((TEIMorph) child);
            } else {
                res.addAll(((TEINamedEntity) child).getLeaves());
            }
        }
        return res;
    }

    @Override
    public boolean isMorph() {
        return false;
    }

    @Override
    public boolean isNamedEntity() {
        return true;
    }
}
