package com.rensarix.nativereflect.plug.drag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draggable overlay label for one key slot, identified by key code and key index. Its window
 * position lives in mBarLayoutParams and is converted back to key coordinates by getPosition().
 */
public class Keyview extends TextView implements View.OnTouchListener {
    public static final String TAG = Keyview.class.getName();
    public static final int KEY_SIZE = HSKeyBean.KEY_SIZE;

    private HSKeyBean mKeydata;

    private boolean shouldDelete;

    public void setShouldDelete(boolean shouldDelete) {
        this.shouldDelete = shouldDelete;
    }

    public boolean isShouldDelete() {
        return shouldDelete;
    }
    //保存原始数据
    private Point mRawPoint = new Point();

    private WindowManager.LayoutParams mBarLayoutParams;
    private float startX;
    private float startY;
    private float spaceX;
    private float spaceY;
    private float nowX;
    private float nowY;
    private boolean isclick = true;
    /**
     * Starting value only; the constructor replaces it with the system scaled touch slop.
     */
    private int moveSlop = 24;
    private long startTime = 0;

    //创建
    public Keyview(Context context, int code, int index) {
        super(context);
        mRawPoint.x = 0;
        mRawPoint.y = 0;
        setBackgroundResource(R.drawable.key_position_bk);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(12);
        initLayoutParams(0, 0);
        moveSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mKeydata = new HSKeyBean();
        int total = 1;
        mKeydata.getHsKeyData().setKeyIndex(index);
        mKeydata.getHsKeyData().setKeyCode(code);
        // Data is copied from the defined map only when that code has an entry at this index;
        // otherwise the new bean keeps just the code and index.
        if (MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap() != null && MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(code) != null && MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(code).size() > index) {
            total = MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(code).size();
            mKeydata.setHSKeyData(MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().get(code).get(index).getHsKeyData());
        }
        // The tag is TAG + code + " " + index, e.g. code 5, index 1 gives "...Keyview5 1".
        setTag(TAG + mKeydata.getHsKeyData().getKeyCode() + " " + mKeydata.getHsKeyData().getKeyIndex());
        // The one-based "-n" suffix is shown only when the code has more than one key, e.g. index
        // 0 of two shows "A-1".
        if (total > 1) {
            setText(HSTouchMapKeyManager.getInstance().getKeyCodeText(MyApplication.getApplication(), code) + "-" + (index + 1));
        } else {
            setText(HSTouchMapKeyManager.getInstance().getKeyCodeText(MyApplication.getApplication(), code));
        }
        setOnTouchListener(this);
    }

    public void setUIPress(boolean show) {
        post(new Runnable() {
            @Override
            public void run() {
                setPressed(show);
            }
        });
    }

    /**
     * Each shown key lowers the show-key count. onTouch ignores all touches while that count is
     * above zero, so keys cannot be dragged until every pending key is on screen.
     */
    public void show() {

        int size = 1;
        if (MyApplication.getApplication().getHsKeyBeanManager().getBeanList(mKeydata.getHsKeyData().getKeyCode()) != null) {
            size = MyApplication.getApplication().getHsKeyBeanManager().getBeanList(mKeydata.getHsKeyData().getKeyCode()).size();
        }
        int index = mKeydata.getHsKeyData().getKeyIndex();
        if (size > 1) {
            setText(HSTouchMapKeyManager.getInstance().getKeyCodeText(MyApplication.getApplication(), mKeydata.getHsKeyData().getKeyCode()) + "-" + (index + 1));
        } else {
            setText(HSTouchMapKeyManager.getInstance().getKeyCodeText(MyApplication.getApplication(), mKeydata.getHsKeyData().getKeyCode()));
        }
        MyApplication.getApplication().getPlugManager().addView(this, mBarLayoutParams);
        int number = MyApplication.getApplication().getShowkeynumber();
        number--;
        MyApplication.getApplication().setShowkeynumber(number);
    }

