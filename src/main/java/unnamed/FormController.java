/*
 * Ties a set of form controls to one target address and method. It installs default commands on
 * the controls, reacts to their commands by toggling checkboxes, enforcing radio groups and
 * opening choice popups, and turns their values into a request on submit. The items list is
 * scanned by every handler, and controls sharing a tag form a group. popup_ and activeItem_ let
 * the ok, cancel and key handlers close the popup and return focus. Submitting either loads the
 * built address through the browser or, for addresses starting with sendSMS, hands the raw pairs
 * to the submitter.
 */
package unnamed;

import com.tms.gomobile.browser.GoMobile;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class FormController implements ActionListener, ScreenCommandListener
{
	
	public FormController(final FormSubmitter submitter, final String url, final String method, final String activeTag)
	{
		this.submitter = submitter;
		url_ = url;
		method_ = method;
		formCommand_ = new MenuCommand("form", Command.OK, 1, url, this);
		items = new Vector();
	}
	
	/**
	 * The default command is picked at add time, so setActiveCommand must run before items are
	 * added for them to use it.
	 */
	public final void addItem(final FormControl item)
	{
		// items of type 9 get no command and no listener
		if (item.getType() != 9)
		{
			if (this.activeCommand != null)
				item.setDefaultCommand(this.activeCommand);
			else
				item.setDefaultCommand(formCommand_);
			item.setCommandListener(this);
		}
		items.addElement(item);
	}
	
	public final void onCommand(final Command cmd, final Widget source)
	{
		if (cmd == cancelCommand_)
		{
			// Cancel closes the popup and puts focus back, expanded, on the control that opened
			// it.
			if (popup_ != null)
				AppContext.getCanvas().hidePopup(popup_);
			if (activeItem_ != null)
			{
				AppContext.getCanvas().setFocus(activeItem_);
				activeItem_.setExpanded(true);
				activeItem_ = null;
			}
			return;
		}
		if (cmd == okCommand_)
		{
			new ActionThread(this).start();
			activeItem_ = null;
			return;
		}
		final FormControl src = (FormControl) source;
		if (cmd instanceof MenuCommand)
		{
			final MenuCommand command = (MenuCommand) cmd;
			if (command.getLabelled())
			{
				final String tag;
				if ((tag = command.getText()) != null)
				{
					// Type 8 opens a popup listing every other control with the same tag. The
					// popup is as wide as the widest entry but at least 30, and its height is the
					// sum of the entries capped at the source height times the command order. For
					// example, source height 20, order 5 and seven entries of height 20 give 140,
					// which is capped to 100.
					if (src.getType() == 8)
					{
						final Container container = new Container(new ContainerLayout(1));
						int panelWidth = 30;
						int panelHeight = 0;
						FormControl selectedItem = null;
						for (int i = 0; i < this.items.size(); ++i)
						{
							final FormControl candidate;
							if ((candidate = (FormControl) this.items.elementAt(i)) != src && tag.equals(candidate.getTag()))
							{
								final int[] dims = candidate.getPreferredSize();
								panelHeight += dims[1];
								if (dims[0] > panelWidth) panelWidth = dims[0];
								container.append(candidate);
								if (candidate.isChecked())
								{
									selectedItem = candidate;
									selectedItem.setExpanded(true);
								}
							}
						}
						this.popup_ = new Popup(container, 1, false);
						this.popup_.setKeyListener(this);
						container.setBackgroundColor(AppContext.getTheme().getColor("input.bg.color"));
						this.popup_.setScrollable(true);
						this.popup_.setFocusable(true);
						final int maxHeight = src.getSize()[1] * command.getOrder();
						if (panelHeight > maxHeight) panelHeight = maxHeight;
						this.popup_.setSize(panelWidth, panelHeight);
						this.popup_.setCommandListener(this);
						this.popup_.setLeftCommand(this.okCommand_);
						this.popup_.setRightCommand(this.cancelCommand_);
						this.activeItem_ = src;
						AppContext.getCanvas().showPopup(this.popup_, src, 1);
						if (selectedItem != null)
							AppContext.getCanvas().setFocus(selectedItem);
						return;
					}
					else if (src.getType() == 4)
					{
						// With an enabled command a type-4 control just toggles. Otherwise it acts
						// as a popup choice: the rest of its tag group is unchecked and this one
						// checked, the popup closes, and the group's type-8 control takes this
						// caption and the focus.
						if (command.getEnabled())
						{
							src.setChecked(!src.isChecked());
							src.repaint();
						}
						else
						{
							FormControl selectedItem = null;
							FormControl candidate;
							for (int i = 0; i < this.items.size(); ++i)
							{
								candidate = (FormControl) this.items.elementAt(i);
								if (tag.equals(candidate.getTag()) && candidate != src)
								{
									if (candidate.isChecked())
										candidate.setChecked(false);

									if (candidate.getType() == 8)
										selectedItem = candidate;
								}
							}

							src.setChecked(true);

							if (this.popup_ != null)
							{
								AppContext.getCanvas().hidePopup(this.popup_);
								this.popup_ = null;
							}
							if (selectedItem != null)
							{
								selectedItem.setCaption(src.getCaption());
								AppContext.getCanvas().setFocus(selectedItem);
								selectedItem.setExpanded(true);
								selectedItem.repaint();
							}
						}
						return;
					}
				}
			}
			else
			{
				// Unlabelled commands act by type: 1 shows a form, 6 submits, 7 applies pending
				// text on every control, 3 and 4 toggle, and 2 is a radio button.
				switch (src.getType())
				{
					case 1:
						AppContext.getCanvas().display(new ShowFormAction(src));
						break;
					case 6:
						submit(src);
						break;
					case 7:
						for (int i = 0; i < this.items.size(); ++i)
							((FormControl) this.items.elementAt(i)).applyPendingText();
						break;
					case 3:
					case 4:
						src.setChecked(!src.isChecked());
						src.repaint();
						break;
					case 2:
					{
						// Picking an already checked radio does nothing. Otherwise every type-2
						// control with the same tag is cleared first, and a radio with no tag is
						// simply checked.
						if (!src.isChecked())
						{
							final String tag;
							FormControl opts;
							if ((tag = src.getTag()) != null)
							{
								for (int i = 0; i < items.size(); ++i)
									if ((opts = (FormControl) items.elementAt(i)).getType() == 2 &&
											tag.equals(opts.getTag()))
									{
										if (opts.isChecked())
										{
											opts.setChecked(false);
											opts.repaint();
										}
									}
							}
							src.setChecked(true);
							src.repaint();
						}
						break;
					}
				}
			}
		}
	}
	
	public final void commandAction(final Command command, final Displayable displayable)
	{
	}
	
	public final MenuCommand getActiveCommand()
	{
		return this.activeCommand;
	}
	
	public final void setActiveCommand(final MenuCommand cmd)
	{
		this.activeCommand = cmd;
	}
	
	public final void keyPressed(final int keyCode)
	{
	}
	
	public final void keyReleased(final int keyCode, final Widget source)
	{
		// Left or right on the open popup closes it without restoring focus.
		if (this.popup_ != null && source == this.popup_)
		{
			final int gameAction;
			switch (gameAction = AppContext.getCanvas().getGameAction(keyCode))
			{
				case Canvas.LEFT:
				case Canvas.RIGHT:
					AppContext.getCanvas().hidePopup(this.popup_);
					this.popup_ = null;
					break;
			}
		}
	}
	
	public final Vector getItems()
	{
		return this.items;
	}
	
	/**
	 * Builds name=value pairs from tagged controls. Types 2, 3 and 4 count only when checked, and
	 * types 6, 7 and 8 only when they are the pressed button. A null text is sent as empty.
	 */
	public final void submit(final FormControl button)
	{
		final Vector vector = new Vector();
		for (int n = 0; n < this.items.size(); ++n)
		{
			FormControl item;
			String[] data = null;
			final String tag;
			byte type;
			String text;
			if ((tag = (item = (FormControl) this.items.elementAt(n)).getTag()) != null
					&& ((type = item.getType()) != 2 && type != 3 && type != 4 || item.isChecked())
					&& (type != 6 && type != 7 && type != 8 || button == item))
			{
				data = new String[2];
				data[0] = tag;
				data[1] = ((text = item.getText()) != null) ? text : "";
			}
			if (data != null)
			{
				vector.addElement(data);
			}
		}
		
		final StringBuffer formData = new StringBuffer();
		for (int n = 0; n < vector.size(); ++n)
		{
			final String[] pair = (String[]) vector.elementAt(n);
			final String name = pair[0];
			final String value = pair[1];
			// For addresses starting with sendSMS, names and values are not URL-encoded.
			if (this.url_.startsWith("sendSMS"))
				formData.append(name + '=' + value + '&');
			else
				formData.append(TextWrapper.urlEncode(name) + '=' + TextWrapper.urlEncode(value) + '&');
		}
		String href = this.url_;
		String body = "";
		if (formData.length() > 0)
		{
			// Drops the trailing ampersand. For GET, matched case-sensitively, the body joins the
			// query with ? or &, so a?x=1 plus q=hi gives a?x=1&q=hi. The body is passed to
			// loadUrl either way.
			formData.deleteCharAt(formData.length() - 1);
			body = formData.toString();
			if (this.method_.equals("GET"))
			{
				if (href.indexOf("?") != -1)
					href = href + "&" + body;
				else
					href = href + "?" + body;
			}
		}
		
		if (this.url_.startsWith("sendSMS"))
		{
			this.submitter.sendSms(vector);
		}
		else
		{
			try
			{
				GoMobile.getInstance().loadUrl(href, this.method_, body, false, false);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private Vector items;
	private String method_ = "get";
	private String url_;
	private FormSubmitter submitter;
	private MenuCommand formCommand_;
	private MenuCommand activeCommand = null;
	/**
	 * The open choice popup, or null when none is shown.
	 */
	private Popup popup_ = null;
	private MenuCommand okCommand_ = new MenuCommand("Ch\u1ecdn", Command.OK, 1);
	private MenuCommand cancelCommand_ = new MenuCommand("H\u1ee7y", Command.OK, 1);
	/**
	 * The control that opened the popup, refocused on cancel.
	 */
	private FormControl activeItem_ = null;
	
}
