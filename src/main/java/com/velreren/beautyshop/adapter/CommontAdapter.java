/*
 * Base adapter that shows a list of beans in a list or grid and leaves binding each row to
 * subclasses. getView gets a row holder from ViewHolder.get for mLayoutId and the position. It
 * then hands that holder, the bean at that position and mTypes to setConvertView. displayImage and
 * displayImageHostUrl load a picture into a view with Picasso, fitted inside a square box.
 */
package com.velreren.beautyshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velreren.beautyshop.R;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 为快速实现adapter抽象出来的公共的类
 *
 * @param <T>
 */
public abstract class CommontAdapter<T> extends BaseAdapter {
    public ArrayList<T> beans;
    public LayoutInflater inflater;
    public Context context;
    public int mLayoutId;
    String mTypes = "";
    private int showImageOnLoading;


    /**
     * Sets only showImageOnLoading. beans, context and mLayoutId stay unset, so they must be
     * assigned before getCount or getView runs.
     */
    public CommontAdapter(int showImageOnLoading) {
        this.showImageOnLoading = showImageOnLoading;
    }

    public CommontAdapter(Context context, ArrayList<T> beans, int layoutId, String string) {
        this.beans = beans;
        this.context = context;
        this.mTypes = string;
        inflater = LayoutInflater.from(context);
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public T getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView,
                parent, mLayoutId, position);
        T t = beans.get(position);
        setConvertView(viewHolder, t, mTypes);
        return viewHolder.getConvertView();
    }

    /**
     * 将各个类中不同的setText()及setOnClickListener()放在这里
     *
     * @param viewHolder
     * @param item
     * @param string
     */
    public abstract void setConvertView(ViewHolder viewHolder, T item, String string);

    public void displayImage(String imagePath, ImageView iv, Context context) {
        // Puts Const2.IMG_HOST in front of the path, so imagePath must be relative to that host.
        displayImageHostUrl(Const2.IMG_HOST + imagePath, iv, context);
    }

    public void displayImageHostUrl(String imageUrl, ImageView iv, Context context) {
        // Giving the same dimen for width and height, with centerInside, scales the image to fit
        // within that square and keeps its aspect ratio.
        Picasso.with(context).load(imageUrl).resizeDimen(R.dimen.fy50_55dp, R.dimen.fy50_55dp).centerInside().into(iv);
    }

}