    /**
     * Registers this view under its code, then creates and shows the next key in a later posted
     * run. A whole list is shown one view per message-loop pass.
     */
    public void shownext(List<HSBaseKeyBean> list, HashMap<Integer, List<Keyview>> viewMap) {
        post(new Runnable() {
            @Override
            public void run() {
                int index = getmKeydata().getHsKeyData().getKeyIndex();
                int code = getmKeydata().getHsKeyData().getKeyCode();
                List<Keyview> views = viewMap.get(code);
                if (views == null) {
                    views = new ArrayList<>();
                }
                views.add(Keyview.this);
                viewMap.put(code, views);
                //按键被隐藏时不再绘制下一个
                if (MyApplication.getApplication().getHsKeyBeanManager().isGone(code)) {
                    return;
                }
                // The key index is used as the position in list, so list must be ordered by key
                // index.
                if (index < list.size() - 1) {
                    index++;
                    HSBaseKeyBean bean = list.get(index);
                    Keyview view = new Keyview(getContext(), code, bean.getHsKeyData().getKeyIndex());
                    view.setPosition((int) bean.getHsKeyData().getPoint().x, (int) bean.getHsKeyData().getPoint().y);
                    view.show();
                    view.shownext(list, viewMap);// 延时递归调用
                }
            }
        });
    }

    /**
     * Refreshes the point, mapping point and physical rect from the current window position before
     * returning.
     */
    public HSKeyBean getmKeydata() {
        getPosition();
        return mKeydata;
    }

