/*
 * Builds and drives a keyboard panel for an InputMethodService. onCreateInputView inflates the
 * layout and parses the JSON config stored under "value" in the "data" preferences. It then wires
 * the panels that share that view: a paged style area, a phrase list loaded from a server by
 * category, a script pager filtered by type, and a membership picker. Text reaches the host field
 * through the service's current InputConnection. onCreateInputView must run first because it sets
 * ims, mContext and mainView, which every other method uses. Phrase pages load on a worker thread
 * and return to the main thread through a Handler, with conLock guarding the shared list.
 */
package com.dravonor.keyboardplugin;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Several fields are static, so the script lists, the selected tab and the context are shared by
 * every instance and outlive a new input view. Scripts that are already cached are not loaded
 * again while huashuList is non-empty.
 */
public class MyInputMethodServiceCP extends KeyboardLogic {

    /**
     * Set only in onCreateInputView. Every method that touches the host field, preferences or a
     * system service goes through it, so none of them may run before that call.
     */
    private InputMethodService ims;
    private View cateSelectView;
    private ListView categoryListView;
    private ListView conListView;

    /**
     * Script type buttons, filled from the stored "ai_huashu" JSON by initHuashuType only while
     * the list is empty. huashuTypeAdapter is built over this same list object and is pointed at
     * it again on each initHuashuType call.
     */
    public  static List<HuaShuTypeButtonData> huashuTypeDataList = new ArrayList<>();
    private HuaShuTypeButtonAdapter huashuTypeAdapter = new HuaShuTypeButtonAdapter(huashuTypeDataList);
    private int huaShuTypePosition = 0; // 选中 的 话术 索引；
    public static int optionIndex = 0; // 选中 的 选中项;
    private int init_time = 0; // 当前配置信息的页面，防止重复加载
    private SwipeRefreshLayout refreshLayout;
    /**
     * The next phrase page to request, starting at 1. Both this and mtype_id are volatile so that
     * the loader thread's staleness check sees the page and category the main thread set most
     * recently.
     */
    private volatile int conIndex = 1;
    private volatile int mtype_id;
    /**
     * The config JSON, parsed again on each input start. The code here reads token, salt,
     * prologue_url, love_value, time and prologue_cate from it.
     */
    private JSONObject initData;
    /**
     * Refreshes and scroll-to-end loads start only while this is false. Every loadPrologue reply
     * sets it back to false, whether or not the request succeeded.
     */
    private Boolean isLoading = false;
    /**
     * All scripts, taken from data.item of the stored "ai_huashu" JSON. The type buttons filter
     * this list by type_id.
     */
    public static JSONArray huashuList = new JSONArray();
    /**
     * Phrase items behind conListView. A page-1 reply replaces the array object, and later pages
     * are appended to it.
     */
    private JSONArray conDatas = new JSONArray();
    // Held while a loader changes conDatas and while the main thread refills conAdapter from it.
    private final Object conLock = new Object();
    private ConAdapter conAdapter;
    private ViewPager styleViewPager;
    private MyAdapter myAdapter;
    private HuashuAdapter huashuAdapter;

    private Button copyTextBtn;

    /**
     * The membership row that is currently highlighted. The buy button reads the plan name from
     * this row.
     */
    private View selectedMemberView = null;

    /**
     * The inflated keyboard view. It is assigned near the end of onCreateInputView and is read by
     * listeners and delayed tasks that run after that method returns.
     */
    public View mainView;
    private ViewPager huaShuPageView;
    private RecyclerView huaShuTypeView;

    private ArrayList<Membership> memberships;
    private View memberView;

    /**
     * The application context, kept statically so that helpers and delayed tasks given only
     * mContext can reach it.
     */
    public static Context mContext;

    private ConstraintLayout defaultView;
    private ConstraintLayout hiView;

    private Runnable runnable;
    private int run_num = 0;
    /**
     * Runs the delayed first draw of the page dots that initStyle posts.
     */
    Handler indicatorHandler = new Handler();

    /**
     * Fetched and initialized in onCreateInputView and again on each input start. showFloat uses
     * it.
     */
    private FloatKeyboard floatKeyboard = null;

    @Override
    public void onWindowShown() {
    }

    @Override
    public void onWindowHidden() {
    }

