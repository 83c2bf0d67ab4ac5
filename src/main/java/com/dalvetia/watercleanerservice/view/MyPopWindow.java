/*
 * Assembles a popup from a fixed frame layout: the Builder collects a title, a content view, two
 * buttons' texts and click handlers, an animation style and a size. create() inflates the frame,
 * puts the content view into its container, fills in the title and buttons, and returns a
 * focusable MyPopWindow that responds to outside touches. The three constructors pass straight
 * through to PopupWindow. The setters return the builder so calls can be chained, and create()
 * reads the fields at the moment it runs, so it must come last.
 */
package com.dalvetia.watercleanerservice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetia.watercleanerservice.R;

/** 
 * *自定义PopWindow
 */
public class MyPopWindow extends PopupWindow {

	/**
	 * Static, so it holds the title view from the most recent create() call, whichever builder
	 * made it.
	 */
	private static TextView title_tv;

	public MyPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyPopWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPopWindow(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String posivtiveButtonText;
		private String negativeButtonText;
		private View.OnClickListener positiveButtonClickListener;
		private View.OnClickListener negativeButtonClickListener;
		/**
		 * Defaults used unless the setters change them: the popuStyle animation, full width and
		 * height fitted to the content.
		 */
		private int animationStyle = R.style.popuStyle;
		private int width = ViewGroup.LayoutParams.MATCH_PARENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private boolean cancelable;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Resolves the resource text right away with the builder's context.
		 */
		public Builder setTitle(int titleId) {
			this.title = (String) context.getText(titleId);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setAnimationStyle(int animationStyle) {
			this.animationStyle = animationStyle;
			return this;
		}

		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setHeight(int height) {
			this.height = height;
			return this;
		}

		public Builder setPositiveButton(int successButtonText,
				View.OnClickListener listener) {
			this.posivtiveButtonText = (String) context.getText(successButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				View.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				View.OnClickListener listener) {
			this.posivtiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				View.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable=cancelable;
			return this;
		}

		@SuppressLint("InflateParams")
		public MyPopWindow create() {
			// -------------加载布局
			View defaultLayout = LayoutInflater.from(context).inflate(
					R.layout.layout_mypopwindow, null);
		
			LinearLayout contentLiayout = (LinearLayout) defaultLayout
					.findViewById(R.id.mypopwindow_content_llayout);
			// setContentView must have been called first, since contentView is added as is. A view
			// can have only one parent, so one content view can go into only one created window.
			contentLiayout.addView(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			

			title_tv = (TextView) defaultLayout
					.findViewById(R.id.mypopwindow_title_tv);
			// With an empty or null title the layout's own title text stays.
			if (!TextUtils.isEmpty(title)) {
				title_tv.setText(title);
			}

			// --------加载的是否按钮
			if (!TextUtils.isEmpty(posivtiveButtonText)) {
				((Button) defaultLayout.findViewById(R.id.mypopwindow_sure_btn))
						.setText(posivtiveButtonText);
				// The handler is attached only when the button text is non-empty; otherwise the
				// button keeps its layout text and gets no listener.
				if (positiveButtonClickListener != null) {
					defaultLayout.findViewById(R.id.mypopwindow_sure_btn)
							.setOnClickListener(positiveButtonClickListener);
				}
			}
		

			// --------加载取消按钮
			if (!TextUtils.isEmpty(negativeButtonText)) {
				((Button) defaultLayout
						.findViewById(R.id.mypopwindow_cancel_btn))
						.setText(negativeButtonText);
				// Same rule as the confirm button: no text means no listener.
				if (negativeButtonClickListener != null) {
					defaultLayout.findViewById(R.id.mypopwindow_cancel_btn)
							.setOnClickListener(negativeButtonClickListener);
				}
			}


			
			MyPopWindow popWindow = new MyPopWindow(context);
			popWindow.setOutsideTouchable(true);//设置是否可以触发PopWindow外部
			// Focusable lets the window take key events such as back.
			popWindow.setFocusable(true);
			// On older Android versions a PopupWindow needs a background drawable for outside
			// touches to dismiss it.
			popWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
			popWindow.setContentView(defaultLayout);
			popWindow.setWidth(width);
			popWindow.setHeight(height);
			// 设置动画
			popWindow.setAnimationStyle(animationStyle);

		
			return popWindow;
		}

	}
	
	
}
