/*
 * Wraps a root node and offers static lookup helpers over PsXmlNode trees that return null or 0
 * for a null node or a missing element instead of failing. getElement and getText match the given
 * node itself first, then search its subtree through findElement, so callers may pass either the
 * element itself or an ancestor of it.
 */
package jv.rsrc;

import java.io.Serializable;

public class PsXmlSrc
        implements Serializable {
    
    
    public PsXmlNode root = null;
    
    
    
    /** Returns the root node of this source, or null when it has none. */
    public PsXmlNode getRootNode() {
        return root;
    }
    
    

    /**
     * Returns null both for a null node and for a node without children.
     */
    public static PsXmlNode[] getChildren(PsXmlNode el) {
        if (el == null)
            return null;
        
        PsXmlNode[] ca = el.getChildren();
        
        if (ca == null)
            return null;
        
        return ca;
    }
    
    
    
    /**
     * Matches only direct children, not deeper descendants.
     */
    public static PsXmlNode[] getChildrenNamed(PsXmlNode el, String eln) {
        if (el == null)
            return null;
        
        PsXmlNode[] ca = el.getChildrenNamed(eln);
        
        if (ca == null)
            return null;
        
        return ca;
    }
    
    
    
    public static int getInt(PsXmlNode elrel, String eln) {
        String s = getText(elrel,eln);
        
        // An absent, empty or unparsable value all yield 0, so 0 cannot be told apart from a
        // missing element. Example: "12" gives 12, while "1.5" makes parseInt throw and gives 0.
        if (s == null || s.equals(""))
            return 0;   // all right
        
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException _nf) {
            // illegal number format!
            return 0;
        }
    }
    
    
        
    public static double getDouble(PsXmlNode elrel,String eln) {
        String s = getText(elrel,eln);
        
        if (s == null || s.equals(""))
            return 0.0; // all right
        
        try {
            // Accepts decimal and exponent forms, so "1.5" gives 1.5 and "2e3" gives 2000.0; text
            // that cannot be parsed falls back to 0.0.
            return (new Double(s)).doubleValue();
        } catch (NumberFormatException _nf) {
            // illegal number format!
            return 0.0;
        }
    }
    
    
    
    public static PsXmlNode getElement(PsXmlNode elrel,String eln) {
        PsXmlNode ret;
        
        if (elrel == null)
            return null;
        
        if ((elrel.name != null) && elrel.name.equals(eln))
            return elrel;
        
        ret = elrel.findElement(eln);
        if (ret == null) {
            // no corresponding element found, return null
            return null;
        }
        return ret;
    }
    
    
    
    public static String getText(PsXmlNode elrel,String eln) {
        PsXmlNode e;
        
        if (elrel == null)
            return null;
        
        if ((elrel.name != null) && elrel.name.equals(eln))
            return elrel.getTextValue();
        
        e = elrel.findElement(eln);
        // Returns null both when no element matches and when the first match has no text.
        if (e == null)
            return null;
        
        return e.getTextValue();
    }
}
