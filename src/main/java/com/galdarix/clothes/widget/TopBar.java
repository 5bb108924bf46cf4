/*
 * Builds a top bar from XML attributes: the constructor copies the TopBar styleable values into
 * fields, then init creates the child buttons from those fields and adds them to this
 * RelativeLayout. When hasTwoTitle is set, an invisible 1x1 view centered in the parent anchors a
 * left and a right title that meet at the center and work as a two-way toggle; otherwise the left
 * title alone sits in the center. Taps on the titles, the left and right buttons and the edit
 * button are passed to one OnTopBarClickListener when one is set. setRightButtonVisibility
 * switches between the right button and the edit button, which share the right edge.
 */
package com.galdarix.clothes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;

public class TopBar extends RelativeLayout {
	/**
	 * Passed to onTitleClick when the left title is tapped; FLAG_RIGHT_TITLE is passed for the
	 * right title.
	 */
	public static final int FLAG_LEFT_TITLE = 0;	// 左侧标题标志

	public static final int FLAG_RIGHT_TITLE = 1;	// 右侧标题标志

	private String titleLeftText;	// 左侧按钮:标题

	/**
	 * Read with getDimension, so it holds pixels, and init applies it with COMPLEX_UNIT_PX; it
	 * stays 0 when the attribute is absent.
	 */
	private float titleLeftTextSize;	// 左侧按钮:标题字体大小
	/**
	 * Stays 0 if the attribute is not set, which as a color int is fully transparent.
	 */
	private int titleLeftTextColor;		// 左侧按钮:标题字体颜色
	private Drawable titleLeftBackground;	// 左侧按钮:标题背景

	private String titleRightText;			// 右侧按钮:标题
	private float titleRightTextSize;		// 右侧按钮:标题字体大小
	private int titleRightTextColor;		// 右侧按钮:标题字体颜色
	private Drawable titleRightBackground;	// 右侧按钮:标题背景

	private Drawable leftButtonBackground;	// 左侧按钮:背景

	private String rightButtonText;			// 右侧按钮:标题
	private float rightButtonTextSize;		// 右侧按钮:标题字体大小
	private int rightButtonTextColor;		// 右侧按钮:标题字体颜色
	private Drawable rightButtonBackground;	// 右侧按钮:背景

	/**
	 * Only init reads it; rightTitle is created only when it is true and stays null otherwise.
	 */
	private boolean hasTwoTitle = false;		// 是否有两个标题(默认无)

	private Button leftTitle;		// 左侧按钮:标题容器
	private Button leftButton;		// 左侧按钮:容器
	private Button rightTitle;		// 右侧按钮:标题容器
	private Button rightButton;		// 右侧按钮:容器
	/**
	 * Starts GONE and takes the same right-edge spot as rightButton; its label toggles on each
	 * tap.
	 */
	private Button btnEdit;

	/**
	 * May be null; every click handler checks it before calling.
	 */
	private OnTopBarClickListener listener;	// 回调接口

	public TopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 获取自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.TopBar_leftTitle: // 左侧按钮:标题
				titleLeftText = typedArray.getString(attr);
				break;
			case R.styleable.TopBar_leftTitleTextSize: // 左侧按钮:标题字体大小
				titleLeftTextSize = typedArray.getDimension(attr, 0);
				break;
			case R.styleable.TopBar_leftTitleTextColor: // 左侧按钮:标题字体颜色
				titleLeftTextColor = typedArray.getColor(attr, 0);
				break;
			case R.styleable.TopBar_leftTitleBackground: // 左侧按钮:标题背景
				titleLeftBackground = typedArray.getDrawable(attr);
				break;

			case R.styleable.TopBar_rightTitle: // 右侧按钮:标题
				titleRightText = typedArray.getString(attr);
				break;
			case R.styleable.TopBar_rightTitleTextSize: // 右侧按钮:标题字体大小
				titleRightTextSize = typedArray.getDimension(attr, 0);
				break;
			case R.styleable.TopBar_rightTitleTextColor: // 右侧按钮:标题字体颜色
				titleRightTextColor = typedArray.getColor(attr, 0);
				break;
			case R.styleable.TopBar_rightTitleBackground: // 右侧按钮:标题背景
				titleRightBackground = typedArray.getDrawable(attr);
				break;

			case R.styleable.TopBar_leftButtonBackground: // 左侧按钮:背景
				leftButtonBackground = typedArray.getDrawable(attr);
				break;

