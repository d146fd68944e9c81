/*
 * Displays a font choice as a sample glyph, a plain name or a remotely loaded preview image, with
 * a complete mark on the selected item. The cell keeps one Typeface shared by every holder it
 * binds; setTypeface needs to run before rows are bound because each holder applies it at most
 * once. bindData chooses the display mode from the bean's tag, icon and name, then sets the status
 * views from the selection flag.
 */
package com.fenlazo.module.drawing.cell.option;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;

import app.style.SymbolEntry;
import app.util.HtmlEntityDecoder;

public class TextFontOptionSelectItemCell extends ItemCell<ImageOptionSelectBean, TextFontOptionSelectItemCell.ViewHolder> {

    /**
     * Stays null until setTypeface is called; while null, symbol entries fall through to the name
     * or image branch.
     */
    private Typeface typeface;

    public static class ViewHolder extends ItemCell.ViewHolder{

        public TextView nameView;
        private FrameLayout fontContainer;
        private ImageView fontImageView;
        public View progressView;
        public View completeView;
        /**
         * Becomes true after the first non-null typeface is applied and is never reset, so a later
         * setTypeface does not reach holders that already have one.
         */
        public boolean typefaceApplied = false;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            fontContainer = itemView.findViewById(R.id.container);
            progressView = itemView.findViewById(R.id.progress);
            completeView = itemView.findViewById(R.id.complete);
            typefaceApplied = false;
        }

        public void hideStatus(){
            progressView.setVisibility(View.GONE);
            completeView.setVisibility(View.GONE);
        }

        public boolean isLoading(){
            return progressView.getVisibility() == View.VISIBLE;
        }

        public void applyTypeface(Typeface typeface){
            if (!typefaceApplied && typeface != null) {
                nameView.setTypeface(typeface);
                typefaceApplied = true;
            }
        }

        public void updateCompletion(boolean completion){
            if(completion){
                progressView.setVisibility(View.GONE);
                completeView.setVisibility(View.VISIBLE);
            }else {
                hideStatus();
            }
        }

        public void showText(String text){
            if (fontImageView != null) {
                // Clearing the image stops a recycled holder that previously showed a preview from
                // displaying it behind the new text.
                fontImageView.setImageDrawable(null);
            }
            nameView.setText(text == null ? "" : text);
        }

        public void loadFontImage(String font){
            // The preview ImageView is created on first use and then reused, so each holder's
            // container gets at most one image child.
            if (fontImageView == null) {
                fontImageView = App.getInstance2().getResourceCache().createView(fontContainer, 0, 0, -1f, -1, ImageView.ScaleType.FIT_START);
                fontContainer.addView(fontImageView, -1, -1);
            }
            App.getInstance2().getResourceCache().load(fontImageView, Uri.parse("https://poster.assets.example/app/font/" + font), -1f, false);
            // The name is blanked so only the preview image is visible.
            nameView.setText("");
        }

        public void showLoading(){
            progressView.setVisibility(View.VISIBLE);
            completeView.setVisibility(View.GONE);
        }

    }


    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_option_text_font_view));
    }

    @Override
    public void bindData(TextFontOptionSelectItemCell.ViewHolder holder, ImageOptionSelectBean data, int index) {
        holder.applyTypeface(typeface);

        Object object = data.getTag();
        final SymbolEntry entry;

        // The glyph branch needs a SymbolEntry tag with non-empty unicode and a typeface, and
        // shows the unicode after decoding its numeric character references; otherwise an empty
        // icon falls back to the name, and a non-empty icon names the preview image to load.
        if (object != null && object instanceof SymbolEntry && !TextUtils.isEmpty((entry = (SymbolEntry) object).getUnicode()) && typeface != null){
            holder.showText(HtmlEntityDecoder.decodeNumericEntities(entry.getUnicode()));
        } else if(TextUtils.isEmpty(data.getIcon())){
            holder.showText(data.getName());
        } else {
            holder.loadFontImage(data.getIcon());
        }

        // Selected rows show the complete mark with progress hidden; other rows hide both, which
        // also removes any loading indicator.
        holder.updateCompletion(data.isSelect());
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
