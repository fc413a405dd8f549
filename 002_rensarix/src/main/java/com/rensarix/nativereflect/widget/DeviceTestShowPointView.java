/*
 * A touch-test overlay that shows a PointView marker for each finger on the screen. It intercepts
 * every touch meant for its children. onTouchEvent decodes the action and the pointer, then does
 * one of three things: it creates or reuses the marker whose id matches the pointer id, moves
 * every marker on a move event, or hides the marker when its finger lifts. Markers stay in
 * pointViewList after they are hidden, so a pointer id that comes back reuses its old marker. Each
 * constructor builds the same ten-color palette before calling init.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.widget.adapter.PointView;

import java.util.ArrayList;
import java.util.List;

public class DeviceTestShowPointView extends RelativeLayout {
    private int[] colorArray;
    private List<PointView> pointViewList;
    public static final String TAG = DeviceTestShowPointView.class.getName();

    public DeviceTestShowPointView(Context context) {
        super(context);
        // A new marker takes its color from colorArray[pointerIndex % 10]; for example, pointer
        // index 12 gets the third color.
        colorArray = new int[]{getResources().getColor(R.color.point_1), getResources().getColor(R.color.point_2),
                getResources().getColor(R.color.point_3), getResources().getColor(R.color.point_4), getResources()
                .getColor(R.color.point_5), getResources().getColor(R.color.point_6), getResources().getColor(R.color
                .point_7), getResources().getColor(R.color.point_8), getResources().getColor(R.color.point_9),
                getResources().getColor(R.color.point_10),};
        pointViewList = new ArrayList<>();
        init();

    }

    public DeviceTestShowPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorArray = new int[]{getResources().getColor(R.color.point_1), getResources().getColor(R.color.point_2),
                getResources().getColor(R.color.point_3), getResources().getColor(R.color.point_4), getResources()
                .getColor(R.color.point_5), getResources().getColor(R.color.point_6), getResources().getColor(R.color
                .point_7), getResources().getColor(R.color.point_8), getResources().getColor(R.color.point_9),
                getResources().getColor(R.color.point_10)};
        pointViewList = new ArrayList<>();
        init();
    }

    public DeviceTestShowPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorArray = new int[]{getResources().getColor(R.color.point_1), getResources().getColor(R.color.point_2),
                getResources().getColor(R.color.point_3), getResources().getColor(R.color.point_4), getResources()
                .getColor(R.color.point_5), getResources().getColor(R.color.point_6), getResources().getColor(R.color
                .point_7), getResources().getColor(R.color.point_8), getResources().getColor(R.color.point_9),
                getResources().getColor(R.color.point_10)};
        pointViewList = new ArrayList<>();
        init();
    }

    public DeviceTestShowPointView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        colorArray = new int[]{getResources().getColor(R.color.point_1), getResources().getColor(R.color.point_2),
                getResources().getColor(R.color.point_3), getResources().getColor(R.color.point_4), getResources()
                .getColor(R.color.point_5), getResources().getColor(R.color.point_6), getResources().getColor(R.color
                .point_7), getResources().getColor(R.color.point_8), getResources().getColor(R.color.point_9),
                getResources().getColor(R.color.point_10)};
        pointViewList = new ArrayList<>();
        init();
    }

    private void init() {
        // At 0.8 alpha, content beneath the overlay stays partly visible.
        setAlpha(0.8f);
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs every incoming event at verbose level.
        Log.v("xuyeEvent1","" + event.toString());
        try {
            // The low byte holds the action and the next byte holds the pointer index; for
            // example, a second finger going down gives 0x0105, which decodes to action 5 (pointer
            // down) and index 1.
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent
                    .ACTION_POINTER_ID_SHIFT;
            // A finger keeps its pointer id, but its index can shift when other fingers lift, so
            // markers are looked up by id.
            int finger = event.getPointerId(pointerIndex);
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    PointView pointView = get(finger);
                    if (pointView == null) {
                        // The new marker is added to the list so that later move and up events can
                        // find it through get.
                        pointView = new PointView(getContext(), this, colorArray[pointerIndex % 10], finger);
                        pointViewList.add(pointView);
                    }
                    // The marker moves to the coordinates of the pointer that triggered this
                    // event, not to those of the first pointer.
                    pointView.update(x, y);
                    addView(pointView);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    get(finger).hide();
                    break;
                }
                case MotionEvent.ACTION_MOVE://多手指移动时按索引逐个更新每个触点
                    // A single move event carries every active pointer, so each marker is updated
                    // by looking up that pointer's id.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        get(id).update(event.getX(i), event.getY(i));
                    }
                    break;
                // Any other action, such as ACTION_CANCEL, goes to RelativeLayout's default
                // handling.
                default:
                    return super.onTouchEvent(event);
            }
            // Returning true keeps this view as the gesture's target, so later move and up events
            // keep arriving here.
            return true;
        } catch (Exception e) {
            // Any exception raised while handling the event is printed, and the default handler's
            // result is returned instead of true.
            e.printStackTrace();
            return super.onTouchEvent(event);
        }
    }

    /**
     * Searches the list linearly by pointer id and returns null when no marker has that id.
     */
    public PointView get(int id) {
        for (PointView pointView : pointViewList) {
            if (pointView.id == id) return pointView;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true means children never receive touches and every event reaches onTouchEvent
        // here.
        return true;
    }

}