			case R.styleable.TopBar_rightButtonText: // 右侧按钮:标题
				rightButtonText = typedArray.getString(attr);
				break;
			case R.styleable.TopBar_rightButtonTextSize: // 右侧按钮:标题字体大小
				rightButtonTextSize = typedArray.getDimension(attr, 0);
				break;
			case R.styleable.TopBar_rightButtonTextColor: // 右侧按钮:标题字体颜色
				rightButtonTextColor = typedArray.getColor(attr, 0);
				break;
			case R.styleable.TopBar_rightButtonBackground: // 右侧按钮:背景
				rightButtonBackground = typedArray.getDrawable(attr);
				break;
			case R.styleable.TopBar_hasTwoTitle: // 是否有两个标题
				hasTwoTitle = typedArray.getBoolean(attr, false);
			default:
				break;
			}
		}
		// No values are read after this, so init relies only on the copied fields.
		typedArray.recycle();

		// Must run after the attribute loop, because every child view is set up from the fields
		// that loop filled.
		init(context);
	}

	public TopBar(Context context) {
		this(context, null);
	}

	/**
	 * 创建并布局标题、左右按钮和编辑按钮
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// 左侧标题
		leftTitle = new Button(context);
		leftTitle.setText(titleLeftText);
		leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleLeftTextSize);
		leftTitle.setTextColor(titleLeftTextColor);
		// Used in both modes: the branch below adds either rules aligning to the spacer or
		// CENTER_IN_PARENT, and leftTitle is added after it.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		leftTitle.setBackgroundDrawable(titleLeftBackground);
		// Padding values are raw pixels, not dp.
		leftTitle.setPadding(40, 25, 40, 25);
		if (hasTwoTitle) {
			// Selecting the left title notifies the listener with FLAG_LEFT_TITLE, makes this
			// title unclickable and the right one clickable so a selected title cannot be tapped
			// again, then swaps in the selected and normal backgrounds and colors.
			leftTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTitleClick(FLAG_LEFT_TITLE);
					}
					leftTitle.setClickable(false);
					rightTitle.setClickable(true);
					leftTitle
							.setBackgroundResource(R.drawable.top_mark_left_sel);
					leftTitle.setTextColor(Color.WHITE);
					rightTitle
							.setBackgroundResource(R.drawable.top_mark_right_nor);
					rightTitle.setTextColor(Color.rgb(255, 64, 129));
				}
			});

			// 两个标题按钮中部的寄宿控件
			View v = new View(context);
			// The spacer needs an id so sibling rules can point at it; being 1x1, centered and
			// INVISIBLE, it shows nothing but still takes part in layout.
			v.setId(R.id.empty);
			LayoutParams vLayoutParams = new LayoutParams(1, 1);
			vLayoutParams.addRule(CENTER_IN_PARENT);
			this.addView(v, vLayoutParams);
			v.setVisibility(INVISIBLE);

			// ALIGN_RIGHT puts leftTitle's right edge on the center so it extends leftward;
			// rightTitle uses ALIGN_LEFT and extends rightward, so the two meet in the middle.
			layoutParams.addRule(ALIGN_RIGHT, v.getId());
			layoutParams.addRule(CENTER_VERTICAL);

			// The left title's listener reads this field only when clicked, and by then this
			// assignment has run.
			rightTitle = new Button(context);
			rightTitle.setText(titleRightText);
			rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					titleRightTextSize);
			rightTitle.setTextColor(titleRightTextColor);
			rightTitle.setBackgroundDrawable(titleRightBackground);
			// Mirror of the left handler: notifies with FLAG_RIGHT_TITLE and marks the right title
			// as the selected one.
			rightTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTitleClick(FLAG_RIGHT_TITLE);
					}

					leftTitle.setClickable(true);
					rightTitle.setClickable(false);
					rightTitle
							.setBackgroundResource(R.drawable.top_mark_right_sel);
					rightTitle.setTextColor(Color.WHITE);
					leftTitle
							.setBackgroundResource(R.drawable.top_mark_left_nor);
					leftTitle.setTextColor(Color.rgb(255, 64, 129));
				}
			});
			// setOnClickListener already made leftTitle clickable, so both titles start tappable
			// until one is chosen.
			rightTitle.setClickable(true);
			LayoutParams rightLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightTitle.setPadding(40, 25, 40, 25);
			rightLayoutParams.addRule(ALIGN_LEFT, v.getId());
			rightLayoutParams.addRule(CENTER_VERTICAL);
			this.addView(rightTitle, rightLayoutParams);
		} else {
			// With a single title there is nothing to toggle, and it has no listener, so taps do
			// nothing.
			leftTitle.setClickable(false);
			layoutParams.addRule(CENTER_IN_PARENT);
		}

		this.addView(leftTitle, layoutParams);

		// 左侧按钮
		leftButton = new Button(context);
		// No text is set on leftButton; its look comes only from leftButtonBackground when that
		// attribute was given.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftButtonClick();
				}
			}
		});
		if (leftButtonBackground != null) {
			leftButton.setBackgroundDrawable(leftButtonBackground);
		}
		LayoutParams leftLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With no horizontal rule it sits at the parent's left edge, centered vertically.
		leftLayoutParams.addRule(CENTER_VERTICAL);
		this.addView(leftButton, leftLayoutParams);

		// 右侧按钮
		rightButton = new Button(context);
		rightButton.setText(rightButtonText);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightButtonTextSize);
		rightButton.setTextColor(rightButtonTextColor);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightButtonClick();
				}
			}
		});
		if (rightButtonBackground != null) {
			rightButton.setBackgroundDrawable(rightButtonBackground);
		}
		// Fixed 90x90 pixels at the right edge; btnEdit is placed at the same edge.
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				90, 90);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		this.addView(rightButton, rightParams);

		btnEdit = new Button(context);
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The label flips between 编辑 and 取消, and the listener receives the same
					// onEditButtonClick in both cases, so callers must track edit mode themselves;
					// with no listener set the label does not change.
					if (btnEdit.getText().equals("编辑")) {
						btnEdit.setText("取消");
						listener.onEditButtonClick();
					} else {
						btnEdit.setText("编辑");
						listener.onEditButtonClick();
					}
				}
			}
		});
		// 200x120 pixels, wider than rightButton, with the same right-edge and vertical-center
		// rules.
		RelativeLayout.LayoutParams edit = new RelativeLayout.LayoutParams(200,
				120);
		edit.addRule(ALIGN_PARENT_RIGHT);
		edit.addRule(CENTER_VERTICAL);
		this.addView(btnEdit, edit);
		// Stays hidden until setRightButtonVisibility(false) shows it.
		btnEdit.setVisibility(View.GONE);
		btnEdit.setTextColor(Color.rgb(255, 64, 129));
		btnEdit.setTextSize(18.0f);
		btnEdit.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	public TextView getTitleTv() {
		// Returns the left title Button, typed as its TextView superclass.
		return this.leftTitle;
	}

	/**
	 * 设置标题
	 * 
	 * @param titleTv
	 */
	public void setTitleTv(Button titleTv) {
		// The title setters below act on whatever button is stored here.
		this.leftTitle = titleTv;
	}

	/**
	 * 获取左侧图标
	 * 
	 * @return
	 */
	public Button getLeftIcon() {
		return this.leftButton;
	}

	/**
	 * 设置左侧图标
	 * 
	 * @param leftButton
	 */
	public void setLeftIcon(Button leftButton) {
		this.leftButton = leftButton;
	}

	/**
	 * 获取标题文字
	 * 
	 * @return
	 */
	public String getTitleText() {
		return titleLeftText;
	}

	/**
	 * 设置标题文字
	 * 
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		this.titleLeftText = titleText;
		// Updates the field and the view together; leftTitle is already set once the constructor
		// has finished.
		this.leftTitle.setText(titleLeftText);
	}

	/**
	 * 获取标题字体大小
	 * 
	 * @return
	 */
	public float getTitleTextSize() {
		return titleLeftTextSize;
	}

	/**
	 * 设置标题字体大小
	 * 
	 * @param titleTextSize
	 */
	public void setTitleTextSize(float titleTextSize) {
		this.titleLeftTextSize = titleTextSize;
		// Size is taken as pixels, the same unit the constructor used.
		this.leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleLeftTextSize);
	}

	/**
	 * 获取标题字体颜色
	 * 
	 * @return
	 */
	public int getTitleTextColor() {
		return titleLeftTextColor;
	}

	/**
	 * 设置标题字体颜色
	 * 
	 * @param titleTextColor
	 */
	public void setTitleTextColor(int titleTextColor) {
		this.titleLeftTextColor = titleTextColor;
		this.leftTitle.setTextColor(titleLeftTextColor);
	}

	/**
	 * 获取左侧按钮背景
	 * 
	 * @return
	 */
	public Drawable getLeftBackground() {
		return leftButtonBackground;
	}

	/**
	 * 设置左侧按钮背景
	 * 
	 * @param leftBackground
	 */
	public void setLeftBackground(Drawable leftBackground) {
		this.leftButtonBackground = leftBackground;
	}

	/**
	 * 获取回调接口
	 * 
	 * @return
	 */
	public OnTopBarClickListener getListener() {
		return listener;
	}

	/**
	 * 设置回调接口
	 * 
	 * @param listener
	 */
	public void setOnTopBarListener(OnTopBarClickListener listener) {
		// Handlers read this field at click time, so a later call replaces the earlier listener
		// for all buttons.
		this.listener = listener;
	}

	/**
	 * 回调接口
	 */
	public interface OnTopBarClickListener {

		/**
		 * 左侧按钮回调方法
		 */
		void onLeftButtonClick();

		/**
		 * 右侧按钮回调方法
		 */
		void onRightButtonClick();

		/**
		 * 左右标题切换按钮回调方法
		 * 
		 * @param idx
		 */
		void onTitleClick(int idx);

		/**
		 * Called on every edit button tap in both label states; the new label is already set when
		 * it runs.
		 */
		void onEditButtonClick();
	}

	/*
	 * 设置左侧按钮是否可见
	 */
	public void setLeftButtonVisibility(boolean flag) {
		// GONE rather than INVISIBLE, so the hidden button frees its space.
		this.leftButton.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setRightButtonVisibility(boolean flag) {
		// Right button and edit button are exclusive: showing one hides the other, and the edit
		// label is reset to 编辑 on every call, so edit mode starts over whenever the bar is
		// switched.
		this.rightButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		this.btnEdit.setVisibility(flag ? View.GONE : View.VISIBLE);
		this.btnEdit.setText("编辑");
	}
}