    public void initLayoutParams(int x, int y) {
        mBarLayoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type required from API 26; earlier releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        // In landscape (90 or 270) the status and navigation bars are also hidden.
        if (rotation == 90 || rotation == 270) {
            mBarLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;//全屏显示
        } else {
            mBarLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        mBarLayoutParams.gravity = Gravity.TOP | Gravity.LEFT; // 此时gravity表示从哪个边开始定位，详细的懂这个按照gravity的理解就欧克的，不难的了
        mBarLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mBarLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A non-focusable overlay never takes key input, and touches outside it pass to the
        // windows behind.
        mBarLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mBarLayoutParams.format = PixelFormat.RGBA_8888;
        mBarLayoutParams.x = x;
        mBarLayoutParams.y = y;
    }


    /**
     * Refreshes position from the window before storing, so the stored point matches where the
     * view was dropped.
     */
    public void save() {
        getPosition();
        //存入内存
        int code = mKeydata.getHsKeyData().getKeyCode();
        MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(code, mKeydata);
    }

    /**
     * 设置绝对坐标
     */
    public void setPosition(int x, int y) {
        Log.v("setPosition", "setPosition");
        mRawPoint.x = x;
        mRawPoint.y = y;
        int rotation = 0;
        if (MyApplication.getApplication().getPlugManager() != null) {
            rotation = MyApplication.getApplication().getPlugManager().getScreenRotation();
        }
        // Stored screen size is preferred; the measured size is used when either stored value is
        // 0.
        int width = SharePerfenceUtils.getInstance().getIntValue("screenwidth");
        int height = SharePerfenceUtils.getInstance().getIntValue("screenheight");
        if (width == 0 || height == 0) {
            int[] screenSize = HSUtils.getScreenSize(getContext());
            width = screenSize[0];
            height = screenSize[1];
        }

        // Rotations 1 and 3 swap axes and mirror one of them, and getPosition() applies the exact
        // inverse. With width 1080, x 200, y 50 and rotation 1, the window gets x 50 and y 880 -
        // KEY_SIZE, and getPosition() gives back x 200 and y 50.
        if (rotation == 1) {
            mBarLayoutParams.x = y;
            mBarLayoutParams.y = width - x - KEY_SIZE;
        } else if (rotation == 3) {
            mBarLayoutParams.x = height - y - KEY_SIZE;
            mBarLayoutParams.y = x;
        } else {
            mBarLayoutParams.x = x;
            mBarLayoutParams.y = y;
        }
    }


    private void getPosition() {
        int pointX = mBarLayoutParams.x;
        int pointY = mBarLayoutParams.y;

        int width = SharePerfenceUtils.getInstance().getIntValue("screenwidth");
        int height = SharePerfenceUtils.getInstance().getIntValue("screenheight");
        if (width == 0 || height == 0) {
            int[] size = HSTouchMapKeyManager.getInstance().getScreenSize(MyApplication.getApplication());
            width = size[0];
            height = size[1];
        }
        int[] locat = new int[2];
        getLocationOnScreen(locat);
        int rotation = 0;
        if (MyApplication.getApplication().getPlugManager() != null) {
            rotation = MyApplication.getApplication().getPlugManager().getScreenRotation();
        }
        if (rotation == 1) {
            pointX = width - mBarLayoutParams.y - KEY_SIZE;
            pointY = mBarLayoutParams.x;
            // A location of (0,0) is taken as not yet placed on screen, so the previous mapping
            // point is kept.
            if (!(locat[0] == 0 && locat[1] == 0)) {
                mKeydata.getHsKeyData().getMappingPoint().x = width - locat[1];
                mKeydata.getHsKeyData().getMappingPoint().y = locat[0];
            }
        } else if (rotation == 3) {
            pointX = mBarLayoutParams.y;
            pointY = height - mBarLayoutParams.x - KEY_SIZE;
            if (!(locat[0] == 0 && locat[1] == 0)) {
                mKeydata.getHsKeyData().getMappingPoint().x = locat[1];
                mKeydata.getHsKeyData().getMappingPoint().y = height - locat[0];
            }
        } else {
            if (!(locat[0] == 0 && locat[1] == 0)) {

                mKeydata.getHsKeyData().getMappingPoint().x = locat[0];
                mKeydata.getHsKeyData().getMappingPoint().y = locat[1];
            }
        }

        mKeydata.getHsKeyData().getPoint().x = pointX;
        mKeydata.getHsKeyData().getPoint().y = pointY;

        // Keeps the raw point in step with the key data.
        mRawPoint.x = pointX;
        mRawPoint.y = pointY;
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.getScreenHeight();
        DisplayMetrics dis = Utils.getApp().getResources().getDisplayMetrics();
        // Distances in inches from each edge. Left and right use the y coordinate against screen
        // width and ydpi; top and bottom use x against screen height and xdpi.
        float right = (w - pointY) / dis.ydpi;
        float left = (pointY) / dis.ydpi;
        float top = (h - pointX) / dis.xdpi;
        float bottom = (pointX) / dis.xdpi;

        RectF rectF = new RectF();
        rectF.left = left;
        rectF.right = right;
        rectF.top = top;
        rectF.bottom = bottom;
        mKeydata.getHsKeyData().setPhyRect(rectF);
    }


    /**
     * Posted so the store and removal run on the view's thread, and only while a plug manager
     * exists.
     */
    public void saveData() {
        post(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getApplication().getPlugManager() != null) {
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(mKeydata.getHsKeyData().getKeyCode(), getmKeydata());
                    MyApplication.getApplication().getPlugManager().removeView(Keyview.this);
                }
            }
        });
    }

    public void remove() {
        post(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getApplication().getPlugManager() != null) {
                    MyApplication.getApplication().getPlugManager().removeView(Keyview.this);
                }
            }
        });
    }


    /**
     * Removes the view from the plug manager when it is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        remove();
        super.finalize();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int index = event.getActionIndex();
        // Pointers with id 6 or above are consumed and ignored.
        if (event.getPointerId(index) >= 6) {
            return true;
        }
        if (MyApplication.getApplication().getShowkeynumber() > 0) {
            return true;
        }
        int action = event.getAction();

        nowX = event.getRawX();
        nowY = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Delete-or-save is posted so it runs after this event has been handled.
                MyApplication.getApplication().getPlugManager().onKeyViewUp();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShouldDelete()) {
                            MyApplication.getApplication().getPlugManager().removeKeyView(Keyview.this);
                        } else {
                            save();
                        }
                    }
                });
                //当手指没有开始移动的时候就将其显示
                if (!isShouldDelete() && isclick) {
                    long upTime = SystemClock.currentThreadTimeMillis();
                    if (upTime - startTime < 25) {
                        MyApplication.getApplication().getPlugManager().showKeyAttbConfig(Keyview.this);
                    }
                }

                break;
            case MotionEvent.ACTION_DOWN:
                isclick = true;
                startTime = SystemClock.currentThreadTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                // Keeps the offset between the finger and the window origin so the key does not
                // jump under the finger. With window x 300 and a down at 350, spaceX is -50;
                // moving to 420 puts the window at 370.
                spaceX = mBarLayoutParams.x - startX;
                spaceY = mBarLayoutParams.y - startY;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = startX - nowX;
                float dy = startY - nowY;
                // Until the finger leaves the slop square on either axis, nothing moves and the
                // touch still counts as a click.
                if (Math.abs(dx) < moveSlop && Math.abs(dy) < moveSlop) {
                    break;
                }
                mBarLayoutParams.x = (int) (spaceX + nowX);
                mBarLayoutParams.y = (int) (spaceY + nowY);
                MyApplication.getApplication().getPlugManager().updateview(Keyview.this, mBarLayoutParams);
                MyApplication.getApplication().getPlugManager().onKeyMove(Keyview.this);
                isclick = false;
                break;

            default:
                break;
        }
        // Returning false lets the view's own touch handling, such as pressed state, still run.
        return false;
    }
}
