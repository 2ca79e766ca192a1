/*
 * A compound banner bar inflates a fixed layout into itself, picks out its child views by id, and
 * sets their content and visibility once from XML attributes in the three-argument constructor.
 * The shorter constructors pass through to that one. After construction the children are reached
 * through getter and setter pairs, and nothing re-reads the attributes, so later changes must go
 * through the returned views.
 */
package com.fendario.util.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendario.R;

public class BannerWidget extends LinearLayout {
	private ImageView imageId;
	private TextView bannerTitle;
	private Button editButton;
	private ImageView save;
	private TextView spinnerTitle;
	private Spinner spinner;
	private ImageView balanceImg;

	public BannerWidget(Context context) {
		// With no attributes, every styleable read uses its default: the title, button and save
		// are shown and the spinner is hidden, so balanceImg ends up gone.
		this(context, null);
	}

	public BannerWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root and attach set to true makes the layout's views children of
		// the widget, so the findViewById calls below must come after it.
		LayoutInflater.from(context).inflate(R.layout.frame_bannertitle, this,
				true);

		imageId = (ImageView) findViewById(R.id.backId);
		balanceImg = (ImageView) findViewById(R.id.balanceImg);
		bannerTitle = (TextView) findViewById(R.id.bannerTitle);
		editButton = (Button) findViewById(R.id.editButton);
		save = (ImageView) findViewById(R.id.save);
		spinnerTitle = (TextView) findViewById(R.id.spinnerTitle);
		spinner = (Spinner) findViewById(R.id.spinner);

		// Attributes are read from the bannerWidget styleable. When attrs is null, every read falls
		// back to its default.
		TypedArray obtainStyledAttributes = context.obtainStyledAttributes(
				attrs, com.fendario.dafc.R.styleable.bannerWidget);
		Drawable imageIdRrawable = obtainStyledAttributes.getDrawable(com.fendario.dafc.R.styleable.bannerWidget_bannerImage);
		imageId.setImageDrawable(imageIdRrawable);
		
		// The flag becomes true only when the button is hidden, and the save and spinner checks
		// below can clear it again, so those checks must stay after the button check.
		boolean isShowBalanceImg = false;
		
		boolean showTitle = obtainStyledAttributes.getBoolean(com.fendario.dafc.R.styleable.bannerWidget_showBannerText, true);
		if (showTitle == true) {
			bannerTitle.setText(obtainStyledAttributes.getString(com.fendario.dafc.R.styleable.bannerWidget_bannerText));
		} else {
			// INVISIBLE keeps the title's space in the bar, unlike the GONE used for the other
			// optional views.
			bannerTitle.setVisibility(View.INVISIBLE);
		}

		boolean showButtonTitle = obtainStyledAttributes.getBoolean(com.fendario.dafc.R.styleable.bannerWidget_showBannerButton, true);
		if (showButtonTitle == true) {
			editButton.setText(obtainStyledAttributes.getString(com.fendario.dafc.R.styleable.bannerWidget_bannerButtonText));
		} else {
			editButton.setVisibility(View.GONE);
			isShowBalanceImg = true;
		}

		boolean showSave = obtainStyledAttributes.getBoolean(com.fendario.dafc.R.styleable.bannerWidget_showBannerSave, true);
		if (showSave == true) {
			save.setImageDrawable(obtainStyledAttributes.getDrawable(com.fendario.dafc.R.styleable.bannerWidget_bannerSaveImage));
			isShowBalanceImg = false;
		} else {
			save.setVisibility(View.GONE);
		}

		boolean showSpinner = obtainStyledAttributes.getBoolean(com.fendario.dafc.R.styleable.bannerWidget_showBannerSpinner, false);
		if (showSpinner == false) {
			spinnerTitle.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		} else {
			isShowBalanceImg = false;
		}
		// editButton、save 和 spinner 都不显示时才显示 balanceImg
		if(!isShowBalanceImg){
			balanceImg.setVisibility(View.GONE);
		}
		// Recycling releases the TypedArray, so every attribute read must happen before this call.
		obtainStyledAttributes.recycle();

	}

	public ImageView getImageId() {
		return imageId;
	}

	/**
	 * Like the other setters, this only replaces the stored reference; the inflated view stays in
	 * the layout, and the getter returns the passed view from then on.
	 */
	public void setImageId(ImageView imageId) {
		this.imageId = imageId;
	}

	public TextView getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(TextView bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public Button getEditButton() {
		return editButton;
	}

	public void setEditButton(Button editButton) {
		this.editButton = editButton;
	}

	public ImageView getSave() {
		return save;
	}

	public void setSave(ImageView save) {
		this.save = save;
	}

	public TextView getSpinnerTitle() {
		return spinnerTitle;
	}

	public void setSpinnerTitle(TextView spinnerTitle) {
		this.spinnerTitle = spinnerTitle;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}

}
