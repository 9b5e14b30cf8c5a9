import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

public final class Authors
        extends AbstractRecord {

    
    
    // ==========================      editime       ==========================
    
    
    
    /**
     * The number of authors in the authors array-fields.
     * Always equal to length of any of the fields in array.
     */
    public int authorCount;
    
    
    /**
     * Author data, one array per field: first names, last names,
     * organizations, addresses, e-mails and URLs.
     */
    public String[][] authorFields;

    
    
    // ==========================      methods        ==========================
    
    
    
    /**
     * Set author count and adjust data.
     *
     * @param newCount    the new number of authors.
     */
    public final void setAuthorCount(int newCount) {
        // Resizes all six field arrays to newCount; authorFields must already hold six slots,
        // which the constructor ensures.
        authorCount = newCount;
        for (int i=0; i< 6; i++) {
            authorFields[i] = ArrayResizer.resize(authorFields[i], authorCount);
        }
    }
    
    
    
    
    /**
     * Creates a deep clone of this <code>Authors</code> object.
     *
     * @return     a copy of this <code>Authors</code> object.
     */
    public final Object clone() {
        Authors clone;
        
        // create clone of object
        clone = (Authors)super.clone();
    
        if (clone==null)
            return null;
    
        // get a deep copy of authors data
        if (this.authorFields!=null)
            clone.authorFields = ArrayCopy.copy(this.authorFields);
    
        return clone;
    }
    
    
    
    
    
    /**
     * Resets the <code>Authors</code> instance.
     */
    public final void reset() {
        super.reset();
        authorCount = 0;
        for (int i=0; i< 6; i++) {
            authorFields[i] = null;
        }
    }
    
    
    
    
    
    /**
     * Injects data from parsed XML document into this record.
     *
     * @param    authors
     *           the parsed edittime XML node|tree.
     */
    public final void parseAuthors(PsXmlNode authors) {
        int      i, j;
        PsXmlNode  pel;
        PsXmlNode[] ca;
        PsXmlNode[] sca;
        
        if (authors == null)
            return;
        
        if (authors.name==null || !authors.name.equals("authors")) {
            ErrorLog.log("source node has wrong type = "+authors.name);
            return;
        }
        
        ca = PsXmlSrc.getChildrenNamed(authors,"author");
        
        // No author children sets the count to 0, which sizes all six field arrays to zero through
        // ArrayResizer.
        if (ca != null) {
            setAuthorCount(ca.length);
            
            for (i=0;i<authorCount;i++) {
                
                // firstname
                authorFields[0][i] = PsXmlSrc.getText(ca[i],"firstname");
                
                // lastname
                authorFields[1][i] = PsXmlSrc.getText(ca[i],"lastname");
                
                // organization
                authorFields[2][i] = PsXmlSrc.getText(ca[i],"organization");
                
                // address
                pel = PsXmlSrc.getElement(ca[i],"address");
                // A missing address gives pel null, which leads to an empty address and also
                // triggers the old-tag message.
                sca = PsXmlSrc.getChildrenNamed(pel,"line");
                if (sca == null) {
                    // fall back to the old <l> tag
                    ErrorLog.log("usage of old address <l> element tag found."+
                            "\n\tPlease, replace all occurances of <l> with "+
                            "with new tag <line>.");
                    // Falls back to the older <l> lines when no <line> children exist.
                    sca = PsXmlSrc.getChildrenNamed(pel,"l");
                }
                // addressline(s)
                authorFields[3][i] = "";
                if (sca != null && sca.length>0) {
                    for (j=0;j<sca.length;j++){
                        if (sca[j].getTextValue() != null) {
                            if (authorFields[3][i] != null &&
                                    !authorFields[3][i].equals(""))
                                authorFields[3][i]+="\n";
                            authorFields[3][i]+=sca[j].getTextValue();
                        }
                    }
                }
                
                // email
                authorFields[4][i] = PsXmlSrc.getText(ca[i],"email");
                
                // url
                authorFields[5][i] = PsXmlSrc.getText(ca[i],"url");
            }
        } else {
            setAuthorCount(0);
        }
    }
    
    
    /**
     * Creates a authors instance.
     */
    public Authors() {
        super();
        // authorFields has to exist before reset, which clears its six slots.
        authorFields = new String[6][];
        reset();
    }
    
    
    
    
}
