package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Represents menu items
 */
public final class MenuItem extends Widget {
	private String text;
	private Vector lines = null;
	
	private boolean enabled = true;		
	private boolean pressed = false;
	
	public MenuItem() {
		if(font == null) {				
			font = AppContext.getTheme().getFont("menu.item.font");
		}
	}
	
	/**
	 * Layouting the component
	 */
	public void layout() {
		// 8 allows for the 4px padding on each side used in paint.
		int w = getWidth();		
		
		// Calculating the available width for the text label
		w -= 8;
				
		this.lines = TextWrapper.wrap(this.text, this.font,
				w, w);	
		
		// For example, 3 wrapped lines at a 14px font height give 42 + 8 = 50.
		this.height = this.font.getFontHeight() * this.lines.size();
		this.height += 8;	
		
		// getRequestedHeight throws until layout has run once.
		this.validated = true;
	}
	
	/**
	 * Is focusable
	 */
	public boolean isFocusable() {
		return this.enabled;
	}	
	
	/**
	 * Set if focusable
	 */
	public void setFocusable(boolean focusable) {
		this.enabled = focusable;
	}
	
	public void paint(Graphics g) {
		// lines is reset to null by setText, which forces a rewrap here on the next paint.
		if(this.lines == null) layout();
		
		Theme theme = AppContext.getTheme();			
		
		int w = getWidth();
		int h = getHeight();
		
		// Draw background
		if(this.backgroundColor != 0xFF000000) {
			g.setColor(this.backgroundColor);				
		}
		else {
			g.setColor(theme.getColor("menu.item.bg.color"));							
		}
		g.fillRect(0, 0, w, h);
		
		if(this.isExpanded()) {
			theme.paintSelection(g, h);
		}
		
		int x = 4;
		int y = 4;
		
		// Drawing text
		if(!this.isExpanded()) {
			g.setColor(theme.getColor("menu.item.fg.color"));			
		}
		else {
			g.setColor(theme.getColor("menu.item.fg.hover.color"));			
		}
		
		Vector lines = this.lines;
		
		FontWrapper font = this.font;
		int lineHeight = font.getFontHeight();
		
		for(int i = 0; i < lines.size(); i++) {
			String s = (String)lines.elementAt(i);
			
			font.drawString(g, s, x, y, 
					Graphics.TOP | Graphics.LEFT);
			
			y += lineHeight;
		}
		
		// Draw a line
		g.setColor(theme.getColor("menu.item.border.color"));				
		g.drawLine(0, h - 1, w, h - 1);		
	}	
	
	/**
	 * Set menu item's text
	 */
	public void setText(String text) {
		this.text = text;
		this.lines = null; 
		
		this.repaint();
	}
	
	/**
	 * Set expanded state
	 */
	public void setExpanded(boolean expanded) {
		super.setExpanded(expanded);
		
		this.repaint();
	}	
	
	public int[] getPreferredSize() {		
		if(this.lines == null) this.layout();
		
		return new int[] {
				this.width,
				this.height
		};
	}
	
	public int getRequestedHeight() {
		// Retrieve the height
		if(!this.validated)
			throw new IllegalStateException(
					"The element is not validated.");
		
		int[] size = this.getSize();
		
		return size != null ? size[1] : this.getHeight();
	}
	
	protected void onPointerReleased(int x, int y) {		
		// If command has been set and command listener
		// was added
		if(this.defaultCommand != null && this.commandListener != null) {
			// Each tap toggles the expanded state. The command fires only on taps that leave the
			// item expanded, so every second tap fires.
			this.setExpanded(!this.isExpanded());
			
			// If expanded
			if(this.isExpanded())
				this.commandListener.onCommand(
						this.defaultCommand,
						this);
		}		
		
		super.onPointerReleased(x, y);
	}
	
	protected void onKeyPressed(int keyCode) {
		this.pressed = true;
				
		super.onKeyPressed(keyCode);		
	}
	
	protected void onKeyReleased(int keyCode) {
		int action = 0;
		
		// If a direction key
		if((action = AppContext.getCanvas().getGameAction(keyCode)) ==
			Canvas.LEFT ||
			action == Canvas.DOWN ||
			action == Canvas.RIGHT ||
			action == Canvas.UP) {
			
			this.setExpanded(!this.isExpanded());
		}
		// If the default command was set & command listener
		// was added & hit the FIRE key
		else if(this.defaultCommand != null && this.commandListener != null &&
				action == Canvas.FIRE) {
			// The command fires only if the key press reached this item too, which ignores a
			// release whose press started elsewhere.
			if(this.pressed) {
				this.commandListener.onCommand(this.defaultCommand, this);
			}
		}
		
		this.pressed = false;
		
		super.onKeyReleased(keyCode);
	}
	
	/**
	 * Get item text's width plus fixed margins
	 */
	public int getTextWidth() {
		// Text width plus the 8px padding and a further 20px.
		return this.font.stringWidth(this.text) + 8 +
		20;
	}
}
