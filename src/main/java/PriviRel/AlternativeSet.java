/*
 * Holds a set of alternative Decision values and builds new sets from them: crossProduct joins
 * every pairing of two sets, union merges pairings where it can, and collapse joins all
 * alternatives into one. A result is optional when either input is optional. combine folds the
 * alternatives into one stored decision, which hasFirstDecision and hasSecondDecision then read,
 * so combine must run before either of them.
 */
package PriviRel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AlternativeSet 
{
    private List<Decision> alternatives;
    private Decision combined;
    private boolean optional;

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show up in
     * this set.
     */
    public AlternativeSet(List<Decision> list, boolean optional)
    {
        alternatives = list;
        this.optional = optional;
    }

    public AlternativeSet(boolean source, String column, Boolean engine, DecisionTarget target)
    {
        this(source, column, engine, target, false);
    }

    public AlternativeSet(boolean source, String column, Boolean engine, DecisionTarget target, boolean optional)
    {
        this(new Decision(source, column, engine, false, target), optional);
    }
    
    private AlternativeSet(Decision d, boolean optional)
    {
        alternatives = new ArrayList<Decision>();
        alternatives.add(d);
        this.optional = optional;
    }
    
    public boolean isOptional()
    {
        return optional;
    }
    
    /**
     * The result has one joined decision per pair, in outer-then-inner order; for example 2 and 3
     * alternatives give 6.
     */
    public AlternativeSet crossProduct(AlternativeSet set, DecisionContext context) throws Exception
    {
        List newAlt = new ArrayList();

        for (Decision d1 : alternatives)
        {
            for (Decision d2 : set.alternatives)
            {
                newAlt.add(d1.join(d2, context));
            }
        }

        return new AlternativeSet(newAlt, optional || set.optional);
    }

    public AlternativeSet union(AlternativeSet as)
    {
        HashSet newAlt = new HashSet();

        for (Decision d1 : alternatives)
        {
            for (Decision d2 : as.alternatives)
            {
                Decision merged = d1.merge(d2, false);
                // A pair that cannot merge adds both decisions unchanged; the HashSet then drops
                // repeats as judged by Decision's equals and hashCode.
                if (merged == null)
                {
                    newAlt.add(d1);
                    newAlt.add(d2);
                }
                else
                {
                    newAlt.add(merged);
                }
            }
        }

        List newAList = new ArrayList();
        for (Decision decision : (HashSet<Decision>)newAlt)
        {
            newAList.add(decision);
        }

        return new AlternativeSet(newAList, optional || as.optional);
    }

    public AlternativeSet collapse(DecisionContext context) throws Exception
    {
        // Works on copies, so join never receives the stored alternatives themselves; the set
        // needs at least one alternative.
        Decision d = alternatives.get(0).copy();

        for (int i = 1; i < alternatives.size(); i++)
        {
            d = d.join(alternatives.get(i).copy(), context);
        }

        return new AlternativeSet(d, optional);
    }

    public void combine()
    {
        Decision d = alternatives.get(0);

        for (int i = 1; i < alternatives.size(); i++)
        {
            d = d.merge(alternatives.get(i), true);
        }

        combined = d;
    }

    /**
     * Reads the decision stored by combine.
     */
    public boolean hasFirstDecision()
    {
        return combined.hasFirst();
    }

    public boolean hasSecondDecision()
    {
        return combined.hasSecond();
    }

    public boolean hasMultiple()
    {
        return alternatives.size() > 1;
    }

    public List<Decision> getAlternatives()
    {
        return alternatives;
    }
}
