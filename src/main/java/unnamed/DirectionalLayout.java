package unnamed;

import java.util.Vector;

/**
 * Directional layout
 */
public final class DirectionalLayout implements LayoutVisitor {
	/**
	 * Layouting the container
	 */
	public void visit(Container container) {
		// Containers 'compute' their own width depending on the 'parent' attribute					
		container.width = container.parent != null ?
				container.getWidth() :
					AppContext.getCanvas().getWidth();
		
		// Make the container fill up the screen width
		// if no width could be computed
		if(container.width == 0) container.width = AppContext.getCanvas().getWidth();
		
		// Containers for the children
		Vector northComps = new Vector();
		Vector southComps = new Vector();
		Vector westComps = new Vector();
		Vector eastComps = new Vector();
		Vector centerComps = new Vector();
		
		int westWidth = 0;
		int eastWidth = 0;						
		
		// Child containers are laid out before their size is read, so the west and east widths
		// below use measured sizes.
		for(int i = 0; i < container.children.size(); i++) {
			Widget child = null;
						
			if((child = (Widget)container.children.elementAt(i)) == null) continue;
			
			if(child instanceof Container) {
				// If the child is itself a container, let it
				// layout its children first
				((Container)child).layout.visit((Container)child);
			}			
			
			if("north".equalsIgnoreCase(child.getLabel())) 
				northComps.addElement(child);			
			else if("south".equalsIgnoreCase(child.getLabel()))
				southComps.addElement(child);
			else if("west".equalsIgnoreCase(child.getLabel())) {				
				westComps.addElement(child);
				
				// Accumulate the west column's width, limited to a third of the container's width
				int[] elSize = null;
				
				if((elSize = child.getSize()) == null)
					elSize = child.getPreferredSize();
				
				// The west column width grows by summing child widths while the total fits within
				// a third of the container width. Past that it takes the widest child instead. For
				// example, on a 240px container the limit is 80, so children of 50 and 40 give 50.
				if(westWidth + elSize[0] > container.width / 3) {
					if(westWidth < elSize[0]) 
						westWidth = elSize[0];
				}
				else
					westWidth += elSize[0];				
			}
			else if("east".equalsIgnoreCase(child.getLabel())) {
				eastComps.addElement(child);
				
				// Accumulate the east column's width, limited to a third of the container's width
				int[] elSize = null;
				
				if((elSize = child.getSize()) == null)
					elSize = child.getPreferredSize();
				
				if(eastWidth + elSize[0] > container.width / 3) {
					if(eastWidth < elSize[0]) 
						eastWidth = elSize[0];
				}
				else
					eastWidth += elSize[0];
			}
			else 
				centerComps.addElement(child);
		}					
		
		int x = 0;
		int y = 0;
		
		int height = 0;
		
		// Layouting 'North' components
		Widget prev = null;
		
		for(int i = 0; i < northComps.size(); i++) {
			Widget comp = (Widget)northComps.elementAt(i);
			
			int[] size = null;
			
			if((size = comp.getSize()) == null) size = comp.getPreferredSize();
			
			if(size != null) {
				// Set the width
				comp.width = size[0];
				
				// Set the height
				comp.height = size[1];
			}
			
			// Flow layout: when a child would overflow the row it wraps to x = 0, and y advances
			// by the height of the previous child, not by the tallest child in the row.
			if(x + comp.width > container.width) {
				x = 0;				
				// Move to the next line
				if(prev != null) y += prev.height;
			}
			
			comp.locationX = x;
			comp.locationY = y;
			
			int val = 0;
			
			if((val = comp.locationY + comp.height) > height) height = val;
			
			prev = comp;
			
			x += comp.width;				
		}
		
		// The west column starts below the north rows. prev still holds the last north child, so
		// the first west wrap can add that child's height.
		int wy = height;
		
		x = 0;
		y = height;
		
		// Layouting 'West' components
		for(int i = 0; i < westComps.size(); i++) {
			Widget comp = (Widget)westComps.elementAt(i);
			
			int[] size = null;
			
			if((size = comp.getSize()) == null) size = comp.getPreferredSize();
			
			if(size != null) {
				// Set the width
				comp.width = size[0];
				
				// Set the height
				comp.height = size[1];
			}
			
			if(x + comp.width > westWidth) {
				x = 0;				
				// Move to the next line
				if(prev != null) wy += prev.height;
			}
			
			comp.locationX = x;
			comp.locationY = wy;
			
			int val = 0;
			
			if((val = comp.locationY + comp.height) > height) height = val;
			
			prev = comp;
			
			x += comp.width;				
		}
		
		int cy = y;
		int cx = westWidth;
		
		// Layouting 'Center' components
		int centerWidth = container.width - westWidth - eastWidth;
		
		Widget centerPrev = null;
		
		for(int i = 0; i < centerComps.size(); i++) {
			Widget comp = (Widget)centerComps.elementAt(i);
			
			int[] size = null;
			
			if((size = comp.getSize()) == null) size = comp.getPreferredSize();
			
			if(size != null) {
				// Set the width
				comp.width = size[0];
				
				// Set the height
				comp.height = size[1];
			}
			
			// Wrap test measured relative to the center's left edge.
			if(cx + comp.width - westWidth > centerWidth) {
				cx = westWidth;					
				// Move to the next line
				if(centerPrev != null) cy += centerPrev.height;
			}
			
			comp.locationX = cx;
			comp.locationY = cy;
			
			int val = 0;
			
			if((val = comp.locationY + comp.height) > height) height = val;
			
			centerPrev = comp;
			
			cx += comp.width;				
		}
		
		int ey = y;
		int ex = westWidth + centerWidth;		
		
		Widget eastPrev = null;
		
		// Layouting 'East' components		
		for(int i = 0; i < eastComps.size(); i++) {
			Widget comp = (Widget)eastComps.elementAt(i);
			
			int[] size = null;
			
			if((size = comp.getSize()) == null) size = comp.getPreferredSize();
			
			if(size != null) {
				// Set the width
				comp.width = size[0];
				
				// Set the height
				comp.height = size[1];
			}
			
			if(ex + comp.width - westWidth - centerWidth > eastWidth) {
				ex = westWidth + centerWidth;					
				// Move to the next line
				if(eastPrev != null) ey += eastPrev.height;
			}
			
			comp.locationX = ex;
			comp.locationY = ey;
			
			int val = 0;
			
			if((val = comp.locationY + comp.height) > height) height = val;
			
			eastPrev = comp;
			
			ex += comp.width;				
		}
		
		x = 0;
		y = height;
		
		// Layouting 'South' components
		prev = null;
		
		for(int i = 0; i < southComps.size(); i++) {
			Widget comp = (Widget)southComps.elementAt(i);
			
			int[] size = null;
			
			if((size = comp.getSize()) == null) size = comp.getPreferredSize();
			
			if(size != null) {
				// Set the width
				comp.width = size[0];
				
				// Set the height
				comp.height = size[1];
			}
			
			if(x + comp.width > container.width) {
				x = 0;				
				// Move to the next line
				if(prev != null) y += prev.height;
			}
			
			comp.locationX = x;
			comp.locationY = y;
			
			int val = 0;
			
			if((val = comp.locationY + comp.height) > height) height = val;
			
			prev = comp;
			
			x += comp.width;				
		}
		
		// This size is computed but never used. Only the height is written back.
		int[] elSize = null;
		
		// Check to see if the size of the container is specified		
		if((elSize = container.getSize()) == null) elSize = container.getPreferredSize();
		
		// Set the size of the layout
		container.height = height;
	}	
}
