/*
 * Compound view that inflates frame_image into itself and fills its image, number and title
 * children from the hippoButton styled attributes. It also stores num, isHiddenNum, feature,
 * action and params for callers, but nothing here applies those values to the child views. Getters
 * expose the child views so callers can change them directly.
 */
package com.fendario.dafc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HippoButton extends RelativeLayout {

    private ImageView image;
    private TextView imageNum;
    private TextView imageTitle;
    private String feature;
    private String action;
    private int num;
    private boolean isHiddenNum;

    private String params;

    public void setHiddenNum(boolean isHiddenNum){
        this.isHiddenNum=isHiddenNum;
    }

    public boolean isHiddenNum(){
        return this.isHiddenNum;
    }

    /**
     * Stores the value only; the number text shown in imageNum is not updated by this call.
     */
    public void setNum(int num){
        this.num=num;
    }
    public int  getNum(){
        return this.num;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * The other two constructors end here; from the single-argument one attrs is null, so the
     * attribute reads fall back to their defaults.
     */
    public HippoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.frame_image, this, true);
        image = (ImageView)findViewById(R.id.hippoImage);
        imageNum = (TextView)findViewById(R.id.imageNum);
        imageTitle = (TextView)findViewById(R.id.imageTitle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.hippoButton);

        // read image, number and title from the hippoButton styleable
        Drawable drawable = a.getDrawable(R.styleable.hippoButton_imageSrc);
        image.setImageDrawable(drawable);

        // Defaults to 0, so a button without the attribute shows 0; the badge is always made
        // visible here, whatever isHiddenNum holds.
        Integer numContent = a.getInteger(R.styleable.hippoButton_imageCount,0);
        imageNum.setText(String.valueOf(numContent));
        imageNum.setVisibility(VISIBLE);

        String titleContent = a.getString(R.styleable.hippoButton_imageText);
        imageTitle.setText(titleContent);
        // Recycled after the last read; the TypedArray must not be used after this.
        a.recycle();

    }

    public HippoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HippoButton(Context context) {
        this(context, null, 0);
    }

    public ImageView getImage() {
        return image;
    }

    /**
     * Replaces only the stored reference; the view already in the layout stays in place, and later
     * getters return the new object.
     */
    public void setImage(ImageView image) {
        this.image = image;
    }

    public TextView getImageNum() {
        return imageNum;
    }

    public void setImageNum(TextView imageNum) {
        this.imageNum = imageNum;
    }

    public TextView getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(TextView imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
