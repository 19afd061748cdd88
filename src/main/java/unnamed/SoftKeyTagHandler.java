/*
 * Turns soft-key markup tags into commands, menu items and a title on the page root. build reads
 * the label, onAction and scrollToTrigger attributes, then acts by the lowercased tag name. The
 * tag name is kept as the element's text, which arrange uses to size only soft key items.
 */
package unnamed;

import java.util.Vector;

public final class SoftKeyTagHandler extends HtmlBlock
{
    public SoftKeyTagHandler() {
        this.setContainer(new CollapsibleRowGroup());
        this.font = AppContext.getTheme().getFont("font");
    }
    
    public final void build(final FormSubmitter formSubmitter, final Page pageContext, final Tag tag, final Vector vector) {
        // Matching ignores case because the name is lowercased, and the text holds this name, not
        // the label.
        final String name = tag.getName().toLowerCase();
        this.setText(name);
        // The enclosing element's text is the tag name its own build stored. A softkeyitem is
        // therefore added only inside leftsoftkey or rightsoftkey; elsewhere it is built but
        // attached to nothing.
        final HtmlElement parent = FormSubmitter.findElement(vector);
        final String label = tag.getAttribute(null, "label");
        final String onAction = tag.getAttribute(null, "onAction");
        final String scrollToTrigger = tag.getAttribute(null, "scrollToTrigger");
        // Only true, yes or 1, in any case, turn scrolling on; a missing attribute gives false.
        final boolean scrollTo = "true".equalsIgnoreCase(scrollToTrigger) || "yes".equalsIgnoreCase(scrollToTrigger) || "1".equalsIgnoreCase(scrollToTrigger);
        if ("leftsoftkey".equals(name)) {
            pageContext.getRoot().setLeftCommand(new ActionCommand(label, onAction, scrollTo, 1));
        }
        else if ("rightsoftkey".equals(name)) {
            pageContext.getRoot().setRightCommand(new ActionCommand(label, onAction, scrollTo, 2));
        }
        else if ("prevsoftkey".equals(name)) {
            pageContext.getRoot().setLeftAction(new ActionCommand(label, onAction, scrollTo, 0));
        }
        else if ("nextsoftkey".equals(name)) {
            pageContext.getRoot().setRightAction(new ActionCommand(label, onAction, scrollTo, 0));
        }
        else if ("softkeyitem".equals(name)) {
            final MenuItem menuItem = new MenuItem();
            menuItem.setText(label);
            try {
                // A failure here is printed, and the item is still added and laid out.
                menuItem.setDefaultCommand(ContainerLayout.createCommand("", onAction, null));
                menuItem.setCommandListener(formSubmitter.commandListener);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // the item is added to the soft key that encloses it
            if ("leftsoftkey".equals(parent.getText())) {
                ((ActionCommand)pageContext.getRoot().getLeftCommand()).addItem(menuItem);
            }
            else if ("rightsoftkey".equals(parent.getText())) {
                ((ActionCommand)pageContext.getRoot().getRightCommand()).addItem(menuItem);
            }
            menuItem.layout();
        }
        else if ("centralnavtext".equals(name)) {
            pageContext.getRoot().setTitle(label);
        }
        this.setText(name);
    }
    
    public final void arrange(final Page pageContext) {
        final String text = this.getText();
        if ("softkeyitem".equals(text)) {
            int extraSize = this.getExtraSize();
            if (this.painter != null) {
                final int lastAdvance = this.getLastAdvance();
                // When gap is 0, the last advance is taken off: 40 with an advance of 5 becomes
                // 35.
                if (this.gap == 0 && lastAdvance > 0) {
                    extraSize -= lastAdvance;
                }
                // With extraSize 35, a painter advance of 3 and paddings of 2 each, the painter
                // grows by 35 - 3 + 4 + 4 = 40.
                this.painter.addExtraSize(extraSize - this.painter.getLastAdvance() + 2 * this.painter.getPadding() + 2 * this.getPadding());
                this.painter.gap += this.getWidth();
            }
            final int width = AppContext.getCanvas().getWidth();
            this.getContainer().setSize(width, extraSize + this.font.getFontHeight());
        }
    }
    
    public final void attach(final HtmlElement htmlElement, final String s) {
    }
}