    /**
     * Runs on each input start, after onCreateInputView. It parses the config again. When the view
     * already exists (myAdapter is set) and the stored "time" differs from init_time, it rebuilds
     * the style and phrase panels on mainView. It then requests scripts if none are cached, sets
     * up the floating keyboard, and builds the membership panel once.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {

        Log.e("onStartInputView","onStartInputView");

        Context context = ims.getApplicationContext();
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String initDataStr = data.getString("value",null);
        // The stored value must be JSON. The reads below use initData without a null check.
        initData = JSONObject.parseObject(initDataStr);
        if (myAdapter != null) {
            // For example, with init_time 5 and a stored time of 6, both panels are rebuilt and 6
            // is recorded, so the next start with time 6 skips the rebuild.
            if (initData.getIntValue("time") != init_time) {
                initStyle(mainView);
                initHi(mainView);
                init_time = initData.getIntValue("time");
            }

            // Scripts are requested again on every input start until huashuList holds something.
            if (huashuList.size() == 0) {
                new LoadHuashu().loadData(context,initData,huashuTypeAdapter);
            }
        }

        floatKeyboard =  FloatKeyboard.getInstance(mContext,null);
        floatKeyboard.init();

        // initMemberView sets memberView as its first step, so the build is attempted at most once
        // per instance.
        if (memberView == null) {
            initMemberView(mainView);
        }
    }

    /**
     * Shows the floating keyboard 100 ms later on the calling thread's Looper. floatKeyboard must
     * already be set by the time the task runs.
     */
    public void showFloat() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                floatKeyboard.show();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate(Context context) {
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {

    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {

    }
    @Override
    public void setInputView(View onCreateInputView) {
    }

    /**
     * Builds the whole keyboard. It inflates keyboard_global and parses the config, then starts a
     * script load if none are cached. It sets up the heart animation, the delete key, the three
     * mode tabs and every panel. Finally it records mainView, shows the floating keyboard and
     * wires the remaining buttons. The returned view becomes the input view.
     */
    @Override
    public View onCreateInputView(InputMethodService ims) {
        this.ims = ims;
        // Stored before any panel is built, because LoadHuashu and the panels below receive
        // mContext.
        mContext = ims.getApplicationContext();
        View view = this.ims.getLayoutInflater().inflate(R.layout.keyboard_global,null);
        defaultView = view.findViewById(R.id.defaultView);

        SharedPreferences data = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String initDataStr = data.getString("value",null);
        initData = JSONObject.parseObject(initDataStr);

        Handler handler = new Handler();
        if (huashuList.size() == 0) {
            new LoadHuashu().loadData(mContext,initData,huashuTypeAdapter);
        }

        // A failure while reading love_value or finding the heart views only skips the percentage
        // text and the animation. The rest of the view is still built.
        try{
            int love_value = initData.getIntValue("love_value");

            TextView love_text = view.findViewById(R.id.love_text);
            love_text.setText(love_value+"%");
            FrameLayout frameLayout = view.findViewById(R.id.love);
            // Restarts the scale animation every 10000 ms by reposting itself through the view,
            // so it stops once this view is detached and replaced by a newly created one.
            handler.post(new Runnable() {
                @Override public void run() {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_animation);
                    frameLayout.startAnimation(animation);
                    frameLayout.postDelayed(this, 10000);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.post(new Runnable() {
            @Override public void run() {
            }
        });

        // 回删按钮
        ImageButton backBtn = view.findViewById(R.id.back);
        // A tap deletes one character on ACTION_UP. Holding for 200 ms starts a repeat that
        // deletes every 100 ms until ACTION_UP or ACTION_CANCEL. Returning true on ACTION_DOWN is
        // what makes the view receive the matching ACTION_UP.
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            // Per-press state. One listener instance serves the delete key for every press, so
            // these values carry over between presses and are reset on each release.
            private Handler mHandler;
            private boolean mIsLongClick = false;
            private boolean mIsDeleting = false;
            private View pressedView = null;
            // Reposts itself while mIsDeleting is true. ACTION_UP and ACTION_CANCEL remove it;
            // a release before it has run is a tap, which does a single delete.
            private Runnable mLongClickRunnable = new Runnable() {
                @Override
                public void run() {
                    mIsLongClick = true;
                    if (mIsDeleting) {
                        // 在此执行删除操作
                        deleteCharacter(pressedView);
                        mHandler.postDelayed(this, 100); // 每隔 100 毫秒再次触发回调方法
                    } else {
                        mHandler.removeCallbacks(mLongClickRunnable);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Recorded so that the repeating runnable deletes through the same button that was
                // pressed.
                pressedView = v;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press posts the runnable on a new Handler, and the release removes
                        // it from that same Handler.
                        mHandler = new Handler();
                        mHandler.postDelayed(mLongClickRunnable, 200); // 200 毫秒后触发回调方法
                        // The runnable keeps repeating only while this stays true. A release sets
                        // it back to false.
                        mIsDeleting = true;

                        // 设置按钮透明度
                        v.setAlpha(0.5f);

// 恢复按钮透明度
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setAlpha(1f);
                            }
                        }, 100);

                        return true;
                    // For example, holding for 450 ms deletes at 200, 300 and 400 ms. At the
                    // release the pending repeat is removed, and because mIsLongClick is true no
                    // extra delete happens, so three characters are removed in all.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Removed on every release, so a repeat that has not run yet neither sets
                        // mIsLongClick for the next tap nor keeps deleting after a cancel.
                        mHandler.removeCallbacks(mLongClickRunnable);
                        // mIsLongClick is true only if the 200 ms runnable already ran, so a tap
                        // never deletes twice. A cancelled touch deletes nothing more.
                        if (!mIsLongClick && event.getAction() == MotionEvent.ACTION_UP) {
                            // 在此执行删除操作
                            deleteCharacter(pressedView);
                        }
                        mIsLongClick = false;
                        mIsDeleting = false;
                        return true;
                }
                // Moves and any other touch actions are not consumed.
                return false;
            }

            private void deleteCharacter(View view) {
                backClick(view);
            }
        });

        InputMethodManager imm = (InputMethodManager) ims.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.getCurrentInputMethodSubtype();

        copyTextBtn = view.findViewById(R.id.copyText);

        // The slider sits under the three tabs. Each tab moves it with a 300 ms translationX
        // animation and stores its index in the static optionIndex, so tapping the tab that is
        // already active does nothing.
        View slider = view.findViewById(R.id.slider);
        TextView optionLeft = view.findViewById(R.id.optionLeft);
        TextView optionCenter = view.findViewById(R.id.optionCenter);
        TextView optionRight = view.findViewById(R.id.optionRight);
        optionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left tab. It shows the keyboard keys, the copy prompt, the page dots and the
                // style pager, and hides the script panel. It also clears the text that copyClick
                // passed to myAdapter.
                if (optionIndex != 0) {
                    // 创建属性动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slider, "translationX", 0);
                    animator.setDuration(300); // 动画持续时间
                    animator.start();
                    optionIndex = 0;
                    // 切换字体颜色
                    optionLeft.setTextColor(ims.getResources().getColor(android.R.color.white));
                    optionCenter.setTextColor(ims.getResources().getColor(android.R.color.black));
                    optionRight.setTextColor(ims.getResources().getColor(android.R.color.black));

                    // 将粘贴板给ai的text变为空
                    copyTextBtn.setText("粘贴TA说的话，帮你回");
                    myAdapter.setNeedAiText("");

                    // 设置圆角边框的背景
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#ffffff"));
                    // The corner radius is 6 dp converted to pixels. At a display density of 3.0
                    // that is 18 px.
                    drawable.setCornerRadius(6 * ims.getResources().getDisplayMetrics().density);
                    copyTextBtn.setBackground(drawable);
                    copyTextBtn.setTextColor(Color.parseColor("#000000"));

                    // Shrinks the button to half size and fades it out over 200 ms. The end action
                    // then brings it back to full size and opacity over another 200 ms.
                    copyTextBtn.animate()
                            .alpha(0f)
                            .scaleX(0.5f)
                            .scaleY(0.5f)
                            .setDuration(200)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // 动画执行完毕后，恢复按钮的属性值
                                    copyTextBtn.animate()
                                            .alpha(1f)
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(200)
                                            .start();
                                }
                            }).start();

