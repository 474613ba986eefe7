package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, which runs no script, with the JS packages' part: a package's path that
 * the web view loads starts its stand-in (JsPackageStandIn), and the scripts the app then evaluates
 * in that page go to it, until the web view is destroyed. Any other page loads as Robolectric's web view loads it.
 */
@Implements(WebView.class)
public class ShadowPackageWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        JsPackageStandIn.loaded(view, url);
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        JsPackageStandIn.closed(view);
    }
}
