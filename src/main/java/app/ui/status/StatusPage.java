/*
 * A switchable status page for loading, empty, error or custom layouts. It inflates a layout and
 * fills icon, text and button from the options passed to onShow, falling back to the page's args
 * for each key. A button click becomes a named page event. The create factories build default args
 * for the three built-in states, while createPage resolves string resources when the view is
 * created. Icon, text and button label are saved to and restored from a Bundle under a
 * caller-given key prefix, and every step skips a view whose id the layout lacks.
 */
package app.ui.status;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import cn.quavatro.core.R;

import app.widget.view.SwitchablePage;

public class StatusPage extends SwitchablePage implements View.OnClickListener {

    /**
     * State keys shared by create and by DataViewHolder's switchPage and selectPage calls.
     */
    public static final String STATE_LOADING = "loading";
    public static final String STATE_EMPTY = "empty";
    public static final String STATE_ERROR = "error";

    private final int layoutId;
    /**
     * Event name dispatched when the button is clicked; a null or empty name becomes "unknown".
     */
    private final String state2;
    /**
     * Colour for the inflated root view; 0 leaves the layout's own background.
     */
    private final int backgroundColor;

    private ImageView iconView;
    private TextView textView;
    private TextView buttonView;

    public StatusPage(Bundle options, @LayoutRes int layout) {
        // Default page: no background colour and the "reload" button event.
        this(options, layout, 0, "reload");
    }

    public StatusPage(Bundle options, @LayoutRes int layout, int toggle, String emitName) {
        super(options);
        this.state2 = TextUtils.isEmpty(emitName) ? "unknown" : emitName;
        this.layoutId = layout;
        this.backgroundColor = toggle;
    }

    public static SwitchablePage createSimple(String state, final int root) {
        return create(state, root, 0, null, null);
    }

    public static SwitchablePage createWithIcon(String state, final int root, @DrawableRes int icon, String text) {
        return create(state, root, icon, text, null);
    }

    /**
     * Returns null for any other state. The loading page passes a null event name, so a button in
     * its layout would emit "unknown". An icon of 0 selects the state's default mipmap, and null
     * text or button selects the built-in defaults (the empty page's text defaults to "").
     */
    public static SwitchablePage create(String state, final int root, @DrawableRes int icon, String text, String button) {
        if (STATE_LOADING.equals(state)) {
            Bundle options = new Bundle();
            options.putString("text", text == null ? "Loading..." : text);
            return new StatusPage(options, R.layout.lib_widget_loading_page, root, null);
        } else if (STATE_EMPTY.equals(state)) {
            Bundle options = new Bundle();
            options.putInt("icon", icon == 0 ? R.mipmap.ic_empty : icon);
            options.putString("text", text == null ? "" : text);
            options.putString("button", button == null ? "点击重试" : button);
            return new StatusPage(options, R.layout.lib_widget_empty_page, root, "reload");
        } else if (STATE_ERROR.equals(state)) {
            Bundle options = new Bundle();
            options.putInt("icon", icon == 0 ? R.mipmap.ic_error : icon);
            options.putString("text", text == null ? "程序开了一个小差～" : text);
            options.putString("button", button == null ? "点击重试" : button);
            return new StatusPage(options, R.layout.lib_widget_error_page, root, "reload");
        }
        return null;
    }

    /**
     * Page of the given layout from resource ids: the title and the text show together, and a
     * button of 0 shows none.
     */
    public static StatusPage createPage(@LayoutRes int layout, int background, @DrawableRes int icon, @StringRes final int title,
                                        @StringRes final int text, @StringRes final int button, String event) {
        Bundle options = new Bundle();
        if (0 != icon) {
            options.putInt("icon", icon);
        }
        // Strings are read from the container's Resources at view creation. A title alone gives
        // just the title, and a text alone gives the text with no leading newline.
        return new StatusPage(options, layout, background, event) {
            @Override
            public View createView(ViewGroup container) {
                Resources res = container.getResources();
                String message = title == 0 ? "" : res.getString(title);
                if (text != 0) {
                    message = message.isEmpty() ? res.getString(text) : message + "\n" + res.getString(text);
                }
                // Written into args before inflation, so onShow falls back to these values when
                // the shown options lack them; each createView call rewrites them.
                args.putString("text", message);
                if (button != 0) {
                    args.putString("button", res.getString(button));
                }
                View view = super.createView(container);
                View buttonView = view == null ? null : view.findViewById(R.id.button);
                if (button == 0 && buttonView != null) {
                    buttonView.setVisibility(View.GONE);
                }
                return view;
            }
        };
    }

    /**
     * Keys are left out for icon 0 or empty text, so onShow falls back to args for them;
     * buildArgs("", 0) gives an empty Bundle.
     */
    public static Bundle buildArgs(String text, @DrawableRes int icon) {
        Bundle bundle = new Bundle();
        if (0 != icon) {
            bundle.putInt("icon", icon);
        }
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("text", text);
        }
        return bundle;
    }

    @Override
    public View createView(ViewGroup container) {
        // Inflated without attaching to the container.
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        if (null != view) {
            // Any of these three may be null when the layout lacks the id; every later method
            // checks each one.
            this.iconView = view.findViewById(R.id.icon);
            this.textView = view.findViewById(R.id.text);
            this.buttonView = view.findViewById(R.id.button);
            if (null != buttonView) {
                buttonView.setOnClickListener(this);
            }
            if (0 != this.backgroundColor) {
                view.setBackgroundColor(backgroundColor);
            }
        }
        return view;
    }

    @Override
    public boolean onShow(Bundle options) {
        // Null options leave every view unchanged. Otherwise each key takes the shown options
        // first and the args second, and a result of null text or icon 0 leaves the view as it
        // was.
        if (null != options) {
            if (null != this.textView) {
                String text = options.getString("text", args.getString("text", null));
                if (null != text) {
                    this.textView.setText(text);
                }
            }
            if (null != buttonView) {
                String button = options.getString("button", args.getString("button", null));
                if (null != button) {
                    buttonView.setText(button);
                }
            }
            if (null != iconView) {
                int resource = options.getInt("icon", args.getInt("icon", 0));
                if (0 != resource) {
                    iconView.setImageResource(resource);
                }
                // The tag is set on every show, 0 included, so saveState can read the current
                // icon.
                iconView.setTag(R.id.data, resource);
            }
        }
        return super.onShow(options);
    }

    @Override
    public void restoreState(String prefix, Bundle savedInstanceState) {
        if (null != iconView) {
            int resource = savedInstanceState.getInt(prefix + "icon", 0);
            if (0 != resource) {
                iconView.setImageResource(resource);
            }
        }
        if (null != textView) {
            String text = savedInstanceState.getString(prefix + "text", null);
            if (null != text) {
                textView.setText(text);
            }
        }
        if (null != buttonView) {
            String button = savedInstanceState.getString(prefix + "button", null);
            if (null != button) {
                buttonView.setText(button);
            }
        }
    }

    @Override
    public void saveState(String prefix, Bundle outState) {
        if (null != iconView) {
            // Before the first onShow the tag is null, and casting it to int throws
            // NullPointerException, so the icon key is simply not saved.
            try {
                outState.putInt(prefix + "icon", (int) iconView.getTag(R.id.data));
            } catch (Exception ignore) {

            }
        }
        if (null != textView) {
            outState.putString(prefix + "text", textView.getText().toString());
        }
        if (null != buttonView) {
            outState.putString(prefix + "button", buttonView.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the button view has this listener, set in createView.
        if (v.getId() == R.id.button) {
            dispatchEvent(state2, null);
        }
    }
}