                    // 切换话术  返回 hi  隐藏数据  显示设置等image
                    if (huashuTypeDataList.size() == 0 || huashuAdapter == null) {
                        // Reached when no script types are cached or no script adapter has been
                        // built yet. LoadHuashu.loadData is given huashuTypeAdapter, then the type
                        // list is cleared and rebuilt from preferences. Any exception during the
                        // rebuild is ignored, so the tab switch still completes.
                        Context context = ims.getApplicationContext();
                        new LoadHuashu().loadData(context, initData,huashuTypeAdapter);
                        initHuashuType(mainView);

                        try{
                            // Clearing the list makes initHuashuType read the type list from
                            // preferences again instead of keeping what the call above found.
                            huashuTypeDataList.clear();
                            initHuashuType(view);
                            initHuashu(view, null);
                        } catch (Exception e) {}
                    }

                    // huaShuPageView stays null until initHuashu has found scripts, so the script
                    // controls are hidden only once they exist.
                    if (huaShuPageView != null) {
                        huaShuPageView.setVisibility(View.GONE);
                        huaShuTypeView.setVisibility(View.GONE);
                        view.findViewById(R.id.huashuDel).setVisibility(View.GONE);
                        view.findViewById(R.id.huashuClear).setVisibility(View.GONE);
                        view.findViewById(R.id.huashuSend).setVisibility(View.GONE);
                    }

                    // indicatorLayout is looked up through mainView while the other controls use
                    // view. Both refer to the view built in this method unless a later
                    // onCreateInputView call has replaced mainView.
                    mainView.findViewById(R.id.indicatorLayout).setVisibility(View.VISIBLE);

