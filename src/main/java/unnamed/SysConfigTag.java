/*
 * Ignores any text given to it, and when arranged as a sysconfig element it only obtains the
 * GoMobile instance.
 */
package unnamed;

import com.tms.gomobile.browser.GoMobile;

public final class SysConfigTag extends HtmlBlock {
    public final void attach(HtmlElement target, String text) {
    }

    public final void arrange(Page page) {
        if ("sysconfig".equals(this.getText())) {
            GoMobile.getInstance();
        }
    }
}
