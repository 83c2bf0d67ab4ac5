/*
 * Hosts two tabs in one container, unfinished tasks and finished tasks, and switches between them
 * with buttons. setSecet hides whichever tab fragments exist, then shows the chosen one or adds it
 * on first use, all in one transaction, and sets the button colours to mark the chosen tab. The
 * tags "0" and "1" given when adding let onCreate find the fragments again after the activity is
 * recreated. The title comes from the static Fragment1.type.
 */
package com.dalvetia.watercleanerservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvetia.watercleanerservice.fragment.Fragment1;
import com.dalvetia.watercleanerservice.scan.MyActivityManager;

public class TodayTaskActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_back;
	/**
	 * Tagged "0" when added, and null until the tab is first shown or restored.
	 */
	private Fragment unFinishFragment;
	private Fragment finishFragment;
	private TextView title_sure;
	private TextView unfinished_task_btn, finished_task_btn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, since Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_todaytask);
		MyActivityManager.getInstance().addActivity(TodayTaskActivity.this);
		ButterKnife.bind(TodayTaskActivity.this);
		inInView();
		initEvent();
		// After a recreation the fragment manager has restored the tabs added before; they are found
		// again by tag (none on a first start).
		unFinishFragment = getSupportFragmentManager().findFragmentByTag("0");
		finishFragment = getSupportFragmentManager().findFragmentByTag("1");
		// Opens the unfinished tab by default.
		setSecet(0);
	}

	private void inInView() {
		title_back = (TextView) findViewById(R.id.title_back);
		title_sure = (TextView) findViewById(R.id.title_sure);
		unfinished_task_btn = (TextView) findViewById(R.id.unfinished_task_btn);
		finished_task_btn = (TextView) findViewById(R.id.finished_task_btn);
		title_sure.setVisibility(View.GONE);
		try {
			// Only the values "1", "2" and "3" set a title, so any other value leaves it unset; a
			// null type throws, and the catch below logs it.
			if (Fragment1.type.equals("1")) {
				setTitleMiddleText("今天任务");
			} else if (Fragment1.type.equals("2")) {
				setTitleMiddleText("明天任务");
			} else if (Fragment1.type.equals("3")) {
				setTitleMiddleText("全部任务");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initEvent() {
		title_back.setOnClickListener(this);
		unfinished_task_btn.setOnClickListener(this);
		finished_task_btn.setOnClickListener(this);
	}

	/**
	 * An index of 0 selects unfinished and 1 selects finished; any other value hides both tabs and
	 * leaves the button colours as they are.
	 */
	public void setSecet(int i) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction mTransaction = fm.beginTransaction();
			// Both tabs are hidden first so that only the selected one is visible after commit.
			hideFragment(mTransaction);
			switch (i) {
			case 0:
				if (unFinishFragment == null) {
					unFinishFragment = new UnFinishedTaskFragment();
					// This tag matches the findFragmentByTag lookup in onCreate.
					mTransaction.add(R.id.task_fragmelayout, unFinishFragment, "0");
				} else {
					mTransaction.show(unFinishFragment);
				}
				unfinished_task_btn.setBackgroundColor(getResources().getColor(R.color.select_task));
				finished_task_btn.setBackgroundColor(getResources().getColor(R.color.unselect_task));
				break;
			case 1:
				if (finishFragment == null) {
					finishFragment = new FinishedTaskFragment();
					mTransaction.add(R.id.task_fragmelayout, finishFragment, "1");
				} else {
					mTransaction.show(finishFragment);
				}
				unfinished_task_btn.setBackgroundColor(getResources().getColor(R.color.unselect_task));
				finished_task_btn.setBackgroundColor(getResources().getColor(R.color.select_task));
				break;
			default:
				break;
			}
			// Commit schedules the transaction, and the fragments change on a later pass of the
			// main thread.
			mTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏Fragment
	 *
	 * @param mTransaction
	 */
	private void hideFragment(FragmentTransaction mTransaction) {
		// A tab that has never been created is skipped.
		if (unFinishFragment != null) {
			mTransaction.hide(unFinishFragment);
		}
		if (finishFragment != null) {
			mTransaction.hide(finishFragment);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.unfinished_task_btn:
			setSecet(0);
			break;
		case R.id.finished_task_btn:
			setSecet(1);
			break;
		case R.id.title_back:
			finish();
			// Called right after finish so that the exit uses these slide animations.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
}
