/*
 * Edits the values of the text layer's current effect. inflateContent finds the menu and colour
 * containers, then builds controls from the content's effects string: one seek bar, plus a colour
 * swatch for stroke and highlighter. Starting values are read from the effects_val map, with fixed
 * defaults. Seek bar changes and colour picks are written into effects_val under the control's
 * key, followed by invalidate(true) on the presenter. Tapping a swatch opens
 * ColorSelectMenuFragment with a ColorSelectListener that writes the picked colour back.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomDataFragment;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.drawing.fragment.data.ColorSelectMenuFragment;
import com.fenlazo.module.widget.ColorView;
import com.fenlazo.module.widget.CustomSeekBar;

import app.file.DeviceUtils;
import app.design.layer.TextElement;
import app.layer2.TextPresenter;
import app.ui.list.picker.TitleHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TextLayerEffectsValFragment extends BottomLayerFragment<TextPresenter>
        implements CustomSeekBar.OnSeekBarChangeListener {
    /**
     * Holds the parent of colorContainer; pierced hides it because that effect has no colour
     * swatch.
     */
    private View seekContainer;
    private ViewGroup menuContainer, colorContainer;
    /**
     * Width and height of each colour swatch in pixels, converted once from 50dp.
     */
    private final int swatchSize = DeviceUtils.dpToPx(50.0F);

    /**
     * Stored as a seek bar's tag. It turns zero-based progress back into the real value and keeps
     * the value label in step. Example: a bar built with realMin 10 has baseValue 10, so progress
     * 25 gives 35 and, with suffix "%", the label reads "35%".
     */
    public static class SeekValueTag {
        public int baseValue;
        public TextView label;
        public String suffix;
        public String key;

        public SeekValueTag(int baseValue, String suffix, String key, TextView label) {
            this.baseValue = baseValue;
            this.suffix = suffix;
            this.key = key;
            this.label = label;
        }

        public int applyProgress(int progress) {
            int val = baseValue + progress;
            if (label != null) {
                label.setText(val + "" + (suffix == null ? "" : suffix));
            }
            return val;
        }
    }

    /**
     * Receives the colour chosen in ColorSelectMenuFragment and stores it in the layer's
     * effects_val under key. The layer and the swatch are held weakly, so the listener kept by the
     * menu does not keep them in memory; if either is gone or was passed as null, its step is
     * skipped.
     */
    public static class ColorSelectListener implements BottomDataFragment.DataListener<Integer> {
        private final WeakReference<TextPresenter> layerRef;
        private final WeakReference<ColorView> viewRef;
        private final String key;

        public ColorSelectListener(TextPresenter layer, ColorView view, String key) {
            this.layerRef = layer == null ? null : new WeakReference<>(layer);
            this.viewRef = view == null ? null : new WeakReference<>(view);
            this.key = key;
        }

        @Override
        public void onDataResult(String key, String val, Integer obj, boolean userTrigger) {
            TextPresenter layer = layerRef == null ? null : layerRef.get();
            if (layer == null || this.key == null) {
                return;
            }

            layer.getContent().getEffects_val().put(this.key, obj);
            // invalidate(true) follows the map write so the layer redraws with the new colour; the
            // swatch is updated afterwards to show that colour.
            layer.invalidate(true);
            ColorView view = viewRef == null ? null : viewRef.get();
            if (view != null) {
                view.setColor(obj);
            }
        }
    }

    @Override
    public View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The containers are looked up before buildEffectControls, because the controls are added
        // into them and seekContainer is taken from colorContainer's parent.
        View root = super.inflateContent(inflater, parent);
        menuContainer = root.findViewById(R.id.id_menu_container);
        colorContainer = root.findViewById(R.id.id_color_container);
        seekContainer = (View) colorContainer.getParent();
        buildEffectControls();
        return root;
    }

    /**
     * Reads an int from the effects map: a Number is truncated with intValue (60.7 gives 60), a
     * String is parsed ("45" gives 45), and a null key or map, a missing key, another type or an
     * unparsable string such as "4x" gives def.
     */
    private int getEffectValue(HashMap from, String key, int def) {
        if (key == null || from == null) {
            return def;
        }
        try {
            Object value = from.get(key);
            if (value != null && value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value != null && value instanceof String) {
                return Integer.parseInt((String) value);
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Each effect gets one seek bar under key v1, ranging from 0 to 100 and shown with a % suffix;
     * stroke and highlighter also get a colour swatch under key c1. Default values are 60 for
     * stroke, 100 for pierced and 28 for highlighter. The colour defaults to opaque white for
     * stroke and to the text colour for highlighter. Any other effects string adds no controls and
     * changes no visibility.
     */
    private void buildEffectControls() {
        TextPresenter data = getValue();
        if (data == null) {
            return;
        }
        TextElement element = data.getContent();
        String effectType = element.getEffects();

        if ("stroke".equals(effectType)) {
            addSeekBar(
                    "v1",
                    0,
                    100,
                    getEffectValue(element.getEffects_val(), "v1", 60),
                    getResources().getString(R.string.string_width),
                    "%"
            );
            addColorSwatch(
                    "c1",
                    getEffectValue(element.getEffects_val(), "c1", 0xffffffff)
            );
            menuContainer.setVisibility(View.VISIBLE);
            seekContainer.setVisibility(View.VISIBLE);
        } else if ("pierced".equals(effectType)) {
            addSeekBar(
                    "v1",
                    0,
                    100,
                    getEffectValue(element.getEffects_val(), "v1", 100),
                    getResources().getString(R.string.string_degree),
                    "%"
            );
            menuContainer.setVisibility(View.VISIBLE);
            seekContainer.setVisibility(View.GONE);
        } else if ("highlighter".equals(effectType)) {
            addSeekBar(
                    "v1",
                    0,
                    100,
                    getEffectValue(element.getEffects_val(), "v1", 28),
                    getResources().getString(R.string.string_layer_intensity),
                    "%"
            );
            addColorSwatch(
                    "c1",
                    getEffectValue(element.getEffects_val(), "c1", element.getColor())
            );
            menuContainer.setVisibility(View.VISIBLE);
            seekContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one seek bar row, with its name and value label, into menuContainer.
     */
    private void addSeekBar(String key, int realMin, int realMax, int value, String title, String suffix) {
        if (menuContainer == null) {
            return;
        }

        View container = getLayoutInflater().inflate(R.layout.item_seekbar_view, menuContainer, false);
        TextView nameText = container.findViewById(R.id.name);
        nameText.setText(title == null ? "" : title);

        TextView labelText = container.findViewById(R.id.val);
        labelText.setText(value + (suffix == null ? "" : suffix));

        // The seek bar works from zero, so values are stored relative to realMin
        CustomSeekBar seekBar = container.findViewById(R.id.seekbar);
        // With realMin 0 and realMax 100 the bar runs from 0 to 100, and a value of 60 sets
        // progress 60; a realMin of 20 would give max 80 and progress 40.
        seekBar.setMax(realMax - realMin);
        seekBar.setProgress(value - realMin);
        // The listener is attached only after setProgress, and onProgressChanged needs the
        // SeekValueTag that is set on the next line.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setTag(new SeekValueTag(realMin, suffix, key, labelText));
        menuContainer.addView(container);
    }

    private void addColorSwatch(String key, int color) {
        if (colorContainer == null) {
            return;
        }

        // Padding is a quarter of the swatch size, using integer division, e.g. a 150px swatch
        // gives 37px on each side.
        int padding = swatchSize / 4;
        ColorView colorView = new ColorView(getContext());
        colorView.setTag(key);
        colorView.setColor(color);
        colorView.setPadding(padding, padding, padding, padding);
        // Clicks go to this fragment's onClick, which uses the swatch's String tag as the key for
        // the colour menu.
        colorView.setOnClickListener(this);
        colorContainer.addView(colorView, swatchSize, swatchSize);
    }

    @Override
    public void bindViews(View view) {
        // TextLayerEffectsFragment supplies the title argument with the tapped option's name; when
        // there are no arguments or no such key, the string_layer_font_effects_val text is used.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        TitleHolder titleHolder = new TitleHolder(view, this);
        titleHolder.setTitle(args.getString("title",
                getResources().getString(R.string.string_layer_font_effects_val)));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_text_layer_effects_val;
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int pro, boolean user) {
        try {
            TextPresenter data = getValue();
            SeekValueTag tag = (SeekValueTag) seekBar.getTag();
            if (tag == null || data == null) {
                return;
            }
            data.getContent().getEffects_val().put(tag.key, tag.applyProgress(pro));
            data.invalidate(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only swatches, which carry their String key as the tag, open the colour menu; every
        // other click goes to the superclass.
        if (v instanceof ColorView
                && v.getTag() != null
                && v.getTag() instanceof String) {
            // The menu starts from the swatch's current colour, and the listener is bound to the
            // current presenter, this swatch and its key.
            ColorSelectMenuFragment menu = (ColorSelectMenuFragment) getOrCreate(ColorSelectMenuFragment.class);
            ColorView view = (ColorView) v;
            menu
                    .withArguments(ColorSelectMenuFragment.createArguments("color", false, view.getColor()))
                    .setListener2(new ColorSelectListener(
                            getValue(),
                            view,
                            (String) v.getTag()
                    ));
            showFragment(menu);
        } else {
            super.onClick(v);
        }
    }
}
