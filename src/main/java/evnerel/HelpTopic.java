/*
 * A single topic of the help file. HelpBrowser.load fills the fields and links each topic to its
 * parent, first child, next sibling and, as relatedTopic, the topic that follows it in the file.
 * toHtml turns the topic into a page: a parent line from breadcrumb, a path line from fullPath,
 * the body with its link markers resolved through pagesByKey, a list of the children, and a "see
 * also" link to relatedTopic.
 */
package evnerel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// HelpTopic -- a single topic of the help file, linked into the topic tree
public final class HelpTopic implements HelpPage 
    {
	String href, title, segment, body;
	int level;
        HelpTopic parent, firstChild, nextSibling, relatedTopic;
        DefaultMutableTreeNode treeNode;

        private HelpBrowser help;
        
        public HelpTopic(HelpBrowser help)
            {
        	this.help=help;
            }
        
        // Shows the title as HTML
        
        @Override
        public final String toString() 
        {
            // The "<html>" prefix lets Swing components that accept HTML text render the title's
            // markup.
            return "<html><body>"+title;
        }
        
        public final TreePath getTreePath() 
        {
            // Only the root has no parent, so the path starts at the root's node and each level
            // below it adds its own node.
            if (parent == null)
        	return new TreePath(treeNode);
            return parent.getTreePath().pathByAddingChild(treeNode);
        }

        final String toLink() 
        {
            return "<A HREF=\""+href+"\">"+title+"</A>";
        }

        private String toSegmentLink() 
        {
            return "<A HREF=\""+href+"\">"+segment+"</A>";
        }

        private String breadcrumb() 
        {
            // Returns the links of the ancestors below the root and of this topic, separated by " > "
            String b="<A HREF=\""+href+"\">"+title+"</A>";
            // Stops below the root. For topic C under B under A under the root, this gives "A > B
            // > C", each part a link.
            if ((parent == help.rootPage))
        	    return b;
            else
        	    return parent.breadcrumb()+" > "+b;
        }

        private String fullPath() 
        {
            // Returns the path to this topic, e.g. "Contents → Introduction → Details" for Details
            if (parent.segment.length()==0)
        	    return toSegmentLink();
            // A segment of "." adds no step of its own, so the topic uses its parent's path.
            if (segment.equals("."))
            {
        	return parent.fullPath();
            }
            // For example, segments "Intro" (level 1) and "Details" (level 2) give Intro→Details.
            // Recursion ends at a topic whose parent has an empty segment, as the root does.
            return parent.fullPath()+"&#8594;"+toSegmentLink();
        }
        
	/**
	 * Inherits method from {@link HelpPage}
	 */
	
	public String getKey()
	    {
		return href;
	    }

	/**
	 * Inherits method from {@link HelpPage}
	 */
	
        public final String toHtml(boolean forPrinting) 
        {
            String r1 = help.htmlHeader(title,false);
            boolean fSubheads=false;
            String r=r1;
            // Children of the root get no parent line.
            if (parent != help.rootPage)
            {
        	r=r1+(help.parentLabel+" "+parent.breadcrumb());
        	fSubheads=true;
            }
            boolean fPath=segment.length()>0;
            if (fPath)
            {
        	// The line break is needed only when a parent line comes before it.
        	String s=r+(parent != help.rootPage?"<br>":"")+(help.pathLabel+" ");
        	if (parent != help.rootPage)
        	{
        	    r=s+parent.fullPath();
        	    // The current topic's own segment is added as plain text, not as a link.
        	    if (!segment.equals("."))
        		r+="&#8594;"+segment;
        	}
        	else
        	    r=s+segment;
        	fSubheads=true;
            }
            if (fSubheads)
        	r+="<br><br><hr width=100% noshade size=1></p><p>";
            int fastPtr=0;
            int linkPos;
            // Relative image names in the body are made absolute against the directory of the
            // Icons resources.
            String bodyText=body.replace(" src=\""," src=\""+HelpBrowser.baseUrl);

            // With markers "[[" and "]]", "see [[intro]]" becomes "see " plus a link that shows
            // the title of topic "intro". An unknown key is shown as plain text.
            for ( ; (linkPos=bodyText.indexOf(help.linkStart, fastPtr)) >= 0; )
            {
        	r+=bodyText.substring(fastPtr, linkPos);
        	int endPtr=bodyText.indexOf(help.linkEnd, linkPos+1);
        	if (endPtr<0)
        	{
        	    fastPtr=linkPos;	// an unclosed linkStart stays plain text
        	    break;
        	}
        	String linkTarget=bodyText.substring(linkPos+help.linkStart.length(), endPtr);
        	fastPtr=endPtr+help.linkEnd.length();
        	HelpTopic target=(HelpTopic)help.pagesByKey.get (linkTarget);
        	if (target!=null)
                	r+="<A HREF=\""+target.href+"\">"+target.title+"</A>";
        	else
        	    r+=linkTarget;
            }
            r+=bodyText.substring(fastPtr)+"</p>";

            // List of child topics
            
            if (firstChild!=null)
            {
        	r+="<P><hr width=100% noshade size=1></p>";
        	r+="<P><B>"+help.childrenLabel+"</B></P><UL>";
        	for (HelpTopic ht=firstChild; ht!=null; ht=ht.nextSibling)
        	    r+="<LI>"+ht.toLink()+"</LI>\n";
        	r+="</UL>";
            }
            // The last topic in the file has no relatedTopic, so it gets no "see also" line.
            if (relatedTopic!=null)
            {
        	r+=(firstChild!=null ? "<br><hr width=100% noshade size=1>" : "<P><hr width=100% noshade size=1></p>");
        	r+="<P><B>"+help.seeAlsoLabel+"</B> "; 
        	r+=relatedTopic.toLink();
        	r+="</P>";
            }

            r+="</BODY></HTML>";
            return r;
        }
    }
