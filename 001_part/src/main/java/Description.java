/*
 * Holds the descriptive data of one record and fills it from parsed XML: a summary built from a
 * detail element and its p paragraphs, secondary MSC classifications, keywords, and up to five
 * references kept in thirteen parallel arrays indexed by reference position. parseDescription
 * always begins with reset, which gives each reference array five fresh slots. It then takes MSC
 * codes and keywords from either the edittime node or a bibtex node, while the summary and
 * references always come from edittime. Lookups go through PsXmlSrc, whose helpers return null for
 * a null or absent node, so a missing element just leaves its fields null.
 */
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

public final class Description
        extends AbstractRecord {
    
    
    
    // ==========================      edittime       ==========================
    
    
    
    /**
     * The summary built from the detail element and its paragraphs.
     *  If null, no detail element exists.
     */
    public String   summary;
    
    
    
    /**
     * Secondary MSC classifications, if any. If empty, no secondary
     * MSC classifications exist.
     */
    public String[] secondaryMsc;
    
    
    
    /**
     * Keywords, if any. If empty, no keywords exist.
     */
    public String[] keywords;
    
    
    
    
    // ==========================      references      ==========================
    
    
    
    /**
     * The number of existing references.
     */
    public int referenceCount;
    
    
    
    
    /*
     * Reference fields for each of five possible references. If
     *  some fields are null, no corresponding field exists in
     *  the source.
     */
    public  String[]    referenceTypes;
    /**
     * All reference arrays are parallel: index i in each of them describes the i-th child of the
     * references element. Which slots get filled depends on referenceTypes[i]: journals, volumes
     * and numbers only for Article, links only for URL, notes only for Misc, editors only for
     * InCollection. Every other slot stays null.
     */
    public  String[]    referenceAuthors;
    public  String[]    referenceTitles;
    public  String[]    journals;
    public  String[]    bookTitles;
    public  String[]    editors;
    public  String[]    pages;
    public  String[]    links;
    public  String[]    volumes;
    public  String[]    numbers;
    public  String[]    publishers;
    public  String[]    years;
    public  String[]    notes;
    
    
    
    
    
    // ==========================      methods        ==========================
    
    
    /**
     * Creates a deep clone of this <code>Description</code> object.
     *
     * @return     a copy of this <code>Description</code> object.
     */
    public final Object clone()  {
        Description clone;
        
        // create clone of object
        clone = (Description)super.clone();
        
        // If the superclass yields no copy, no arrays are copied.
        if (clone==null)
            return null;
        
        // Array clone is a shallow copy, but String is immutable, so the copy's arrays can be
        // written through its public fields without affecting this object.
        if (keywords!=null)
            clone.keywords = (String[])keywords.clone();
        
        if (secondaryMsc!=null)
            clone.secondaryMsc = (String[])secondaryMsc.clone();
        
        
        // After construction these arrays are never null, because reset allocates them; the checks
        // only matter if a caller sets a public array field to null.
        if (referenceTypes!=null)
            clone.referenceTypes = (String[])referenceTypes.clone();
        
        if (referenceAuthors!=null)
            clone.referenceAuthors = (String[])referenceAuthors.clone();
        
        if (referenceTitles!=null)
            clone.referenceTitles = (String[])referenceTitles.clone();
        
        if (journals!=null)
            clone.journals = (String[])journals.clone();
        
        if (bookTitles!=null)
            clone.bookTitles = (String[])bookTitles.clone();
        
        if (editors!=null)
            clone.editors = (String[])editors.clone();
        
        if (pages!=null)
            clone.pages = (String[])pages.clone();
        
        if (links!=null)
            clone.links = (String[])links.clone();
        
        if (volumes!=null)
            clone.volumes = (String[])volumes.clone();
        
        if (numbers!=null)
            clone.numbers = (String[])numbers.clone();
        
        if (publishers!=null)
            clone.publishers = (String[])publishers.clone();
        
        if (years!=null)
            clone.years = (String[])years.clone();
        
        if (notes!=null)
            clone.notes = (String[])notes.clone();
        
        return clone;
    }
    
    
    
    
    
    /**
     * Resets the description instance.
     */
    public final void reset() {
        super.reset();
        summary      = null;
        secondaryMsc = null;
        keywords     = null;
        // Gives each of the thirteen reference arrays five new null slots. This fixed capacity is
        // why parseDescription caps referenceCount at 5.
        allocateArrays(5);
        
        referenceCount = 0;
        // Starts at referenceCount, which was just set to 0, so all five slots of every array are
        // cleared.
        for (int i = referenceCount; i < 5; i++) {
            referenceTypes   [i] = null;
            referenceAuthors [i] = null;
            referenceTitles  [i] = null;
            journals         [i] = null;
            bookTitles       [i] = null;
            editors          [i] = null;
            pages            [i] = null;
            links            [i] = null;
            volumes          [i] = null;
            numbers          [i] = null;
            publishers       [i] = null;
            years            [i] = null;
            notes            [i] = null;
        }
    }
    
    
    
    
    
    /**
     * Injects data from parsed XML node|tree into this record.
     *
     * @param    edittime
     *           the parsed edittime XML node|tree.
     *
     * @param    bibtex
     *           the parsed bibtex XML node|tree.
     */
    public final void parseDescription(PsXmlNode edittime,
                                       PsXmlNode bibtex) {
        PsXmlNode pel;
        PsXmlNode[] ca;
        String eln;
        boolean bibtexOK;
        
        // Clearing first keeps values from an earlier parse out of the new result, and leaves an
        // empty record on each early return below.
        reset();
        
        // A null edittime node gives an empty record with nothing logged. A node with the wrong
        // name is logged and also leaves the record empty.
        if (edittime == null)
            return;
        
        if (edittime.name==null || !edittime.name.equals("description")) {
            ErrorLog.log("source node has wrong type = "+edittime.name);
            return;
        }
        
        // The presence of bibtex decides only where the MSC codes and keywords are read from.
        bibtexOK = (bibtex != null);
        
        // A missing detail, msc2000 or keywords element leaves only its own fields blank, with or
        // without bibtex; the references are always reached.
        if (!bibtexOK) {
            // everything is taken from edittime
            PsXmlSrc.getText(edittime,"abstract");
            
            // getElement returns edittime itself if it is named detail, otherwise the first match
            // among its children, then deeper descendants. So detail need not be a direct child.
            pel = PsXmlSrc.getElement(edittime,"detail");
            
            // summary starts as the detail text or "" only when detail exists.
            if (pel != null)
                summary = (pel.getTextValue() != null) ? pel.getTextValue() : "";
            // For a null pel, getChildrenNamed returns null, so the loop is skipped and summary
            // stays null. Example: detail text "Intro" with plain paragraphs "A" and "B" gives
            // "Intro<p>A</p>\n<p>B</p>\n".
            ca = PsXmlSrc.getChildrenNamed(pel,"p");
            if (ca != null && ca.length > 0) {
                for (int i=0;i<ca.length;i++) {
                    // A plain paragraph is wrapped in p tags by hand. A mixed one is written by
                    // appendXml with its own p tag, attributes and nested elements, at no
                    // indentation, ending in "</p>\n".
                    if (!ca[i].isMixed()) {
                        if (ca[i].getTextValue() == null) {
                            summary = summary + "<p></p>\n";
                        } else {
                            summary = summary + "<p>" + ca[i].getTextValue() + "</p>\n";
                        }
                    } else {
                        StringBuffer buffer = PsXmlNode.appendXml(new StringBuffer(""),
                                                                ca[i], "");
                        if (buffer != null)
                            summary = summary + buffer.toString();
                    }
                }
            }
            
            // When msc2000 is absent, pel is null and both lookups return null, so secondaryMsc
            // stays null rather than an empty array.
            pel = PsXmlSrc.getElement(edittime,"msc2000");
            
            // primary MSC classification (read, not stored)
            PsXmlSrc.getText(pel,"primary");
            
            // secondary MSC classifications
            ca = PsXmlSrc.getChildrenNamed(pel,"secondary");
            if (ca != null && ca.length > 0) {
                // An empty secondary element becomes "" so that the array holds no null entries.
                // The keyword loop below does the same.
                secondaryMsc = new String[ca.length];
                for (int i=0;i<ca.length;i++) {
                    secondaryMsc[i] = ca[i].getTextValue();
                    if (secondaryMsc[i] == null)
                        secondaryMsc[i] = "";
                }
            }
            
            // keywords
            pel = PsXmlSrc.getElement(edittime,"keywords");
            
            ca = PsXmlSrc.getChildrenNamed(pel,"keyword");
            if (ca != null && ca.length > 0) {
                keywords = new String[ca.length];
                for (int i=0;i<ca.length;i++) {
                    keywords[i] = ca[i].getTextValue();
                    if (keywords[i] == null)
                        keywords[i] = "";
                }
            }
            
            // zentralblatt and software entries are read but not stored
            PsXmlSrc.getText(edittime,"zentralblatt");
            
            PsXmlSrc.getText(edittime,"software");
        } else {
            // MSC classifications and keywords are taken from bibtex
            PsXmlSrc.getText(bibtex,"primary");
            
            // Only direct children of the bibtex node are matched here. The edittime branch
            // instead reads them inside an msc2000 element found at any depth.
            ca = PsXmlSrc.getChildrenNamed(bibtex,"secondary");
            if (ca != null && ca.length > 0) {
                secondaryMsc = new String[ca.length];
                for (int i=0;i<ca.length;i++) {
                    secondaryMsc[i] = ca[i].getTextValue();
                    if (secondaryMsc[i] == null)
                        secondaryMsc[i] = "";
                }
            }
            
            // keywords may be the bibtex node itself or any descendant of it.
            pel = PsXmlSrc.getElement(bibtex,"keywords");
            if (pel!=null) {
                ca = PsXmlSrc.getChildrenNamed(pel,"keyword");
                if (ca != null && ca.length > 0) {
                    keywords = new String[ca.length];
                    for (int i=0;i<ca.length;i++) {
                        // getText first checks the node's own name, and ca[i] is named keyword, so
                        // this returns the node's own text, the same as getTextValue.
                        keywords[i] = PsXmlSrc.getText(ca[i],"keyword");
                        if (keywords[i] == null)
                            keywords[i] = "";
                    }
                }
            }
            
            // the summary is still taken from edittime
            PsXmlSrc.getText(edittime,"abstract");
            
            pel = PsXmlSrc.getElement(edittime,"detail");
            
            // Same summary construction as in the edittime-only branch, except that a mixed
            // paragraph gets one more newline after the "</p>\n" that appendXml already writes.
            if (pel != null) {
                summary = "";
                if (pel.getTextValue() != null)
                    summary = pel.getTextValue();
                ca = PsXmlSrc.getChildrenNamed(pel,"p");
                if (ca != null && ca.length > 0) {
                    for (int i=0;i<ca.length;i++) {
                        if (!ca[i].isMixed()) {
                            if (ca[i].getTextValue() == null) {
                                summary = summary + "<p></p>\n";
                            } else {
                                summary = summary + "<p>" + ca[i].getTextValue() + "</p>\n";
                            }
                        } else {
                            StringBuffer buffer = PsXmlNode.appendXml(new StringBuffer(""),
                                                                    ca[i], "");
                            if (buffer != null)
                                summary = summary + buffer.toString() + "\n";
                        }
                    }
                }
            }
        }
        
        
        
        // references
        pel = PsXmlSrc.getElement(edittime,"references"); // edittime
        // referenceCount is already 0 from reset; the assignment only restates it.
        if (pel == null) {
            // no references available
            referenceCount = 0;
        } else {
            // Takes every direct child in document order, whatever its name. Unknown names still
            // use up one of the five slots.
            ca = PsXmlSrc.getChildren(pel);
            // With an empty references element the method ends with referenceCount 0.
            if (ca == null || ca.length==0)
                return;
            
            referenceCount = ca.length;
            // More than five children would overrun the five-slot arrays from reset, so the rest
            // are ignored. Example: seven children give referenceCount 5.
            if (referenceCount > 5)
                referenceCount = 5;
            
            // parse references (at most five)
            for (int i=0;i<referenceCount;i++) {
                // The element name picks the type and the fields to read, each searched anywhere
                // under that child. Example: children refbook, foo, refurl give referenceCount 3
                // and types "Book", null, "URL". Every array stays null at index 1.
                eln = ca[i].name;
                
                if (eln.equals("refarticle")) {
                    referenceTypes [i] = "Article";
                    referenceAuthors[i] = PsXmlSrc.getText(ca[i],"refauthor");
                    referenceTitles [i] = PsXmlSrc.getText(ca[i],"reftitle");
                    journals        [i] = PsXmlSrc.getText(ca[i],"refjournal");
                    pages           [i] = PsXmlSrc.getText(ca[i],"refpages");
                    years           [i] = PsXmlSrc.getText(ca[i],"refyear");
                    volumes         [i] = PsXmlSrc.getText(ca[i],"refvolume");
                    numbers         [i] = PsXmlSrc.getText(ca[i],"refnumber");
                } else if (eln.equals("refbook")) {
                    referenceTypes [i] = "Book";
                    referenceAuthors[i] = PsXmlSrc.getText(ca[i],"refauthor");
                    bookTitles      [i] = PsXmlSrc.getText(ca[i],"refbooktitle");
                    publishers      [i] = PsXmlSrc.getText(ca[i],"refpublisher");
                    years           [i] = PsXmlSrc.getText(ca[i],"refyear");
                } else if (eln.equals("refincollection")) {
                    referenceTypes [i] = "InCollection";
                    referenceAuthors[i] = PsXmlSrc.getText(ca[i],"refauthor");
                    referenceTitles [i] = PsXmlSrc.getText(ca[i],"reftitle");
                    bookTitles      [i] = PsXmlSrc.getText(ca[i],"refbooktitle");
                    editors         [i] = PsXmlSrc.getText(ca[i],"refeditor");
                    publishers      [i] = PsXmlSrc.getText(ca[i],"refpublisher");
                    years           [i] = PsXmlSrc.getText(ca[i],"refyear");
                    pages           [i] = PsXmlSrc.getText(ca[i],"refpages");
                } else if (eln.equals("refmisc")) {
                    referenceTypes [i] = "Misc";
                    referenceAuthors[i] = PsXmlSrc.getText(ca[i],"refauthor");
                    referenceTitles [i] = PsXmlSrc.getText(ca[i],"reftitle");
                    years           [i] = PsXmlSrc.getText(ca[i],"refyear");
                    notes           [i] = PsXmlSrc.getText(ca[i],"refnote");
                } else if (eln.equals("refurl")) {
                    referenceTypes [i] = "URL";
                    referenceAuthors[i] = PsXmlSrc.getText(ca[i],"refauthor");
                    referenceTitles [i] = PsXmlSrc.getText(ca[i],"reftitle");
                    links           [i] = PsXmlSrc.getText(ca[i],"reflink");
                }
            }
        }
    }
    
    
    
    
    /**
     * Allocate enough space in object to fill count entries.
     *
     * @param count    the new array length.
     */
    private final void allocateArrays(int count) {
        // reset calls this with 5. Each call replaces all thirteen arrays with new, null-filled
        // ones rather than clearing the old arrays.
        referenceTypes   = new String[count];
        referenceAuthors = new String[count];
        referenceTitles  = new String[count];
        journals         = new String[count];
        bookTitles       = new String[count];
        editors          = new String[count];
        pages            = new String[count];
        links            = new String[count];
        volumes          = new String[count];
        numbers          = new String[count];
        publishers       = new String[count];
        years            = new String[count];
        notes            = new String[count];
    }
    
    
    
    
    /**
     * Default constructor.
     */
    public Description() {
        super();
        // reset allocates the reference arrays, so they are non-null from construction onwards.
        reset();
    }
    
    
    
    
}