                    view.findViewById(R.id.back).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.send).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.clear).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.copy).setVisibility(View.VISIBLE);

                    copyTextBtn.setVisibility(View.VISIBLE);
                    styleViewPager.setVisibility(View.VISIBLE);
                }
            }
        });
        optionCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centre tab. It shows the same controls as the left tab, with a different prompt
                // and a tinted button, and it never starts a script load. The slider offsets are
                // raw pixels: the slider's width plus 6 here, and the width plus 123 for the right
                // tab.
                if (optionIndex != 1) {

                    // 创建属性动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slider, "translationX", slider.getWidth()+6);
                    animator.setDuration(300); // 动画持续时间
                    animator.start();


                    optionIndex = 1;
                    // 切换字体颜色

                    optionLeft.setTextColor(ims.getResources().getColor(android.R.color.black));
                    optionRight.setTextColor(ims.getResources().getColor(android.R.color.black));
                    optionCenter.setTextColor(ims.getResources().getColor(android.R.color.white));

                    // 将粘贴板给ai的text变为空
                    copyTextBtn.setText("粘贴你想说的话，帮你润色");

                    myAdapter.setNeedAiText("");

                    // 设置圆角边框的背景
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#e9eeff"));
                    drawable.setCornerRadius(6 * ims.getResources().getDisplayMetrics().density);
                    copyTextBtn.setBackground(drawable);
                    copyTextBtn.setTextColor(Color.parseColor("#767ced"));

                    copyTextBtn.animate()
                            .alpha(0f)
                            .scaleX(0.5f)
                            .scaleY(0.5f)
                            .setDuration(200)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // 动画执行完毕后，恢复按钮的属性值
                                    copyTextBtn.animate()
                                            .alpha(1f)
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(200)
                                            .start();
                                }
                            }).start();

                    // 切换话术  返回 hi  隐藏数据  显示设置等image
                    if (huaShuPageView != null) {
                        huaShuPageView.setVisibility(View.GONE);
                        huaShuTypeView.setVisibility(View.GONE);

                        view.findViewById(R.id.huashuDel).setVisibility(View.GONE);
                        view.findViewById(R.id.huashuClear).setVisibility(View.GONE);
                        view.findViewById(R.id.huashuSend).setVisibility(View.GONE);
                    }

                    mainView.findViewById(R.id.indicatorLayout).setVisibility(View.VISIBLE);

                    view.findViewById(R.id.back).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.send).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.clear).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.copy).setVisibility(View.VISIBLE);

                    copyTextBtn.setVisibility(View.VISIBLE);
                    styleViewPager.setVisibility(View.VISIBLE);
                }
            }
        });

        optionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right tab. It shows the script pager, the type buttons and the script delete,
                // clear and send controls. It hides the keyboard keys, the copy prompt, the style
                // pager and the page dots.
                if (optionIndex != 2) {

                    // 创建属性动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slider, "translationX", slider.getWidth()+123);
                    animator.setDuration(300); // 动画持续时间
                    animator.start();

                    optionIndex = 2;
                    // 切换字体颜色
                    optionLeft.setTextColor(ims.getResources().getColor(android.R.color.black));
                    optionCenter.setTextColor(ims.getResources().getColor(android.R.color.black));
                    optionRight.setTextColor(ims.getResources().getColor(android.R.color.white));
                    // Scripts loaded after the view was created are built on the first visit.
                    if (huashuAdapter == null) {
                        initHuashuType(view);
                        initHuashu(view, null);
                    }
                    // 切换话术  返回 hi  隐藏数据  显示设置等image
                    if (huaShuPageView != null) {
                        huaShuPageView.setVisibility(View.VISIBLE);
                        huaShuTypeView.setVisibility(View.VISIBLE);

                        view.findViewById(R.id.huashuDel).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.huashuClear).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.huashuSend).setVisibility(View.VISIBLE);
                    }


                    mainView.findViewById(R.id.indicatorLayout).setVisibility(View.GONE);

                    view.findViewById(R.id.back).setVisibility(View.GONE);
                    view.findViewById(R.id.send).setVisibility(View.GONE);
                    view.findViewById(R.id.clear).setVisibility(View.GONE);
                    view.findViewById(R.id.copy).setVisibility(View.GONE);

                    copyTextBtn.setVisibility(View.GONE);
                    styleViewPager.setVisibility(View.GONE);

                    // bringToFront moves each of these three controls to the end of its parent's
                    // child order, so it is drawn over earlier siblings such as the pager that was
                    // just made visible.
                    mainView.findViewById(R.id.huashuClear).bringToFront();
                    mainView.findViewById(R.id.huashuSend).bringToFront();
                    mainView.findViewById(R.id.huashuDel).bringToFront();
                }
            }
        });




        // initStyle and initHi both read initData, which was parsed above. initHi also schedules
        // the first phrase load for the first category.
        initStyle(view);
        initHi(view);
        // The panels now show this "time", so input start rebuilds them only when it changes.
        init_time = initData.getIntValue("time");
        initHuashuType(view);
        initHuashu(view,null);

        // Assigned before initMoreClick, which finds every button through mainView. It is also set
        // before the 500 ms indicator task posted by initStyle runs.
        mainView = view;

        floatKeyboard =  FloatKeyboard.getInstance(mContext,null);
        floatKeyboard.init();

        // floatKeyboard is set just above, so it exists before the 100 ms task calls show.
        showFloat();
        initMoreClick();

        return view;
    }


    /**
     * Key events are never consumed here, and fullscreen mode is never requested.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {return false;}
    public boolean onKeyUp(int keyCode, KeyEvent event) {return false;}
    public boolean onEvaluateFullscreenMode() {return false;}


    /**
     * Builds the phrase panel. The category list comes from initData.prologue_cate, and the phrase
     * list is backed by conDatas. It adds pull-to-refresh and scroll-to-end paging, and schedules
     * a first load of the first category after 1000 ms. Calling it again, as onStartInputView does
     * when the config changes, rebuilds the adapters and schedules another first load.
     */
    public void initHi(View view) {
        hiView = view.findViewById(R.id.hiView);
        categoryListView = view.findViewById(R.id.categoryListView);
        conListView = view.findViewById(R.id.conListView);

        refreshLayout = view.findViewById(R.id.refresh_listView);
        refreshLayout.setColorSchemeColors(Color.BLACK);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current category. While a load is running
                // the gesture is ignored, and the spinner keeps turning until that load's reply
                // handler stops it.
                if (!isLoading) {
                    isLoading = true;
                    conIndex = 1;
                    loadPrologue(mtype_id);
                }

            }
        });

        conListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当滚动到底部时进行加载更多数据操作
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        conListView.getLastVisiblePosition() == conListView.getCount() - 1 &&
                        !isLoading) {
                    // Reached when scrolling stops with the last row visible. For example, with 20
                    // rows the last visible position 19 equals count minus 1, so page conIndex
                    // plus 1 is requested.
                    isLoading = true;

                    // 执行加载更多数据的操作
                    loadMoreData();
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        JSONArray categoryListArray = initData.getJSONArray("prologue_cate");
        CategoryAdapter categoryListAdapter = new CategoryAdapter(view.getContext(),
                R.layout.category_list_item, categoryListArray);

        categoryListView.setAdapter(categoryListAdapter);
        // Selecting a category changes mtype_id, so later refreshes and next-page loads use the
        // new type, and loads that type's first page.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as current in the adapter and redraws the list so the
                // highlight moves.
                categoryListAdapter.setCurrentItem(position);
                categoryListAdapter.setClick(true);
                categoryListAdapter.notifyDataSetChanged();


                // 根据当前点击的 item 获取对应的 type_id
                JSONObject cate = (JSONObject) categoryListArray.get(position);
                mtype_id = cate.getIntValue("type_id");

                conIndex = 1;
                // Refreshes and next-page loads wait for this category's first page.
                isLoading = true;
                loadPrologue(mtype_id);
            }
        });

        conAdapter = new ConAdapter(view.getContext(), R.layout.content_list_item, conDatas);
        conListView.setAdapter(conAdapter);
        conListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                try {
                    // Replaces the field's text with the tapped item's "content" string.
                    JSONObject content = (JSONObject) conDatas.get(i);


                    // 获取当前输入框内容
                    InputConnection inputConnection = ims.getCurrentInputConnection();
                    // When no field is connected, or the field returns no text before the cursor,
                    // the tap does nothing.
                    if (inputConnection == null) {
                        return;
                    }

                    // 获取输入框中已有内容的长度
                    CharSequence inputText = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                    if (inputText == null) {
                        return;
                    }
                    // deleteSurroundingText(n, n) removes n characters before the cursor and up to
                    // n after it. With "abc|de", n is 3, so all five characters are removed before
                    // the phrase is committed.
                    int inputTextLength = inputText.length();

                    // 删除已有内容
                    inputConnection.deleteSurroundingText(inputTextLength, inputTextLength);

// 输入粘贴内容到输入框中
                    inputConnection.commitText(content.getString("content"), 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Defaults to the first category, so prologue_cate must hold at least one entry. The
        // delayed load below does not set isLoading, but its reply still clears it.
        mtype_id = ((JSONObject) categoryListArray.get(0)).getIntValue("type_id");

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                loadPrologue(mtype_id);
            }
        }, 1000);

    }

    /**
     * Builds the membership plan picker from the "member_config" JSON in the "data" preferences.
     * It adds one row per plan and preselects the first row. Tapping a row moves the highlight,
     * close returns to the default panel, and buy passes the chosen plan's id to
     * ClipBoardUtil.backApp.
     */
    public void initMemberView(View view) {

        if (memberView != null) {
            return;
        }

        // Assigned before the config check. If member_config is missing, the early return below
        // still leaves memberView set, so later input starts do not try again.
        memberView = view.findViewById(R.id.memberView);

        LinearLayout membershipsLayout = view.findViewById(R.id.memberships_layout);

        SharedPreferences data = ims.getSharedPreferences("data", Context.MODE_PRIVATE);
        String des = data.getString("member_config",null);

        if (des == null) {
            return;
        }

        memberships = new ArrayList<Membership>();

        JSONObject memberConfig = JSONObject.parseObject(des);
        JSONArray dataList = memberConfig.getJSONArray("list");

        // Only the first three entries (indexes 0 to 2) become plans. The loop still visits any
        // later entries but does nothing with them.
        for (int i=0; i<dataList.size();i++) {
            if (i <= 2) {
                JSONObject membership = dataList.getJSONObject(i);
                int id = membership.getIntValue("id");
                String level_name = membership.getString("level_name");
                float price = membership.getFloat("price");
                float cost = membership.getFloat("cost");

                // Both labels truncate toward zero. With price 68 and cost 98 the discount label
                // is 立减30. The saving is 100 minus (int) 69.38, which is 31, so the label reads
                // 立省31%.
                String discount = "立减" + ((int)( cost - price));
                String save = "立省" + (100 - (int)(100 * price / cost))+ "%";

                Membership memberObj = new Membership(level_name, discount, price, save,id);
                memberships.add(memberObj);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(ims);

        for (Membership membership : memberships) {
            View membershipView = inflater.inflate(R.layout.membership_item, membershipsLayout, false);

            TextView discountTextView = membershipView.findViewById(R.id.prodcut_discount);
            TextView nameTextView = membershipView.findViewById(R.id.prodcut_name);
            TextView priceTextView = membershipView.findViewById(R.id.prodcut_price);
            TextView saveTextView = membershipView.findViewById(R.id.prodcut_save);

            discountTextView.setText(membership.getDiscount());
            nameTextView.setText(membership.getName());
            priceTextView.setText("¥" + membership.getPrice());
            saveTextView.setText(membership.getSave());

            // selectedMemberView is kept across calls, so only the first row ever built gets the
            // initial highlight.
            if (selectedMemberView == null) {
                membershipView.setBackgroundResource(R.drawable.selection_indicator);
                selectedMemberView = membershipView;
            }


            // Tapping a row resets the previous row's background to rounded_corner and highlights
            // the tapped row.
            membershipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedMemberView != null) {

                        selectedMemberView.setBackgroundResource(R.drawable.rounded_corner);
                    }
                    view.setBackgroundResource(R.drawable.selection_indicator);
                    selectedMemberView = view;
                }
            });

            membershipsLayout.addView(membershipView);
        }

        Button closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);


                memberView.setVisibility(View.GONE);
                defaultView.setVisibility(View.VISIBLE);
            }
        });

        Button buyButton = view.findViewById(R.id.member_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);


                // The chosen plan is found by matching the highlighted row's name text against
                // memberships. With duplicate names the first plan wins, and if nothing matches
                // the tap does nothing.
                TextView name = selectedMemberView.findViewById(R.id.prodcut_name);
                String memberName = name.getText().toString();
                Membership selectMember  = null;

                for (Membership memberObj : memberships) {
                    String compareName = memberObj.getName();
                    if (memberName.equals(compareName)) {
                        selectMember = memberObj;
                        break;
                    }
                }

                if (selectMember == null) return;

                int member_id = selectMember.getId();

                try {
                    // A failure while clearing the clipboard is ignored so that the purchase
                    // hand-off still happens.
                    ClipBoardUtil.clear(mContext);
                } catch (Exception e) {}

                // The plan id is passed both as the int argument and as its decimal string.
                ClipBoardUtil.backApp(mContext,"buy", member_id, "" + member_id);
            }
        });

    }

    /**
     * Redraws the page dots. It removes the old dots, then adds total circular views, colouring
     * the one at selectedIndex purple_500 and the rest grep. Sizes and margins are raw pixels (12
     * by 12, with 8 on each side), so each dot takes 28 px of width and 4 pages need 112 px.
     */
    private void updateIndicators(int selectedIndex, int total) {
        LinearLayout indicatorLayout = mainView.findViewById(R.id.indicatorLayout);
        if (indicatorLayout == null) {
            return;
        }
        indicatorLayout.removeAllViews(); // 先清空引导点，避免重复添加

        for (int i = 0; i < total; i++) {
            View indicator = new View(ims.getApplicationContext());
            int activeColor = ims.getColor(R.color.purple_500);
            int inactiveColor = ims.getColor(R.color.grep);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL); // 设置为圆形
            int color = (i == selectedIndex) ? activeColor : inactiveColor;
            drawable.setColor(color);
            indicator.setBackground(drawable);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    12, 12);
            params.setMargins(8, 0, 8, 0);
            indicator.setLayoutParams(params);

            indicatorLayout.addView(indicator);
        }

        // 把按钮 置顶
        mainView.findViewById(R.id.clear).bringToFront();
        // The clear, send and back keys are moved to the end of their parents' child order after
        // every redraw, so they are drawn over earlier siblings.
        mainView.findViewById(R.id.send).bringToFront();
        mainView.findViewById(R.id.back).bringToFront();
    }

    /**
     * Creates a new MyAdapter from initData for the style pager and shows love_value as a
     * percentage. It links page changes to updateIndicators through the adapter's callback and
     * routes text produced by the adapter into the host field.
     */
    public void initStyle(View view) {

        myAdapter = new MyAdapter(initData,view.getContext(),view);
        styleViewPager = view.findViewById(R.id.viewPage);
        styleViewPager.setAdapter(myAdapter);

        int love_value = initData.getIntValue("love_value");
        TextView love_text = view.findViewById(R.id.love_text);
        love_text.setText(love_value+"%");

        myAdapter.setPageIndicatorCallback(new MyAdapter.PageIndicatorCallback() {
            @Override
            public void onPageChanged(int selectedIndex, int total) {
                updateIndicators(selectedIndex, total);
            }
        });

        styleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change redraws the dots, using the new position and the adapter's
                // page count.
                myAdapter.pageIndicatorCallback.onPageChanged(position, myAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first row of dots is drawn 500 ms later, once onCreateInputView has set mainView,
        // which updateIndicators reads.
        indicatorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIndicators(0, myAdapter.getCount());
            }
        }, 500); // 0.5秒后调用updateIndicators方法

        myAdapter.setLoadAiCallback(new MyAdapter.loadAiCallback() {
            @Override
            public void loadText(String text) {
                try {

                    // The first finishComposingText commits any text still being composed, so
                    // setComposingText does not replace it. The set-then-finish pair then leaves
                    // the new text in the field. Errors, including a missing connection, are
                    // swallowed.
                    InputConnection currentInputConnection = ims.getCurrentInputConnection();
                    currentInputConnection.finishComposingText();
                    currentInputConnection.setComposingText(text, text.length());
                    currentInputConnection.finishComposingText();
                    // 输入框打印

                } catch (Exception e) {
                }
            }
            @Override
            public void clearText() {

                try {
                    flushText();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Builds the script pager for group, or for all of huashuList when group is null. With an
     * empty cache and a null group it first loads data.item from the stored "ai_huashu" JSON. If
     * nothing is stored, or the list is empty, it returns without building anything. Each call
     * creates a new HuashuAdapter and attaches a new listener to the script delete key.
     */
    public void initHuashu(View view, JSONArray group) {

        Context context = ims.getApplicationContext();

        if (huashuList.size() == 0 && group == null) {
            // 加载数据
            SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            String ai_huashu = data.getString("ai_huashu",null);

            if (ai_huashu == null) {
                return;
            } else {

                JSONObject huashuData = JSONObject.parseObject(ai_huashu);
                JSONArray item = huashuData.getJSONObject("data").getJSONArray("item");

                // Replaces the static reference, so every instance sees the loaded scripts from
                // now on.
                huashuList = item;
            }
        }

        if (huashuList.size() == 0) {
            return;
        }

        // A group that is non-null but empty, from a type with no scripts, still builds an empty
        // pager instead of falling back to all scripts.
        if (group == null) {
            group = huashuList;
        }


        huashuAdapter = new HuashuAdapter(group,initData, view.getContext(),view);
        huaShuPageView = view.findViewById(R.id.huashuPage);
        huaShuPageView.setAdapter(huashuAdapter);

        huashuAdapter.setLoadAiCallback(new HuashuAdapter.loadAiCallback() {
            @Override
            public void loadText(String text) {
                try {

                    InputConnection currentInputConnection = ims.getCurrentInputConnection();
                    currentInputConnection.finishComposingText();
                    currentInputConnection.setComposingText(text, text.length());
                    currentInputConnection.finishComposingText();
                    // 输入框打印

                } catch (Exception e) {
                }
            }

            @Override
            public void clearText() {

                try {
                    flushText();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // 处理点击事件
        ImageButton backBtn = view.findViewById(R.id.huashuDel);
        // Gives the script panel's delete key the same tap-or-hold behaviour as the main delete
        // key, both ending in backClick.
        backBtn.setOnTouchListener(new View.OnTouchListener() {

            private Handler mHandler;
            private boolean mIsLongClick = false;
            private boolean mIsDeleting = false;
            private View pressedView = null;


            private Runnable mLongClickRunnable = new Runnable() {
                @Override
                public void run() {
                    mIsLongClick = true;
                    if (mIsDeleting) {
                        // 在此执行删除操作
                        deleteCharacter(pressedView);
                        mHandler.postDelayed(this, 100); // 每隔 100 毫秒再次触发回调方法
                    } else {
                        mHandler.removeCallbacks(mLongClickRunnable);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                pressedView = v;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHandler = new Handler();
                        mHandler.postDelayed(mLongClickRunnable, 200); // 200 毫秒后触发回调方法
                        mIsDeleting = true;

                        // 设置按钮透明度
                        v.setAlpha(0.5f);

// 恢复按钮透明度
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setAlpha(1f);
                            }
                        }, 100);

                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeCallbacks(mLongClickRunnable);
                        if (!mIsLongClick && event.getAction() == MotionEvent.ACTION_UP) {
                            // 在此执行删除操作
                            deleteCharacter(pressedView);
                        }
                        mIsLongClick = false;
                        mIsDeleting = false;
                        return true;
                }
                return false;
            }

            private void deleteCharacter(View view) {
                backClick(view);
            }
        });
    }

    /**
     * Sets up the horizontal strip of type buttons. The static type list is filled from
     * data.type_list of the stored "ai_huashu" JSON only while it is empty, and the entry titled
     * 全部 is skipped. If nothing is stored, the method returns before the adapter and click
     * listener are attached.
     */
    public void initHuashuType(View view) {
        huaShuTypeView = view.findViewById(R.id.huashuType);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ims.getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        huaShuTypeView.setLayoutManager(layoutManager);

        Context context = ims.getApplicationContext();
        if (huashuTypeDataList.size() == 0) {
            // 加载数据
            SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            String ai_huashu = data.getString("ai_huashu",null);

            if (ai_huashu == null) {
                return;
            } else {

                JSONObject huashuData = JSONObject.parseObject(ai_huashu);
                JSONArray typeList = huashuData.getJSONObject("data").getJSONArray("type_list");

                for (int i = 0; i < typeList.size(); i++) {
                    JSONObject model  = typeList.getJSONObject(i);

                    if (!model.getString("title").equals("全部")) {
                        huashuTypeDataList.add(new HuaShuTypeButtonData(model.getString("title"), model.getIntValue("id")));
                    }

                }
            }
        }

        huashuTypeAdapter.setDataList(huashuTypeDataList);

        HuaShuTypeButtonAdapter.OnButtonClickListener buttonClickListener = new HuaShuTypeButtonAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {

                // A button keeps the scripts in huashuList whose type_id equals the button's id,
                // in list order, and rebuilds the pager from them on mainView.
                int gtype_id = huashuTypeDataList.get(position).getId();

                huaShuTypePosition = position;

                JSONObject group ;
                JSONArray attr = new JSONArray();

                for (int i = 0; i < huashuList.size(); i++) {
                    group = huashuList.getJSONObject(i);
                    if (group.getIntValue("type_id") == gtype_id) {
                        attr.add(group);
                    }
                }

                initHuashu(mainView,attr);

            }
        };

        huashuTypeAdapter.setOnButtonClickListener(buttonClickListener);

        huaShuTypeView.setAdapter(huashuTypeAdapter);
    }

    /**
     * Advances the page before requesting. loadPrologue reads conIndex when it is called, so
     * the new value is the one sent.
     */
    public void loadMoreData() {
        conIndex ++;

        loadPrologue(mtype_id);

    }

    /**
     * Sends one phrase page request on a new thread. When the thread finishes, conAdapter is
     * refreshed on the Looper of the thread that called this method, which is the main thread for
     * every caller shown here.
     */
    public void loadPrologue(int type_id) {
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            public void handleMessage(Message msg) {

                // This always runs, because the message is sent from the finally block. isLoading
                // is cleared and the refresh spinner stopped whether or not the request succeeded.
                if (conAdapter != null) {
                    synchronized (conLock) {
                        conAdapter.clear();
                        conAdapter.addAll(conDatas);
                    }
                    conAdapter.notifyDataSetChanged();
                }
                isLoading = false;

                refreshLayout.setRefreshing(false);
            }
        };

        // The page sent, kept for the reply, so a page that comes back after conIndex moved on
        // still replaces or appends as it should.
        int page = conIndex;
        // The network call runs off the main thread, because Android does not allow network access
        // there.
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Read on the worker thread from whatever initData holds at that moment. An input
                // start can replace initData before these reads happen.
                String token = initData.getString("token");
                String salt = initData.getString("salt");
                String prologue_url = initData.getString("prologue_url");
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    // A form body such as page=2&type_id=7.
                    String paramStr = "page="+page+"&type_id="+type_id;
                    URL url = new URL(prologue_url);

                    // HTTPS 请求使用系统默认的证书与主机名校验
                    connection = (HttpURLConnection) url.openConnection();

                    // The time header is in Unix seconds. The key header is
                    // AbstractNineGridLayout.md5 applied to that string followed by salt.
                    String currentStr = String.valueOf(System.currentTimeMillis()/1000);
                    String md5Str = AbstractNineGridLayout.md5(currentStr+salt);

                    connection.setRequestProperty("token", token);
                    connection.setRequestProperty("time", currentStr);
                    connection.setRequestProperty("key", md5Str);
                    connection.setRequestProperty("app", "keyboard");

                    connection.setRequestMethod("POST");
                    // Allows 5 seconds to connect and 60 seconds to read the reply.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);
                    connection.setDoOutput(true);

                    OutputStream os = connection.getOutputStream();
                    os.write(paramStr.getBytes("UTF-8"));
                    os.flush();
                    os.close();

                    // The status code is not checked. HttpURLConnection.getInputStream throws for
                    // error statuses, which lands in the catch block and leaves conDatas
                    // unchanged.
                    connection.getResponseCode();

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    // A body without a data array makes responseDatas null. The exception that
                    // follows is caught and logged, and the list stays as it was.
                    JSONObject response = JSON.parseObject(sb.toString());
                    JSONArray responseDatas = response.getJSONArray("data");

                    if (responseDatas.size() > 0) {

                        // Page 1 replaces the list and later pages append to it. An empty data
                        // array leaves conDatas unchanged, so a failed refresh keeps showing the
                        // previous items. A reply whose category or page a later request has
                        // replaced is dropped, so it mixes into no other list.
                        synchronized (conLock) {
                            if (type_id == mtype_id && page == conIndex) {
                                if (page == 1) {
                                    conDatas = responseDatas;
                                } else {
                                    conDatas.addAll(responseDatas);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed and the connection dropped before the reply message is
                    // sent, on success and on failure alike.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }

                    Message msg = Message.obtain();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Passes the first clipboard item's text to ClipBoardUtil.backApp with the action
     * float_search. When the clipboard holds nothing, an empty string is passed.
     */
    public void memuClick(View view) {
        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 50);

        // 粘贴板绘唱内容
        ClipboardManager clipboardManager = (ClipboardManager) ims.getSystemService(Context.CLIPBOARD_SERVICE);
        String selectStr = "";
        // 获取剪切板上的文本内容
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence text = item.getText();
            selectStr = String.valueOf(text);

        }

        ClipBoardUtil.backApp(mContext,"float_search",0, selectStr);
    }

    /**
     * Reads the first clipboard item. Non-empty text is shown on copyTextBtn and handed to
     * myAdapter.setNeedAiText. Null or empty text shows the customToast view and a Toast instead,
     * and the view is hidden again after 2000 ms. An empty clipboard changes nothing.
     */
    public void copyClick(View view) {
        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

        // 粘贴板绘唱内容
        ClipboardManager clipboardManager = (ClipboardManager) ims.getSystemService(Context.CLIPBOARD_SERVICE);

        // 获取剪切板上的文本内容
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence text = item.getText();

           if (text != null && !TextUtils.isEmpty(String.valueOf(text))) {
               copyTextBtn.setText(text.toString());
               myAdapter.setNeedAiText(text.toString());
           } else {
               TextView tx = mainView.findViewById(R.id.customToast);
               tx.setVisibility(View.VISIBLE);
               tx.setText("粘贴板没有数据哦，请先复制Ta说的话");
               Toast.makeText(mainView.getContext(), "粘贴板没有数据哦，请先复制Ta说的话", Toast.LENGTH_SHORT).show();

               // 2秒钟后，将文本框隐藏起来
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       tx.setVisibility(View.GONE);
                   }
               }, 2000);
           }
        }
    }

    /**
     * With no selection it deletes the character before the cursor. Otherwise it commits an empty
     * string, which replaces the selected text. Both delete keys call this every 100 ms while
     * held, so each call also flashes the key.
     */
    public void backClick(View view) {
        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

        InputConnection inputConnection = ims.getCurrentInputConnection();

        CharSequence selectedText = inputConnection.getSelectedText(0);

        if (selectedText == null) {
            // 删除光标前一个字符
            inputConnection.deleteSurroundingText(1, 0);
        } else {
            inputConnection.commitText("", 1);
        }

    }
    /**
     * Clears the field through flushText. Any failure, such as a missing connection, is ignored.
     */
    public void clearClick(View view) {
        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

        try {
            flushText();
        } catch (Exception e) {

        }
    }

    /**
     * Empties the host field. It selects characters 0 to 1000 and commits a single space through
     * setComposingText and finishComposingText. It then deletes the text around the cursor. It
     * throws when there is no input connection, which is why its callers wrap it in try blocks.
     */
    public void flushText() throws Exception {
        InputConnection inputConnection = ims.getCurrentInputConnection();

        // 设置选区并结束组合输入
        inputConnection.setSelection(0,1000);
        inputConnection.finishComposingText();
        inputConnection.setComposingText(" ",0);
        inputConnection.finishComposingText();

        // 删除输入框内所有内容
        CharSequence result = inputConnection.getTextBeforeCursor(Integer.MAX_VALUE,0);
        if (result != null) {
            // Deleting result.length() characters before the cursor and Integer.MAX_VALUE after it
            // leaves nothing around the cursor. When no text can be read, only the text after the
            // cursor is removed.
            inputConnection.deleteSurroundingText(result.length(), Integer.MAX_VALUE);
        } else {
            inputConnection.deleteSurroundingText(0, Integer.MAX_VALUE);
        }
    }

    /**
     * Asks the connected field to perform its send action. performEditorAction receives only the
     * IME_ACTION_SEND id.
     */
    public void sendClick(View view) {
        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

        InputConnection inputConnection = ims.getCurrentInputConnection();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.actionId = EditorInfo.IME_ACTION_SEND;
        editorInfo.actionLabel = "发送"; // 修改此处提示文本

        inputConnection.performEditorAction(editorInfo.actionId);
    }


    /**
     * Hides the default panel, then rebuilds the type strip and the full script pager on mainView.
     */
    public void huashuClick(View view) {

        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

        defaultView.setVisibility(View.GONE);
        initHuashuType(mainView);
        initHuashu(this.mainView,null);

    }

    /**
     * Shows the default panel again over the script panel.
     */
    public void huashuBack(View view) {

        // 设置按钮透明度
        view.setAlpha(0.5f);

// 恢复按钮透明度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);

        defaultView.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches click handlers to the keyboard's buttons, all found through mainView, so it must
     * run after mainView is assigned. The clear and send buttons of every panel share clearClick
     * and sendClick. The set, store, love and logo buttons each pass their own action string to
     * ClipBoardUtil.backApp.
     */
    public void initMoreClick() {

        mainView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);

                // Uses the same guard as pull-to-refresh: page 1 is reloaded only when no load is
                // running.
                if (!isLoading) {
                    isLoading = true;
                    conIndex = 1;
                    loadPrologue(mtype_id);
                }

            }
        });

        mainView.findViewById(R.id.hiBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);

                defaultView.setVisibility(View.VISIBLE);
                hiView.setVisibility(View.GONE);
            }
        });

        mainView.findViewById(R.id.hiSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick(v);
            }
        });


        mainView.findViewById(R.id.huashuClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               clearClick(v);
            }
        });


        mainView.findViewById(R.id.hiClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearClick(v);
            }
        });

        mainView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearClick(v);
            }
        });

        mainView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick(v);

            }
        });
        mainView.findViewById(R.id.huashuSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick(v);
            }
        });


        mainView.findViewById(R.id.qie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);

            // Opens the system input method picker so the user can switch to another keyboard.
            InputMethodManager inputMethodManager = (InputMethodManager)ims.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showInputMethodPicker();
            }
        });

        mainView.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 50);

                ClipBoardUtil.backApp(mContext,"sort",0,"");

            }
        });

        mainView.findViewById(R.id.store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 50);

                ClipBoardUtil.backApp(mContext,"store",0,"");

            }
        });

        mainView.findViewById(R.id.love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 50);

                ClipBoardUtil.backApp(mContext,"love_click",0,"");

            }
        });

        mainView.findViewById(R.id.hi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);

                // defaultView and hiView are toggled as a pair. hiBack does the reverse.
                defaultView.setVisibility(View.GONE);
                hiView.setVisibility(View.VISIBLE);

            }
        });

        // The copy and copyText buttons both read the clipboard through copyClick.
        mainView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyClick(v);
            }
        });
        mainView.findViewById(R.id.copyText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyClick(v);
            }
        });

        mainView.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置按钮透明度
                v.setAlpha(0.5f);

// 恢复按钮透明度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 100);

                ClipBoardUtil.backApp(mContext,"style",0,"");
            }
        });

    }
}
