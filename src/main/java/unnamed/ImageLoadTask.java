package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the image of an ImageLoadingForm and puts it in place of the placeholder, unless the
 * popup was closed meanwhile.
 */
final class ImageLoadTask extends Thread {
	private final ImageLoadingForm form;
	private final String source;

	ImageLoadTask(ImageLoadingForm form, String source) {
		this.form = form;
		this.source = source;
	}

	public final void run() {
		// The options are taken before loading, so a cancel made while the image loads is still
		// seen below.
		RequestOptions options = ImageLoadingForm.getOptions(this.form);
		Image image = FormSubmitter.loadImage(this.source, options);
		// A failed load or a closed popup leaves the placeholder as it is.
		if (image != null && !options.isCancelled()) {
			ImageLoadingForm.getImage(this.form).setImage(image);
		}
	}
}
