package app.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.util.HtmlImageGetter;
import app.util.ListTagHandler;
import app.util.ViewUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The view setters that the binding classes call for their bound attributes.
 */
public final class ViewBindingAdapters {

    private ViewBindingAdapters() {
    }

    /**
     * Shows html text. With loadImages its img tags are loaded through HtmlImageGetter, with
     * formatLists its ul, ol and li tags become the bullets and numbers of ListTagHandler, and
     * with onUrlClick its links call that instead of opening themselves.
     */
    public static void setFormattedText(TextView view, @Nullable String text, boolean loadImages, boolean formatLists,
                                        @Nullable Function1<String, Unit> onUrlClick) {
        String source = text == null ? "" : text;
        if (formatLists) {
            source = source.replaceAll("<(/?)ul\\b", "<$1HTML_TEXTVIEW_ESCAPED_UL_TAG")
                    .replaceAll("<(/?)ol\\b", "<$1HTML_TEXTVIEW_ESCAPED_OL_TAG")
                    .replaceAll("<(/?)li\\b", "<$1HTML_TEXTVIEW_ESCAPED_LI_TAG");
        }
        view.setText(HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY,
                loadImages ? new HtmlImageGetter(view) : null, formatLists ? new ListTagHandler() : null));
        if (onUrlClick != null) {
            ViewUtils.INSTANCE.handleUrlClicks(view, onUrlClick);
        }
    }

    /**
     * Loads the image at url; the placeholder shows while it loads and when the url is null or
     * fails.
     */
    public static void loadImage(ImageView view, @Nullable String url, @Nullable Drawable placeholder) {
        loadImage(view, url, placeholder, false, false);
    }

    public static void loadImage(ImageView view, @Nullable String url, @Nullable Drawable placeholder,
                                 @Nullable Boolean centerCrop, @Nullable Boolean circleCrop) {
        RequestBuilder<Drawable> request = Glide.with(view).load(url).placeholder(placeholder);
        if (Boolean.TRUE.equals(centerCrop)) {
            request = request.centerCrop();
        }
        if (Boolean.TRUE.equals(circleCrop)) {
            request = request.circleCrop();
        }
        request.into(view);
    }

    public static void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Names what a click and a long click do, for accessibility services.
     */
    public static void setAccessibilityLabels(View view, int clickLabel, int longClickLabel) {
        ViewCompat.replaceAccessibilityAction(view, AccessibilityActionCompat.ACTION_CLICK,
                view.getContext().getString(clickLabel), null);
        ViewCompat.replaceAccessibilityAction(view, AccessibilityActionCompat.ACTION_LONG_CLICK,
                view.getContext().getString(longClickLabel), null);
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    public static void setClickable(View view, boolean clickable) {
        view.setClickable(clickable);
    }

    /**
     * Sets the same margin, in pixels, on all four sides.
     */
    public static void setMargin(View view, float margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) margin, (int) margin, (int) margin, (int) margin);
        view.setLayoutParams(params);
    }

    /**
     * Sets a colour string such as "#FF0000"; null or empty gives no colour (transparent).
     */
    public static void setBackgroundColor(View view, @Nullable String color) {
        view.setBackgroundColor(color == null || color.isEmpty() ? 0 : Color.parseColor(color));
    }
}
