package jv.rsrc;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of an XML tree. Children form a singly linked list (firstChild, nextSibling, lastChild)
 * with parent links. A plain node keeps one text string; a mixed node keeps text and nodes in
 * content, which is separate from the child list. Default serialisation follows every field,
 * parent included, so writing one node also writes its ancestors.
 */
public class PsXmlNode
        implements Serializable  {
    
    
    /**
     * the parent node
     */
    public PsXmlNode parent;
    
    /**
     * a pointer to this element's next sibling.
     */
    public PsXmlNode nextSibling;
    
    /**
     * a pointer to this element's first child
     */
    public PsXmlNode firstChild;
    
    /**
     * a pointer to this element's last child (could be the same as first)
     */
    public PsXmlNode lastChild;
    
    /**
     * the name of this element
     */
    public String name;
    
    /**
     * true if the content of this element is mixed (text and elements)
     */
    public boolean mixed;
    
    /**
     * the text of this node, if the content is not mixed
     */
    public String text;
    
    /**
     * true if element is opened
     */
    public boolean open;
    
    /**
     * the data stored in the node, if content is mixed
     */
    public Vector content;
    
    
    /**
     * a hash table containing all the attributes of this element
     */
    public Hashtable attributes;
    
    
    
    /**
     * A new node is open and not mixed, with no text, attributes, content or children.
     */
    public PsXmlNode(String name) {
        this.name = name;
        open = true;
        mixed = false;
    }
    
    
    
    public final boolean isMixed() {
        return mixed;
    }
    
    
    
    /**
     * Null both when there is no table and when s is absent; once the table exists, a null s
     * throws in Hashtable.get.
     */
    public final String getAttribute(String s) {
        if (attributes == null)
            return null;
        return (String)attributes.get(s);
    }
    
    
    
    /**
     * Appends e at the end of the child list and makes this node its parent, returning e, or null
     * when e is null. e's own nextSibling is kept, so any chain hanging from it joins the list.
     */
    public final PsXmlNode addChild(PsXmlNode e) {
        if (e == null)
            return null;
        
        // The parent is overwritten without unlinking e from a former parent's list, so e can end
        // up linked in two lists.
        e.parent = this;
        
        if (firstChild == null) {
            firstChild = e;
            lastChild  = e;
        }
        else {
            // lastChild becomes e itself, so a later append overwrites e.nextSibling and cuts off
            // any chain that hung from e.
            lastChild.nextSibling = e;
            lastChild = e;
        }
        
        return e;
    }
    
    
    
    /** Appends a new child named name and returns it. */
    public final PsXmlNode addChild(String name) {
        return addChild(new PsXmlNode(name));
    }
    
    
    
    /** Appends a new child named name holding the text, which may be null, and returns it. */
    public final PsXmlNode addChild(String name, String text) {
        PsXmlNode child = addChild(name);
        // A null text leaves the child's text null, so it prints as an empty tag.
        child.appendText(text);
        return child;
    }
    
    
    
    /** Unlinks all children from this node; the content of a mixed node is kept. */
    public final void removeChildren() {
        PsXmlNode cur = firstChild;
        while (cur != null) {
            // next is read before the link is cleared; otherwise the walk would stop after the
            // first child.
            PsXmlNode next = cur.nextSibling;
            cur.parent      = null;
            cur.nextSibling = null;
            cur = next;
        }
        firstChild = null;
        lastChild  = null;
    }
    
    
    
    /**
     * A null or empty value is ignored, so that name is never stored and getAttribute returns null
     * for it.
     */
    public final void setAttribute(String name,String value) {
        // An empty value is dropped like null, so a name already stored keeps its old value
        // instead of being cleared.
        if (value == null || value.equals(""))
            return;
        if (attributes == null)
            attributes = new Hashtable();
        // Hashtable.put throws on a null name.
        attributes.put(name,value);
    }
    
    
    
    public final void addContent(Object o) {
        // Created on first use, so getContent returns null until then. A null o is stored like any
        // other item.
        if (content == null)
            content = new Vector();
        content.addElement(o);
    }
    
    
    
    /**
     * Returns the direct children whose name equals eln, in order, or null when none match (never
     * an empty array). A child with a null name throws NullPointerException here.
     */
    public final PsXmlNode[] getChildrenNamed(String eln) {
        PsXmlNode cur;
        Vector out = null;
        
        cur = firstChild;
        
        while (cur != null) {
            if (cur.name.equals(eln)) {
                if (out == null)
                    out = new Vector();
                
                out.addElement(cur);
            }
            cur = cur.nextSibling;
        }
        
        if (out != null) {
            PsXmlNode[] ar = new PsXmlNode[out.size()];
            out.copyInto(ar);
            return ar;
        }
        
        // Callers must check for null before iterating.
        return null;
    }
    
    
    
    /**
     * Returns all direct children in order, or null when there are none. The size comes from a
     * first pass, so the list must not change between the count and the copy.
     */
    public final PsXmlNode[] getChildren() {
        int size = countChildren();
        
        if (size==0)
            return null;
        
        PsXmlNode[] nodes = new PsXmlNode[size];
        PsXmlNode cur;
        
        cur = firstChild;   // index == 0
        
        for (int i = 0; i < size; i++) {
            nodes[i] = cur;
            cur = cur.nextSibling;
        }
        
        return nodes;
    }
    
    
    
    /**
     * Links sib after this node and gives it this node's parent, but it does not update that
     * parent's lastChild or sib's own next link.
     */
    public final void setNextSibling(PsXmlNode sib) {
        // A null sib only clears this node's link; the former sibling keeps its parent.
        if (sib == null) {
            nextSibling = null;
            return;
        }
        
        this.nextSibling = sib;
        // sib takes the same parent, which is null when this node is a root.
        sib.parent       = parent;
    }
    
    
    
    /**
     * Walks the whole list on every call, so the cost grows with the number of children.
     */
    public final int countChildren() {
        int count=0;
        PsXmlNode cur;
        
        cur = firstChild;
        
        while (cur != null) {
            count++;
            cur = cur.nextSibling;
        }
        
        return count;
    }
    
    
    
    /**
     * The first call stores add as it is; later calls concatenate, and add must then be non-null
     * or concat throws.
     */
    public final String appendText(String add) {
        if (text == null)
            text = add;
        else
            text = text.concat(add);
        return text;
    }
    
    
    
    public final String getTextValue() {
        return text;
    }
    
    
    
    public final boolean hasText() {
        // True even for an empty string, which appendXml still prints as an empty tag.
        return text!=null;
    }
    
    
    
    public final Enumeration getContent() {
        // Null rather than an empty enumeration when nothing was ever added.
        if (content==null)
            return null;
        return content.elements();
    }
    
    
    
    public final PsXmlNode getFirstChild() {
        return firstChild;
    }
    
    
    
    /**
     * Finds a direct child named key first and only then searches the subtrees, so a matching
     * child beats a deeper match under an earlier sibling. Recursion depth follows the tree depth.
     */
    public final PsXmlNode findElement(String key) {
        PsXmlNode e;
        PsXmlNode found;
        
        // first, try to find the child directly
        e = firstChild;
        
        while (e != null) {
            // Children with a null name are skipped here, unlike in getChildrenNamed. This node
            // itself is never matched.
            if (e.name != null && e.name.equals(key))
                return e;
            e = e.nextSibling;
        }
        
        // second, try to find the child recursively
        e = firstChild;
        
        while (e != null) {
            // Searches the whole subtree of an earlier child before a later child's subtree: with
            // root>a>x and root>b>x, a's x wins.
            found = e.findElement(key);
            if (found != null)
                return found;
            e = e.nextSibling;
        }
        
        // didn't find anything...sorry
        return null;
    }
    
    
    
    /**
     * Serialises node and its subtree into buffer, each nested level indented by one more tab, and
     * returns the buffer used (a new one if buffer was null). Attribute values are written as they
     * are, with no escaping of quotes or markup.
     */
    public static StringBuffer appendXml(StringBuffer buffer,
                                            PsXmlNode node,
                                            String ind) {
        
        PsXmlNode child;
        PsXmlNode cur;
        int lb;             // newline index
        int lbc;            // start of the current line
        boolean inlineTag;
        String key;
        String value;
        String textInd;     // indentation of text lines
        Enumeration keys;
        Enumeration data;
        
        // A null buffer is replaced by a new one, so callers must keep the returned buffer.
        if (buffer == null)
            buffer = new StringBuffer("");
        
        if (node == null)
            return buffer;
        
        // ind prefixes only the opening tag; a null node writes nothing at all.
        buffer.append(ind + "<" + node.name);
        
        if (node.attributes != null) {
            // Attributes come out in Hashtable enumeration order, not in the order they were set.
            keys = node.attributes.keys();
            while (keys.hasMoreElements()) {
                key    = (String)keys.nextElement();
                value  = node.getAttribute(key);
                buffer.append(" " + key + "=\"" + value + "\"");
            }
        }
        
        
        // A plain node prints its text and its child list; a mixed node prints only content.
        if (!node.isMixed()) {
            value = node.getTextValue();
            child = node.getFirstChild();
            
            // print trivial "no text and no children" node simply
            //  like <tag/> and return to caller
            if ((value == null || value.equals("")) && child == null) {
                // Only an empty or null text with no children collapses to <tag/>. A non-empty
                // text, even with no children, gets a full opening and closing tag.
                buffer.append("/>\n");
                return buffer;
            }
            
            // print complex node
            buffer.append(">");
            
            inlineTag = true;
            lb = -1;        // no newline yet
            
            if (value != null)
                lb = value.indexOf('\n');
            
            // if node holds a multi-line text OR has children
            //  -> not inline tag
            if ((value != null && lb > -1) || child != null) {
                // Inline form keeps the text on the tag line: text "hi" with no children gives
                // <tag>hi</tag>.
                inlineTag = false;
                // start a new line
                buffer.append("\n");
            }
            
            // go for the text first...
            if (value != null) {
                lbc  = 0;
                textInd = ind + "\t";
                // Writes every line up to and including its newline, then whatever follows the
                // last newline. For "a\nb" this gives "\ta\n" then "\tb\n".
                if (lb != -1) { // newline present
                    // handle flushed-left or multi-lined text
                    do {
                        // add a line of text
                        buffer.append(textInd+value.substring(lbc,lb+1));
                        lbc = lb+1;
                        // find next substring before next newline
                        lb = value.indexOf('\n',lb+1);
                    } while (lb != -1);
                    // Text ending in a newline leaves nothing after it, so no extra line is
                    // written.
                    if (lbc < value.length())
                        buffer.append(textInd+value.substring(lbc,value.length())+"\n");
                } else {
                    // Single-line text before children goes on its own indented line.
                    if (!inlineTag)
                        buffer.append(textInd);
                    buffer.append(value);
                    if (!inlineTag)
                        buffer.append("\n");
                }
            }
            
            // ...and then for all of the children.
            if (child != null) {
                // print the first child with adjusted indenting
                buffer = appendXml(buffer,child,ind+"\t");
                cur = child.nextSibling;    // the next sibling
                // loop through siblings
                while (cur != null) {
                    buffer = appendXml(buffer,cur,ind+"\t");
                    cur = cur.nextSibling;  // follow forward recursively
                }
            }
            
            // print closing tag
            if (!inlineTag) {
                // Only block form indents the closing tag; inline form follows the text directly.
                buffer.append(ind);
            }
            buffer.append("</"+node.name+">\n");
        }
        
        else {
            // an element with mixed content
            data = node.getContent();
            
            // Mixed content with nothing stored prints as <tag/>, even if linked children exist,
            // because mixed output reads only content and never firstChild.
            if (data == null || !data.hasMoreElements()) {
                buffer.append("/>\n");
                return buffer;
            }
            
            // complex node with mixed content
            buffer.append(">");
            
            inlineTag = true;
            
            // extra indentation for text and child nodes of mixed content
            String extraInd = "";
            // extraInd stays empty, so mixed text and elements are written at the node's own
            // indentation, not one level deeper.
            String itemText;
            Object item;
            
            // iterate data in document order
            while (data.hasMoreElements()) {
                // look, what we have here
                item = data.nextElement();
                if (item instanceof String) {
                    // some text found
                    itemText = (String)item;
                    
                    lb   = -1;        // no newline yet
                    
                    if (itemText != null)
                        lb = itemText.indexOf('\n');
                    
                    // if text is multi-lined or node has children
                    // -> not inline tag
                    if ((itemText != null && lb > -1) || node.getFirstChild() != null) {
                        // Only text items change inlineTag. Content made only of elements leaves
                        // it true, so the closing tag gets no indentation.
                        inlineTag = false;
                    }
                    // go for the text
                    if (itemText != null) {
                        lbc  = 0;
                        textInd = ind + extraInd;
                        if (lb != -1) { // newline present
                            // handle flushed-left or multi-lined text
                            do {
                                buffer.append(textInd+itemText.substring(lbc,lb+1));
                                lbc = lb+1;
                                // find next substring before next newline
                                lb = itemText.indexOf('\n',lb+1);
                            } while (lb != -1);
                            if (lbc < itemText.length())
                                buffer.append(textInd+itemText.substring(lbc,itemText.length())+"\n");
                            
                        } else {
                            // keep single standalone punctuation marks
                            // attached to the preceding output
                            if ((itemText.length() == 1) &&
                                    ( itemText.equals(".") || itemText.equals(",")
                                    || itemText.equals("?")|| itemText.equals("!")
                                    || itemText.equals(";")|| itemText.equals(":")))
                            {
                                // A standalone punctuation mark is pulled back onto the previous
                                // output by dropping one trailing newline or the space after a
                                // text item, so "word" then "." prints "word." rather than a dot
                                // on its own line or after a space.
                                if (buffer.charAt(buffer.length()-1) == '\n' || buffer.charAt(buffer.length()-1) == ' ') {
                                    // truncate last newline or space and append the mark
                                    buffer.setLength(buffer.length() - 1);
                                }
                                // The mark ends its line, so the next item starts on a new one.
                                buffer.append(itemText+"\n");
                            } else {
                                // In block form each plain text item starts at the node's
                                // indentation.
                                if (!inlineTag)
                                    buffer.append(textInd);
                                buffer.append(itemText);
                                // Each single-line text item in mixed content gets a trailing
                                // space so that consecutive items don't run together.
                                buffer.append(" ");
                            }
                        }
                    }
                } else {
                    // found an element
                    cur = (PsXmlNode)item;
                    // A null item fails instanceof String and passes the cast as null, so it is
                    // skipped here. Any other type that is not a node throws ClassCastException at
                    // the cast.
                    if (cur != null) {
                        // print child recursively using indentation
                        buffer = appendXml(buffer,cur,ind+extraInd);
                    }
                }
            }
            
            // print closing tag
            if (!inlineTag) {
                buffer.append(ind);
            }
            buffer.append("</"+node.name+">\n");
        }
        
        return buffer;
    }
    
    
}
