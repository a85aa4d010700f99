/*
 * Custom title bar that inflates a layout holding a title, a title icon and left and right
 * buttons, then fills them from XML attributes read in the constructor. A button stays invisible
 * unless its attributes supply text or a background resource; the setters can reveal it later.
 * Both buttons send clicks to a single TopBarClickListener, which is looked up at click time.
 */
package com.brilarix.ecapphelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;

public class PageTopBar extends RelativeLayout {
	private String titleText;
	private String leftText;
	private String rightText;
	/**
	 * Only rightBg has an explicit initializer, but both default to 0, which stands for no
	 * background resource.
	 */
	private int leftBg, rightBg = 0;
	private TextView titleView;
	private ImageView titleIcon;
	private Button leftBtn, rightBtn;
	private TopBarClickListener clickListener;

	/**
	 * This is the only constructor, so code that creates the view directly must pass an
	 * AttributeSet, or null to skip attribute reading.
	 */
	public PageTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 初始化View,根据xml布局文件中配置的值布局
	 */
	public void initView(Context context, AttributeSet attrs) {
		// attachToRoot true makes the inflated children part of this layout, which is why
		// this.findViewById finds them below.
		LayoutInflater.from(context).inflate(R.layout.public_page_top_bar, this,
				true);
		titleView = (TextView) this.findViewById(R.id.title);
		titleIcon = (ImageView) this.findViewById(R.id.titleIcon);
		leftBtn = (Button) this.findViewById(R.id.leftBtn);
		rightBtn = (Button) this.findViewById(R.id.rightBtn);
		if (attrs != null) {
			// The code reads indexes 0 to 4 as title, left text, right text, left background and
			// right background, so their order in the styleable must match.
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.PageTopBar);
			titleText = ta.getString(0);
			leftText = ta.getString(1);
			rightText = ta.getString(2);
			leftBg = ta.getResourceId(3, 0);
			rightBg = ta.getResourceId(4, 0);
			// ta must not be used after recycle.
			ta.recycle();
		}

		// Without a title attribute, the layout's own title text is kept.
		if (!AppHelper.isNullOrEmpty(titleText)) {
			titleView.setText(titleText);
		}

		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (leftBg == 0 && AppHelper.isNullOrEmpty(leftText)) {
			leftBtn.setVisibility(View.INVISIBLE);
		} else {
			leftBtn.setVisibility(View.VISIBLE);
			// Cleared first, so a button given only a background shows none of the layout's
			// default text.
			leftBtn.setText("");
			if (leftBg != 0) {
				leftBtn.setBackgroundResource(leftBg);
			}
			if (!AppHelper.isNullOrEmpty(leftText)) {
				leftBtn.setText(leftText);
			}
		}
		// The listener is read at click time, so setTopBarClickListener may be called after
		// inflation. Buttons hidden here get their handler too, for setLeftText and its siblings.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.LeftBtnClicked();
				}
			}
		});

		if (rightBg == 0 && AppHelper.isNullOrEmpty(rightText)) {
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("");
			if (rightBg != 0) {
				rightBtn.setBackgroundResource(rightBg);
			}
			if (!AppHelper.isNullOrEmpty(rightText)) {
				rightBtn.setText(rightText);
			}
		}
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.RightBtnClicked();
				}
			}
		});

	}

	/**
	 * These setters force the button visible, whatever the attributes decided during inflation.
	 */
	public void setLeftText(String str) {
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(str);
	}

	public void setLeftBg(int src) {
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(src);
	}

	public void setRightText(String str) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(str);
	}

	public void setRightBg(int src) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(src);
	}

	/**
	 * Also updates titleText, unlike the resource overload below.
	 */
	public void setTitle(String str) {
		titleText = str;
		titleView.setText(str);
	}

	/**
	 * Clears the text and uses the resource as the title's background instead.
	 */
	public void setTitle(int src) {
		titleView.setText("");
		titleView.setBackgroundResource(src);
	}

	public void setTopBarClickListener(TopBarClickListener listener) {
		clickListener = listener;
	}

	public Button getRightBtn() {
		return rightBtn;
	}

	/**
	 * Swaps the text title for the icon; nothing in this class switches it back.
	 */
	public void showTitleIcon() {
		titleView.setVisibility(View.GONE);
		titleIcon.setVisibility(View.VISIBLE);
	}

	public interface TopBarClickListener {
		public void LeftBtnClicked();

		public void RightBtnClicked();
	}
}
