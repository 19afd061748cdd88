/*
 * Animates a popup from a start point to a target in five steps, each at least 3 ms after the
 * last, while painting just delegates to the popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideEffect extends Effect
{
	
	public final void paint(final Graphics g)
	{
		this.parent.paint(g);
	}
	
	public final boolean isRunning()
	{
		if (this.step < 5)
			return true;
		else
			return false;
	}
	
	public SlideEffect(final Popup dialog, final int fromx, final int fromy, final int tox, final int toy)
	{
		super(dialog);
		this.targetX = tox;
		this.targetY = toy;
		dialog.moveTo(fromx, fromy, false);
		final int fdx = tox - fromx;
		final int fdy = toy - fromy;
		// Steps are truncated, so the fifth step snaps to the target. For example, moving 0 to 12
		// gives 2, 4, 6, 8 and then 12.
		this.stepX = fdx / 5;
		this.stepY = fdy / 5;
		this.width = dialog.getWidth();
		this.height = dialog.getHeight();
		this.setLocationX(dialog.getLocationX());
		this.setLocationY(dialog.getLocationY());
		this.lastTime = System.currentTimeMillis();
	}
	
	public final boolean update()
	{
		final long currTime;
		// Returns true only when the popup moved this call. A delta below 5 gives zero steps, so
		// the first update jumps straight to the target and ends the effect.
		if ((currTime = System.currentTimeMillis()) - this.lastTime >= 3L)
		{
			final Popup dialog = (Popup) this.parent;
			this.lastTime = currTime;
			++this.step;
			final int startX = dialog.getCurrentX();
			final int startY = dialog.getCurrentY();
			if (this.step == 5)
				dialog.moveTo(this.targetX, this.targetY, false);
			else
				dialog.moveTo(startX + this.stepX, startY + this.stepY, false);
			final int newX = dialog.getCurrentX();
			final int newY = dialog.getCurrentY();
			// no movement any more: finish at the target position
			if (newX == startX && newY == startY)
			{
				this.step = 5;
				dialog.moveTo(this.targetX, this.targetY, false);
				return false;
			}
			return true;
		}
		return false;
	}
	
	private int targetX;
	private int targetY;
	private int step = 0;
	private int stepX = 0;
	private int stepY = 0;
	private long lastTime;
	
}
