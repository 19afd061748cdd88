/*
 * Places a container's children in a grid of equal cells, row by row, after laying out any nested
 * containers first. Cell size comes from the container's current or preferred size unless a fixed
 * size is given. Alignment flags shift the whole grid, and the container's height ends at the
 * bottom of the lowest placed cell.
 */
package unnamed;

import java.util.Vector;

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
	
	/**
	 * Rows and columns must be positive and gaps non-negative. A fixed size of -1 means the cell
	 * size is derived from the container.
	 */
	public GridLayout(final int rows, final int columns, final int hGap, final int vGap, final int fixedWidth, final int fixedHeight)
	{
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
		int maxItemW = 0;
		int maxItemH = 0;
		int k;
		// Nested containers are laid out before they are measured, so their sizes are current.
		for (k = 0; k < container.children.size(); ++k)
		{
			final Widget w = (Widget) container.children.elementAt(k);
			if (w instanceof Container)
			{
				final Container c = (Container) w;
				c.layout.visit(c);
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
			final int[] preferredSize = { maxItemW * this.columns, maxItemH * this.rows };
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
		
		// Cell width splits what is left after the gaps. For example, width 100, 3 columns and gap
		// 5 give (100-10)/3 = 30, so the grid spans 3*30+2*5 = 100.
		final int fw = ((this.fixedWidth == -1) ? ((width - this.hGap * (this.columns - 1)) / this.columns) : this.fixedWidth);
		final int fh = ((this.fixedHeight == -1) ? ((pHeight - this.vGap * (this.rows - 1)) / this.rows) : this.fixedHeight);
		
		final int totalWidth = this.columns * fw + (this.columns - 1) * this.hGap;
		final int totalHeight = this.rows * fh + (this.rows - 1) * this.vGap;
		int xoff = 0;
		int yoff = 0;
		
		final int layoutFlags;
		// Top wins over center, which wins over bottom; with no vertical flag the grid starts at
		// 0. Horizontally, left wins over center, which wins over right.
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
		for (int row = 0; row < this.rows; ++row)
		{
			int i;
			// Children beyond rows times columns get no position or size.
			for (int col = 0; col < this.columns && (i = row * this.columns + col) < children.size(); ++col)
			{
				final Widget child = (Widget) children.elementAt(i);
				child.width = fw;
				child.height = fh;
				child.locationX = col * (fw + this.hGap) + xoff;
				child.locationY = row * (fh + this.vGap) + yoff;
				maxH = Math.max(maxH, child.locationY + child.height);
			}
		}
		// With no children this sets the height to 0.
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
