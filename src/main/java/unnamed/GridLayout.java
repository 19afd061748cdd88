package unnamed;

import java.util.Vector;

/**
 * Places children in a fixed rows by columns grid, filled row by row; children beyond rows*columns
 * are left unplaced.
 */
public final class GridLayout implements LayoutVisitor
{
	
	public GridLayout()
	{
		this(1, 1);
	}
	
	public GridLayout(final int rows, final int columns)
	{
		this(rows, columns, 0, 0);
	}
	
	public GridLayout(final int rows, final int columns, final int hGap, final int vGap)
	{
		this(rows, columns, hGap, vGap, -1, -1);
	}
	
	public GridLayout(final int rows, final int columns, final int hGap, final int vGap, final int fixedWidth, final int fixedHeight)
	{
		// Zero rows or columns would divide by zero in the cell size computation below.
		if (rows <= 0 || columns <= 0 || hGap < 0 || vGap < 0)
			throw new IllegalArgumentException("Illegal arguments on GridLayout manager");
		
		this.rows = rows;
		this.columns = columns;
		this.hGap = hGap;
		this.vGap = vGap;
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
	}
	
	public final void visit(final Container container)
	{
		final GridLayout layout = this;
		int maxItemW = 0;
		int maxItemH = 0;
		int k;
		// Nested containers are laid out first so their sizes are known when measuring.
		for (k = 0; k < container.children.size(); ++k)
		{
			final Widget w;
			if ((w = (Widget) container.children.elementAt(k)) instanceof Container)
			{
				final Container c;
				((c = (Container) w).layout).visit(c);
			}
			
			int[] dims;
			if ((dims = w.getSize()) == null)
			{
				dims = w.getPreferredSize();
			}
			
			if (dims != null)
			{
				if (dims[0] > maxItemW) maxItemW = dims[0];
				if (dims[1] > maxItemH) maxItemH = dims[1];
			}
		}
		final int[] pDims;
		if ((pDims = container.getSize()) == null)
		{
			// computed but never used
			final int[] preferredSize = { maxItemW * layout.columns, maxItemH * layout.rows };
		}
		int[] size;
		if ((size = container.getSize()) == null)
		{
			size = container.getPreferredSize();
		}
		
		final int width = size[0];
		final int pHeight = size[1];
		container.width = width;
		container.height = pHeight;
		
		// Cell width fills the container minus gaps, e.g. width 100, 3 columns, gap 5 gives
		// (100-10)/3 = 30.
		final int fw = ((layout.fixedWidth == -1) ? ((width - layout.hGap * (layout.columns - 1)) / layout.columns) : layout.fixedWidth);
		final int fh = ((layout.fixedHeight == -1) ? ((pHeight - layout.vGap * (layout.rows - 1)) / layout.rows) : layout.fixedHeight);
		
		final int totalWidth = layout.columns * fw + (layout.columns - 1) * layout.hGap;
		final int totalHeight = layout.rows * fh + (layout.rows - 1) * layout.vGap;
		int xoff = 0;
		int yoff = 0;
		
		final int layoutFlags;
		// Bit 0x8 pins to the top, 0x20 centres vertically, 0x10 pins to the bottom; horizontally
		// 0x4 left, 0x1 centre, 0x2 right.
		if (((layoutFlags = container.getLayoutFlags()) & 0x8) == 0x8)
		{
			yoff = 0;
		}
		else
		{
			if ((layoutFlags & 0x20) == 0x20)
			{
				yoff = container.height / 2 - totalHeight / 2;
			}
			else
			{
				if ((layoutFlags & 0x10) == 0x10)
				{
					yoff = container.height - totalHeight;
				}
			}
		}
		
		if ((layoutFlags & 0x4) == 0x4)
		{
			xoff = 0;
		}
		else
		{
			if ((layoutFlags & 0x1) == 0x1)
			{
				xoff = (container.width - totalWidth) / 2;
			}
			else
			{
				if ((layoutFlags & 0x2) == 0x2)
				{
					xoff = container.width - totalWidth;
				}
			}
		}
		
		final Vector children = container.children;
		int maxH = 0;
		for (int row = 0; row < layout.rows; ++row)
		{
			int i;
			for (int col = 0; col < layout.columns && (i = row * layout.columns + col) < children.size(); ++col)
			{
				final Widget w2;
				(w2 = (Widget) children.elementAt(i)).width = fw;
				w2.height = fh;
				w2.locationX = col * (fw + layout.hGap) + xoff;
				w2.locationY = row * (fh + layout.vGap) + yoff;
				maxH = Math.max(maxH, w2.locationY + w2.height);
			}
		}
		// The container shrinks to the bottom edge of the lowest placed child.
		container.height = maxH;
	}
	
	public final int getColumns()
	{
		return this.columns;
	}
	
	private int rows;
	private int columns;
	private int hGap;
	private int vGap;
	private int fixedWidth = -1;
	private int fixedHeight = -1;
	
}
