package com.ixladex.hellomobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.common.BaseActivity;

/**
 * File Name    : Widget_GNB.java<br>
 * Description   :  Global Navigation Bar 항목으로 관련된 icon imageView, 버튼 상태 등을 수정하는 위젯
 *
 */
public class Widget_GNB extends RelativeLayout {
	LayoutInflater inflater;
	private ImageView homeIcon;
	private ImageView myhelloIcon;
	private ImageView customerIcon;
	private ImageView settingIcon;

	private RelativeLayout homeButton;
	private RelativeLayout myhelloButton;
	private RelativeLayout customerButton;
	private RelativeLayout settingButton;

	/** 선택된 메뉴 타입 */
	int type;

	/** 각각의 by값을 넘겨주기 위한 View.OnClickListener */
	private View.OnClickListener parentClickListener;

	/**
	 * 더블클릭 방지를 위한 객체
	 */
	boolean busy = false;

	/**
	 * Description : 버튼 클릭 유무를 판단을 위한 View.OnClickListener
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null)
				return;

			// busy is set and cleared within one synchronous call, so it rejects only a click that
			// arrives while parentClickListener.onClick is still running.
			if (busy)
				return;

			busy = true;

			// All four buttons forward the clicked view unchanged, and the parent tells them apart
			// by v.getId(). Other ids are ignored.
			switch (v.getId()) {
				/* 각각의 Item 클릭한 내용 동일하게 전달 */
				case R.id.relative_btn_home:
					if (parentClickListener != null) {
						parentClickListener.onClick(v);
					}
					break;
				case R.id.relative_btn_myhello:
					if (parentClickListener != null) {
						parentClickListener.onClick(v);
					}
					break;
				case R.id.relative_btn_customer:
					if (parentClickListener != null) {
						parentClickListener.onClick(v);
					}
					break;
				case R.id.relative_btn_setting:
					if (parentClickListener != null) {
						parentClickListener.onClick(v);
					}
					break;
			}

			busy = false;
		}

	};

	/* 생성자 */
	public Widget_GNB(Context context) {
		super(context);

		init(context);
	}

	/* 생성자 */
	public Widget_GNB(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/* 생성자 */
	public Widget_GNB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Description : xml view에 대한 binding, Icon과 버튼에 대한 id값 갖기
	 *
	 * @param context
	 */
	private void init(Context context) {
		// In the layout editor nothing is inflated and the view fields stay null, as they do for a
		// null context. updateSelection needs init to have inflated the layout.
		if (isInEditMode()) {
			return;
		}

		if (context != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot true, so the menu views become children of this layout
			// and the findViewById calls below can reach them.
			inflater.inflate(R.layout.main_bottom_menu, this, true);

			homeIcon = findViewById(R.id.bottom_menu_home);
			myhelloIcon = findViewById(R.id.bottom_menu_myhello);
			customerIcon = findViewById(R.id.bottom_menu_customer_info);
			settingIcon = findViewById(R.id.bottom_menu_setting);

			homeButton = findViewById(R.id.relative_btn_home);
			myhelloButton = findViewById(R.id.relative_btn_myhello);
			customerButton = findViewById(R.id.relative_btn_customer);
			settingButton = findViewById(R.id.relative_btn_setting);

			/* 각각 handler 설정 */
			homeButton.setOnClickListener(clickListener);
			myhelloButton.setOnClickListener(clickListener);
			customerButton.setOnClickListener(clickListener);
			settingButton.setOnClickListener(clickListener);
		}
	}

	/**
	 * 메뉴 타입에 따라 선택된 Icon, 버튼 상태 적용
	 */
	public void updateSelection(int nType, BaseActivity parent) {
		// type is stored before the views change, so getType reports the code that was last
		// requested.
		type = nType;

		homeIcon.setSelected(false);
		myhelloIcon.setSelected(false);
		customerIcon.setSelected(false);
		settingIcon.setSelected(false);
		homeButton.setSelected(false);
		myhelloButton.setSelected(false);
		customerButton.setSelected(false);
		settingButton.setSelected(false);

		// Type codes are 1 myhello, 2 customer info, 3 home and 4 setting. Any other value leaves
		// every icon and button unselected after the reset above.
		switch (type) {
			case 3: // home
				homeIcon.setSelected(true);
				homeButton.setSelected(true);
				break;

			case 2: // customer info
				customerIcon.setSelected(true);
				customerButton.setSelected(true);
				break;

			case 1: // myhello
				myhelloIcon.setSelected(true);
				myhelloButton.setSelected(true);
				break;

			case 4: // setting
				settingIcon.setSelected(true);
				settingButton.setSelected(true);
				break;
		}

		// 아이콘이 잘 바뀌는지 확인하기 위해 invalidate() 한번 더 뿌려주는 함
		homeIcon.invalidate();
		myhelloIcon.invalidate();
		customerIcon.invalidate();
		settingIcon.invalidate();
	}

	/* 선택된 메뉴 타입 */
	public int getType () {
		return type;
	}

	/* 부모 view의 Click리스너 설정 : 여기서 만든 View.OnClickListener를 통해 구별한 by값을 각각의 parent에서 할당받은 리스너에 전달함 */
	public void setParentOnclickListener (OnClickListener onClickListener) {
		parentClickListener = onClickListener;
	}
}
