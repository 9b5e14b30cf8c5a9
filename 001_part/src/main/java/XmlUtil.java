import java.io.Serializable;

public class XmlUtil
        implements Serializable {
    
    
    public XmlNode root = null;
    
    

    /**
     * Passes a null node through as null; otherwise returns the node's children, or null when it
     * has none.
     */
    public static XmlNode[] getChildren(XmlNode el) {
        if (el == null)
            return null;
        
        XmlNode[] ca = el.getChildren();
        
        if (ca == null)
            return null;
        
        return ca;
    }
    
    
    
    public static XmlNode[] getChildrenNamed(XmlNode el, String eln) {
        if (el == null)
            return null;
        
        XmlNode[] ca = el.getChildrenNamed(eln);
        
        if (ca == null)
            return null;
        
        return ca;
    }
    
    
    
    /**
     * Returns 0 when the text is missing, empty or not a valid integer, so a stored 0 can't be
     * told apart from a failure.
     */
    public static int getInt(XmlNode elrel, String eln) {
        String s = getText(elrel,eln);
        
        if (s == null || s.equals(""))
            return 0;   // all right
        
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException _nf) {
            // illegal number format!
            return 0;
        }
    }
    
    
        
    public static double getDouble(XmlNode elrel,String eln) {
        String s = getText(elrel,eln);
        
        if (s == null || s.equals(""))
            return 0.0; // all right
        
        try {
            return (new Double(s)).doubleValue();
        } catch (NumberFormatException _nf) {
            // illegal number format!
            return 0.0;
        }
    }
    
    
    
    /**
     * Returns elrel itself when its name already matches, otherwise the first match from
     * findElement, or null.
     */
    public static XmlNode getElement(XmlNode elrel,String eln) {
        XmlNode ret;
        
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
    
    
    
    /**
     * Text of elrel when its own name matches, otherwise that of the first match from findElement,
     * or null when there is none.
     */
    public static String getText(XmlNode elrel,String eln) {
        XmlNode e;
        
        if (elrel == null)
            return null;
        
        if ((elrel.name != null) && elrel.name.equals(eln))
            return elrel.getTextValue();
        
        e = elrel.findElement(eln);
        if (e == null)
            return null;
        
        return e.getTextValue();
    }
}
