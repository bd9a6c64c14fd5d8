/*
 * Each getView call inflates a fresh slide layout without a parent, finds its image view and hands
 * both to the slider library's bindEventAndShow. That method loads the slide's image into the view
 * and attaches its click handling.
 */
package com.cyveria.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyveria.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * Slide that shows only its image.
 */
public class ImageSliderView extends BaseSliderView {

    public ImageSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slider_image_view, null);
        ImageView imageView = view.findViewById(R.id.daimajia_slider_image);
        bindEventAndShow(view, imageView);
        return view;
    }
}
