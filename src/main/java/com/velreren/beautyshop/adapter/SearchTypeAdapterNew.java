/*
 * Binds each Type in a list to an item view showing its name, explanation and image, and turns a
 * tap on an item into a selection. A tap acts on three objects handed in by the creator: it marks
 * the Type checked, copies its name onto the shared Button and restyles it, and passes the trimmed
 * id to the ItemClickListener. It then dismisses the PointerPopupWindow that holds the list.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Type;
import com.velreren.beautyshop.widget.PointerPopupWindow;

import java.util.ArrayList;

public class SearchTypeAdapterNew extends CommontAdapter<Type> {
    public Button button;
    public PointerPopupWindow p;
    public ItemClickListener itemClickListener;

    public SearchTypeAdapterNew(Context context, ArrayList<Type> types, int layoutId, String userType, Button button, PointerPopupWindow p, ItemClickListener itemClickListener) {
        super(context, types, layoutId, userType);
        this.button = button;
        this.p = p;
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void setConvertView(ViewHolder viewHolder, final Type bean, String userType) {
        final View background = viewHolder.getView(R.id.framelayout);
        final TextView typeName = (TextView) viewHolder.getView(R.id.typeName);
        TextView typeDetail = (TextView) viewHolder.getView(R.id.typeDetail);
        final TextView typeChecked = (TextView) viewHolder.getView(R.id.framelayoutText);
        ImageView typeImage = (ImageView) viewHolder.getView(R.id.typeImage);
        typeName.setText(bean.getString());
        typeDetail.setText(bean.getExplain());
        displayImage(bean.getImagePath(), typeImage, context);

        int position = viewHolder.getPosition();
        // Positions 2, 3, 6, 7 and so on take the first color, and 0, 1, 4, 5 take the second; for
        // 0 and 1 both remainders are negative, so the test fails.
        if ((position - 2) % 4 == 0 || (position - 3) % 4 == 0) {
            typeName.setTextColor(Color.parseColor("#7A5DD2"));
        } else {
            typeName.setTextColor(Color.parseColor("#8A000000"));
        }

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap restyles only this item view, and the Type's id must be non-null because
                // it is trimmed before it is passed on.
                bean.setChecked(true);
                background.setBackgroundColor(Color.parseColor("#80C72481"));
                typeChecked.setVisibility(View.VISIBLE);
                button.setText(bean.getString());
                button.setBackgroundResource(R.drawable.bg_search_selected);
                button.setTextColor(Color.WHITE);
                itemClickListener.updata(bean.getId().trim());
                p.dismiss();
            }
        });
    }

    public interface ItemClickListener {
        void updata(String id);
    }
}
